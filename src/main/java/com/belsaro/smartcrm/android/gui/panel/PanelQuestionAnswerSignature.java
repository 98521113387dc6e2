/*
 * Shows a signature question as a tappable preview that opens the drawing form and then displays
 * the image the form saved. onClick launches FrmDrawAndSignatureCapture with request code 434, a
 * name prefix built from the question and collection ids, and the current file name.
 * setDataFromActivityResult reads the returned file name under the same extra key, loads it from
 * the app files directory and sets isValidSignature. The answer value stores the file name as the
 * last of three pipe-separated fields, the layout onAddComponents parses when it restores a saved
 * answer.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;

import java.io.FileInputStream;
import java.util.Vector;

public class PanelQuestionAnswerSignature extends PanelQuestion implements OnClickListener {

	//----------------------------------
	// COMPONENT VARIABLES
	//----------------------------------
	private ImageView imgPreview = null;
	
	//----------------------------------
	// VARIABLES
	//----------------------------------
	private String signFileName = "";
	/**
	 * True only while the preview shows a file that was opened and decoded without error; it gates
	 * the extension and summary rows, but not getCurrentAnswerValue.
	 */
	private boolean isValidSignature = false; 
	
	//----------------------------------
	// FUNCTIONS
	//----------------------------------

	public PanelQuestionAnswerSignature(FrmQuestion frm, LayoutInflater inflater, View parentView, Question q) {
		super(frm, inflater, parentView, q);
		// Starts with no signature, so a question without a saved answer contributes only the
		// empty three-field value.
		signFileName = "";
		isValidSignature = false;
	}

	@Override
	public void onAddComponents() {
		
		// Retrieve saved answer
		if (q.getAnswer() != null){
			String av = q.getAnswer().getVal();
			StringTokenizer stk = new StringTokenizer(av, "|");
			// Only a value with exactly three fields restores a file name, matching the layout
			// getCurrentAnswerValue writes; any other value leaves the layout's default preview.
			if (stk.size() == 3){
				signFileName = stk.getString(3);
			}
		}
		
		// Question panel
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(40);
		View panelContent = inflater.inflate(R.layout.panel_question_signature, null);
		imgPreview = (ImageView) panelContent.findViewById(R.id.imgSignPreview);
		imgPreview.setScaleType(ScaleType.FIT_CENTER);
		imgPreview.setOnClickListener(this);

		if(signFileName.length() > 0)
		{
			try{
				FileInputStream fis = frmQuestion.openFileInput(signFileName);
				Bitmap mBitmap;
				// The stream is closed even if decoding throws; a failure to open or decode is
				// logged and leaves isValidSignature false.
				try { mBitmap = BitmapFactory.decodeStream(fis); } finally { fis.close(); }
				imgPreview.setImageBitmap(mBitmap);
				imgPreview.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
				imgPreview.setScaleType(ScaleType.FIT_XY);
				isValidSignature = true;
			} catch (Exception e) {
				Log.printException(this, e);
			}
		}
		
		// Add panel to parent. 
		((LinearLayout)componentContainer).addView(panelContent);
	}	
		

	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();		
	} 

	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 434 that carries data is handled, whatever its result code, and
		// replaces the current file name.
		if ((requestCode == 434) 
				&& (data != null)){
			
			// Cleared first, so an empty or unreadable returned file leaves the answer without
			// extension and summary rows.
			isValidSignature = false;
			signFileName	= data.getExtras().getString("signatureImagFilePath");

			try{
				if(signFileName.length() > 0){
					FileInputStream fis = frmQuestion.openFileInput(signFileName);
					Bitmap mBitmap;
					try { mBitmap = BitmapFactory.decodeStream(fis); } finally { fis.close(); }
					imgPreview.setImageBitmap(mBitmap);
					imgPreview.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
					imgPreview.setScaleType(ScaleType.FIT_XY);
					isValidSignature = true;
				} else{
					// An empty returned name restores the default touch image, so the panel again
					// looks unanswered.
					imgPreview.setImageResource(R.drawable.panel_bigbtn_touch);
					imgPreview.setBackgroundResource(R.color.transparent);
					imgPreview.setScaleType(ScaleType.FIT_CENTER);
				}
			}catch(Exception E){
				Log.printException(this, E);
			}
		}
	}

	
	@Override
	public String getCurrentAnswerValue(){
		// With the file "sig.png" this returns " | |sig.png"; with no signature it returns " | |",
		// which still has three fields.
		return " | |"+signFileName;
	}
	
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue){
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (isValidSignature){
			// A single extension entry carries the signature file name, and only for a signature
			// that loaded.
			AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, 1, "", signFileName, "", "", "", "", "", "", "", "", "");
			vRet.addElement(awExt);
		}
		return vRet;
	}
	
	
	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue(){
		Vector<SummaryRow> vRet = new Vector<SummaryRow>();
		if (isValidSignature){
			String absoluteFileName = "";
			try{
				// getFileStreamPath resolves the bare name inside the app files directory, the
				// same place openFileInput reads from; a failure leaves the path empty and no row
				// is added.
				absoluteFileName = (frmQuestion.getFileStreamPath(signFileName)).getAbsolutePath();
			}catch(Exception e){}
			
			Log.println("absoluteFileName : "+absoluteFileName);
			if(absoluteFileName.length()>0){
				SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				vRet.add(summaryRowGenerator.getSummaryRow());
			}
		}
		return vRet;
	}
	
	
	public void onSignClick(View v) {
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		if (v == imgPreview){
			// The prefix has the same question and collection id shape as the photo panel's file
			// names.
			String prefix = q.getIdq()+"-"+q.getIdd()+"-"+AppDataCollection.getInstance().getCurrentId();
			// Prepare Intent
			Bundle extra = new Bundle();
			extra.putString("signatureImageNamePrefix", prefix);
			// The current file name is passed under the same key the result is read from, so the
			// form receives the existing signature.
			extra.putString("signatureImagFilePath", signFileName);
			extra.putInt("drawType", 2);
			frmQuestion.showForm(FrmDrawAndSignatureCapture.class, 434, extra, true, false);
		}
		
	}

	
	/**
	 * Scales each axis separately, so the aspect ratio is not kept: a 400x200 bitmap asked for 100
	 * high and 100 wide is scaled by 0.25 horizontally and 0.5 vertically.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
		
		return resizedBitmap;
	}
}
