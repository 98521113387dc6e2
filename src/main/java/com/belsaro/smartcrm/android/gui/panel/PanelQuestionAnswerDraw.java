/*
 * Shows a preview of a drawn image answer for a question and opens a capture form when the preview
 * is tapped. The previous answer's file name is loaded in onAddComponents, and the capture form
 * returns a new file name through setDataFromActivityResult. Request code 434 links the two.
 * isValidSignature is set only after a file is opened and decoded without an exception, and it
 * gates the extended answer and the summary row. getCurrentAnswerValue returns the file name
 * either way.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PanelQuestionAnswerDraw extends PanelQuestion implements View.OnClickListener {

	// Widget instances
	private ImageView imgPreview  = null;
	private String drawFileName = "";
	/**
	 * Stays false until a stored file decodes without an exception, and is reset to false at the
	 * start of each capture result.
	 */
	private boolean isValidSignature = false;
	
	public PanelQuestionAnswerDraw(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super (frmQuestion, inflater, componentContainer, q);
		this.drawFileName = "";
		this.isValidSignature = false;
	}

	@Override
	public void onAddComponents() {

		//Retrive the previous question's answer
		if (q.getAnswer() != null)
			drawFileName = q.getAnswer().getVal();

		// Inflate the panel layout
		View panelContent = inflater.inflate(R.layout.panel_question_draw, null);
		
		//Find image view object
		imgPreview = (ImageView) panelContent.findViewById(R.id.imgSignPreview);
		// FIT_CENTER suits the tap placeholder; it is switched to FIT_XY once a stored image is
		// shown.
		imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgPreview.setOnClickListener(this);
		
			//Retrieve the signature file and transform it into a stream
		if (drawFileName.length() > 0) {
			try {
				//Load the image
				Bitmap mBitmap = decodeDrawFile(drawFileName);
				imgPreview.setImageBitmap(mBitmap);
				imgPreview.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
				imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
				// A decode failure skips this line, so the name is kept as the answer value but
				// yields no extended answer or summary row.
				isValidSignature = true;
			} catch (Exception E) {
				//The image could not be loaded
				Log.printException(this, E);
			}
		}
		
		// Add the view to the parent component
		((LinearLayout) componentContainer).addView(panelContent);
	}
	
	@Override
	public void onRemoveComponents() {
		// Remove all components from the panel
		((LinearLayout) componentContainer).removeAllViews();
	}

	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		
		//Handle the signature
		if (requestCode == 434 && data != null) {
			
				//Invalid until the new image is loaded
				isValidSignature = false;
				
				// The capture form returns the file name under the same key that onClick uses to
				// send the current name, so an unchanged drawing keeps its name.
				drawFileName = data.getExtras().getString("signatureImagFilePath");
			
				//Retrieve the signature file and transform it into a stream
				try {
					if (drawFileName.length() > 0) {

						//Load the image
						Bitmap mBitmap = decodeDrawFile(drawFileName);
						imgPreview.setImageBitmap(mBitmap);
						imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
						imgPreview.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
						isValidSignature = true;
						
					} else {
						// An empty name restores the placeholder look; isValidSignature stays
						// false, so only the empty string reaches getCurrentAnswerValue.
						imgPreview.setImageResource(R.drawable.panel_bigbtn_touch);
						imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imgPreview.setBackgroundResource(R.color.transparent);
					}
				} catch (Exception E) {
					//The image could not be loaded
					Log.printException(this, E);
				}
		}
		
	}
	
	@Override
	public String getCurrentAnswerValue() {
		// Returned even when isValidSignature is false, for example when a previous answer's file
		// failed to load.
		return drawFileName;
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		
		// The currentAnswerValue argument is not used; the stored drawFileName goes into the
		// extended answer instead.
		if (isValidSignature) {
			AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, 1, "" , drawFileName, "", "", "", "", "", "", "", "", "");
			vRet.addElement(awExt);
		}
		
		return vRet;
	}
	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		
		if (isValidSignature) {
			
			//Check if an image file path exists
			String absoluteFileName = "";
			try {
				// getFileStreamPath resolves the name in the app's private files directory, where
				// decodeDrawFile also reads with openFileInput; any exception leaves the path
				// empty and no row is added.
				absoluteFileName = frmQuestion.getFileStreamPath(drawFileName).getAbsolutePath();
			}catch (Exception e) {}
			
			//Add a summary row only if the image path was resolved
			if (absoluteFileName.length() > 0) {
				AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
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
		if (v == imgPreview) {
			// For idq 5, idd 2 and current id 9 the prefix is "5-2-9", which goes to the capture
			// form along with the current file name.
			String prefix = q.getIdq() + "-" + q.getIdd() + "-" + AppDataCollection.getInstance().getCurrentId();
			Bundle extra = new Bundle();
			extra.putString("signatureImageNamePrefix", prefix);
			extra.putString("signatureImagFilePath", drawFileName);
			extra.putInt("drawType", 1);
			// The request code 434 must match the one checked in setDataFromActivityResult, or the
			// returned drawing is ignored.
			frmQuestion.showForm(FrmDrawAndSignatureCapture.class, 434, extra, true, false);
		}
	}
	
	/**
	 * Reads from app-private storage and closes the stream in finally even when decoding throws;
	 * an IOException from opening reaches callers, which catch and log it.
	 */
	private Bitmap decodeDrawFile(String fileName) throws IOException {
		InputStream in = frmQuestion.openFileInput(fileName);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
	
	@SuppressWarnings("unused")
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		float scaleHeight = ((float) newHeight) / height;
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

}
