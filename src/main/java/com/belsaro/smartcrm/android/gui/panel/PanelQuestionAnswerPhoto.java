/*
 * Shows a photo question as a tappable image that opens either the gallery picker or the system
 * camera, depending on the question, and keeps the chosen picture as a JPEG in the app files
 * directory. A tap in onClick first calls resetPhotoFile, which picks a new photoFileName and a
 * camera target photoFile. setDataFromActivityResult then decodes the returned image, rescales it,
 * saves it under photoFileName and sets photoDone. The answer getters read photoDone and
 * photoFileName, so the file name becomes the answer only after a successful save. onAddComponents
 * restores an earlier answer by looking for that name in the files directory.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public class PanelQuestionAnswerPhoto extends PanelQuestion implements OnClickListener {

	//----------------------------------
	// CONSTANTS
	//----------------------------------
	private static final int CAMERA_PICK_REQUEST = 1337;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched in
	 * setDataFromActivityResult, to tell a gallery pick from a camera capture.
	 */
	private static final int GALLERY_PICK_REQUEST = 33647;
	/**
	 * Sub folder under the public download root where the camera writes its full-size capture
	 * before a rescaled copy goes into the files directory.
	 */
	private static final String PHOTO_SUB_FOLDER_NAME = "camera";
	
	//----------------------------------
	// COMPONENT VARIABLES
	//----------------------------------
	private ImageView imgTakePhoto = null;
	
	//----------------------------------
	// VARIABLES
	//----------------------------------
	private File photoFile = null;
	/**
	 * Bare file name of the saved JPEG inside the app files directory, and also the answer value;
	 * resetPhotoFile replaces it on each tap.
	 */
	private String photoFileName = "";
	/**
	 * True only once a photo file exists for this answer, either restored or just saved; every
	 * answer getter checks it.
	 */
	private boolean photoDone = false;
	
	
	//----------------------------------
	// FUNCTIONS
	//----------------------------------

	public PanelQuestionAnswerPhoto(FrmQuestion frm, LayoutInflater inflater, View parentView, Question q) {
		super(frm, inflater, parentView, q);
	}

	@Override
	public void onAddComponents() {
		// Define variable
		File pPhotoFile = null;
		
		// Retrieve saved answer
		if (q.getAnswer() != null){
			String av = q.getAnswer().getVal();
			// An empty stored value means no photo, and a name whose file no longer exists is also
			// treated as unanswered, so photoDone stays false.
			if (av.length() > 0){
				pPhotoFile = new File(frmQuestion.getFilesDir(), av);
				if (pPhotoFile.exists()){
					photoFileName = av;
					photoDone = true;
				}
			}
		}
		
		// Build photo panel
		View panelContent = inflater.inflate(R.layout.panel_question_photo, null);
		imgTakePhoto = (ImageView) panelContent.findViewById(R.id.imgTakePhoto);
		if(q.isPhotoPickFromGallery()){
			imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_gallery);
			imgTakePhoto.setBackgroundResource(R.color.transparent);
			imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
		} else{
			imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_photo);
			imgTakePhoto.setBackgroundResource(R.color.transparent);
			imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
		}
		imgTakePhoto.setOnClickListener(this);			
		imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);			

		// With a restored photo, the icon is replaced by the saved image stretched over a
		// separator-coloured background, the same look a new capture gets in
		// setDataFromActivityResult.
		if (photoDone){
			FileInputStream pFileInputStream = null;
			try{
				pFileInputStream = new FileInputStream(pPhotoFile);
				Bitmap mBitmap = BitmapFactory.decodeStream(pFileInputStream);
				pFileInputStream.close();
				
				imgTakePhoto.setImageBitmap(mBitmap);
				imgTakePhoto.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
				imgTakePhoto.setScaleType(ScaleType.FIT_XY);			
			} catch (Exception e) {
				Log.printException(this, e);
			} finally{
				// The stream may still be null if the file could not be opened, or it may already
				// be closed; any error from this second close is ignored.
				try {pFileInputStream.close();} catch (Exception e) {}
			}
		} 
		
		// Add panel to parent. 
		((LinearLayout)componentContainer).addView(panelContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}


	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();		
	}
	
	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// Define var
		Bitmap mBitmap = null;
		File pPhotoFile = null;
		
		// Other request codes are ignored, so this panel reacts only to its own two requests.
		if ((requestCode == CAMERA_PICK_REQUEST) 
			|| ((requestCode == GALLERY_PICK_REQUEST) )){
			
			// Gallery picker
			if (requestCode == GALLERY_PICK_REQUEST) 
			{
				// Check response status
				if (frmQuestion.RESULT_OK == resultCode && data != null) 
				{
			        // Retrieve fullpath
					Uri selectedImage = data.getData();
					// Asks the media provider for the DATA column, the on-disk path of the picked
					// image, which is then read directly as a file.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					Cursor cursor = frmQuestion.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					
			        // Get myFile
					if(picturePath == null || !new File(picturePath).exists()){
						frmQuestion.showMessage("Elemento non selezionabile.");
					}
				        
			        // Retrieve file associated wiht selected photo
					try{
						// The picked image is only decoded here; it is saved later under
						// photoFileName in the files directory, so the gallery original is not
						// changed.
						pPhotoFile = new File(frmQuestion.getFilesDir(), photoFileName);
						FileInputStream fis = new FileInputStream(picturePath);
						mBitmap = BitmapFactory.decodeStream(fis);
						fis.close();
					} catch(Exception e){
						Log.printException(this, e);
					}
				}
			}
			
			// Camera capture
			else if (requestCode == CAMERA_PICK_REQUEST) 
			{
				FileInputStream fis;
				try {
					// The camera wrote its output to photoFile in the public folder; that file is
					// decoded and then deleted, so only the rescaled copy in the files directory
					// remains.
					pPhotoFile = new File(frmQuestion.getFilesDir(), photoFileName);
					fis = new FileInputStream(photoFile);
					mBitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					photoFile.delete();
                        
				} catch (Throwable e1) {
					Log.printException(this, e1);
				}
			}
			
			// Resize photo 
			if (photoFile != null) try{
				// Default target size, used when the mediacaptureurispecs parameter is empty or
				// yields a width or height that is not positive.
				int w = 800;
				int h = 600;
				
				int selWidth = 0;
				int selHeight = 0;
				
				// Custom size is given as "...width=<w>&...height=<h>"
				String photoSpecs = AppParams.getInstance().getStringValue("mediacaptureurispecs");
				// Example: for "width=640&height=480", iStart is 0+6=6, the next "&" is at 9, so
				// the width is "640"; "height=" starts at 10, plus 7 gives 17, so the height is
				// "480".
				if (photoSpecs.length() > 0){
					int iStart = photoSpecs.indexOf("width=") + "width=".length();
					int iEnd = photoSpecs.indexOf("&", iStart);
					selWidth = NumberUtil.convertStringToInteger(photoSpecs.substring(iStart, iEnd));
					
					iStart = photoSpecs.indexOf("height=") + "height=".length();
					selHeight = NumberUtil.convertStringToInteger(photoSpecs.substring(iStart));
				}
				
				if ((selWidth > 0) && (selHeight > 0)){
					w = selWidth;
					h = selHeight;
				}

				// Resize and save resized bitmap
				Log.println("Resizing bitmap: w="+w+" h="+h);
					
				// The rescaled bitmap replaces the decoded one and is the one that is saved and
				// shown.
				mBitmap = BitmapUtil.createScaledBitmap(mBitmap, h, w, 1);	
				// A camera capture taken while the display is in its natural rotation is turned 90
				// degrees before it is saved.
				if ((requestCode == CAMERA_PICK_REQUEST) && (((WindowManager)frmQuestion.getSystemService(frmQuestion.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_0)){
					mBitmap = rotateBmp(mBitmap, 90);
				}
				// The file is written at JPEG quality 80 under photoFileName, so
				// getCurrentAnswerValue and the summary row both point to it.
				FileOutputStream fos = new FileOutputStream(pPhotoFile);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
				
				imgTakePhoto.setImageBitmap(mBitmap);
				imgTakePhoto.setBackgroundDrawable(new ColorDrawable(AppVendorCustomization.getInstance().getSeparatorBarColor(frmQuestion)));
				imgTakePhoto.setScaleType(ScaleType.FIT_XY);
				
				// Set only after the file is written and shown; any exception above leaves it
				// false and triggers the icon reset below.
				photoDone = true;
			} catch (Throwable e) {
				Log.printException(this, e);
			}
			
			// Change image on Error
			if (!photoDone){
				if(q.isPhotoPickFromGallery()){
					imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_gallery);
					imgTakePhoto.setBackgroundResource(R.color.transparent);
					imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
				} else{
					imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_photo);
					imgTakePhoto.setBackgroundResource(R.color.transparent);
					imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
				}
			}
		}
	}

	
	@Override
	public String getCurrentAnswerValue(){
		return (photoDone) ? photoFileName : "";
	}
	
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue){
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (photoDone){
			// A single extension entry carries the file name; with no photo the list stays empty.
			AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, 1, "", photoFileName, "", "", "", "", "", "", "", "", "");
			vRet.addElement(awExt);
		}
		return vRet;
	}
	
	
	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue(){
		Vector<SummaryRow> vRet = new Vector<SummaryRow>();
		if (photoDone){
			
			String absoluteFileName = "";
			try{
				// getFileStreamPath resolves the bare name inside the app files directory, where
				// the photo was saved; on an exception the path stays empty and no row is added.
				absoluteFileName = (frmQuestion.getFileStreamPath(photoFileName)).getAbsolutePath();
			}catch(Exception e){}
			
			Log.println("photoFileName : "+photoFileName);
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
	
	
	@Override
	public void onClick(View v) {
		if (v == imgTakePhoto)
		{
			// Clearing the state before launching means a capture that is abandoned or fails
			// leaves the question unanswered instead of keeping the previous photo.
			resetPhotoFile();
			if(q.isPhotoPickFromGallery())
			{
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");
				frmQuestion.startActivityForResult(i, GALLERY_PICK_REQUEST);
			}
			else{
				try{
					// Active camera
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to photoFile instead of returning only a
					// thumbnail in the result intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					frmQuestion.startActivityForResult(cameraIntent, CAMERA_PICK_REQUEST);
				}
				catch(Exception E)
				{
					Log.printException(this, E);
				}
			}
		}
	}

	
	private void resetPhotoFile(){
		photoDone = false;
		photoFileName = "";
		
		// Create new photo file 
		File completePath = new File (AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, PHOTO_SUB_FOLDER_NAME);
		// Creates the public camera folder if needed, so the camera app has a folder to write
		// into.
		completePath.mkdirs();
		photoFileName = getPhotoFileName();
		photoFile = new File(completePath, photoFileName);
	}
	
	
	private String getPhotoFileName(){
		Date dt = new Date();
		// Example: question ids 5 and 2 with current collection id 9 give "5-2-9_" followed by the
		// date (format code 7), a dash, the time (format code 22) and ".jpg".
		String prefix = q.getIdq()+"-"+q.getIdd()+"-"+AppDataCollection.getInstance().getCurrentId();
		String fileName = AppDateTime.convertDateToString(dt, 7)+"-";
		fileName += AppDateTime.convetTimeToString(dt, 22)+".jpg";  
		return prefix+"_"+fileName;
	}
	
	
	/**
	 * Rotates about the origin; createBitmap with the matrix and filtering returns a new bitmap,
	 * with width and height swapped for 90 degrees.
	 */
	private Bitmap rotateBmp(Bitmap b, int degrees) {
		int w = b.getWidth();
		int h = b.getHeight();
		  
		Matrix mtx = new Matrix();
		
		mtx.postRotate(degrees);
		
		return Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
		
	}
	
	
	/**
	 * Copies the file in 10 KB chunks and returns true only if every read, write and close
	 * succeeds; any exception is logged and false is returned.
	 */
	private boolean copyFile(File srcFile, File dstFile)
	{
		boolean bRet = false;
		
		try{
			InputStream in = new FileInputStream(srcFile);        
			OutputStream out = new FileOutputStream(dstFile);      
		 	  
			byte[] buf = new byte[10 * 1024];   
		    
			int len;   
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		    
			in.close();
		    
			out.close();
			
			bRet = true;
		}
		catch (Exception E)
		{
			Log.printException(this, E);
		}

		
		return bRet;
	}
}
