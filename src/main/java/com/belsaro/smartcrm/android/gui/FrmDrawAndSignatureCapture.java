/*
 * Lets the user draw or sign with a finger on a white bitmap and saves the result as a JPEG in the
 * app's private files. onCreate reads a file name prefix, an optional existing image and the draw
 * type from the intent extras, then builds the SignView and the stroke paint they share. SignView
 * turns touch events into smoothed paths, commits each finished stroke into its offscreen bitmap
 * and counts events to judge whether enough was drawn. The save menu item runs takeImage, which
 * saves through SignView.save and hands the file name back as the activity result.
 */
package com.belsaro.smartcrm.android.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.dialog.ColorPickerDialog;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Also acts as ColorPickerDialog's listener; colorChanged applies the picked color to the shared
 * paint.
 */
public class FrmDrawAndSignatureCapture extends FrmModel implements ColorPickerDialog.OnColorChangedListener {

	// key for intent extras params
	public final static String KEY_EXTRA_IMAGE_PREFIX_FILE_NAME = "signatureImageNamePrefix";
	/**
	 * The image file name travels both ways: as input it names a file in the app's private files
	 * to load into the canvas, and as the result it holds the saved file name, or an empty string
	 * when nothing was saved.
	 */
	public final static String KEY_EXTRA_IMAGE_PATH			    = "signatureImagFilePath";
	public final static String KEY_EXTRA_DRAW_TYPE				= "drawType";

	public final static int REQUEST_CODE_GET_SIGNATURE			= 434;
	
	/**
	 * Signature mode draws in blue with no color menu; draw mode starts in black and adds the
	 * color picker.
	 */
	public static final int TYPE_SIGNATURE = 2;
	public static final int TYPE_DRAW      = 1;

	/**
	 * The background thread only waits this long so the waiting dialog can appear; the save itself
	 * is posted back to the UI thread.
	 */
	private static final int REFRESH_GUI_THREAD_DELAY_MS = 300;

	/**
	 * Shared with SignView: onDraw paints the live stroke with it and touch_up commits strokes
	 * with it, so a color change affects only strokes drawn afterwards.
	 */
	private Paint mPaint;
	private MaskFilter  mEmboss;
	private final static int STROKE_SIZE = 6;

	// GUI components
	private LinearLayout signContent = null;
	private SignView sigView = null;
	private int type = TYPE_SIGNATURE;

	private MenuItem mnuSave = null;
	private MenuItem mnuClear = null;
	private MenuItem mnuChoseColor = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView( R.layout.frm_draw_and_signature_capture );
		getActionBar().setDisplayHomeAsUpEnabled(true);


		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();
		String sSaveImageFilePath = null;
		String sSaveImageaNamePrefix = null;
		if (paramValue != null) {
			// Get params from intent extras
			sSaveImageFilePath      = (String)paramValue.get( KEY_EXTRA_IMAGE_PATH );
			sSaveImageaNamePrefix   = (String)paramValue.get( KEY_EXTRA_IMAGE_PREFIX_FILE_NAME );
			// With no extras at all, type keeps its TYPE_SIGNATURE default and both strings stay
			// null.
			type					= (Integer)paramValue.get( KEY_EXTRA_DRAW_TYPE );
		}

		// Without a name prefix no view or paint is created, so the content area stays empty.
		if ( sSaveImageaNamePrefix == null ) {
			showMessage( "Invalid activity params." );
		}
		else {

			if ( type == TYPE_DRAW) {
				getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>Disegno</font>"));
			}
			else {
				getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>Acquisizione firma</font>"));
			}


			//
			// Init objects
			//

			// Create the layout content for the sig view
			signContent = (LinearLayout) findViewById( R.id.signContent );
			// SignView loads the existing image, if any, before layout; onSizeChanged later fits
			// it to the view's size.
			sigView = new SignView( this, sSaveImageaNamePrefix, sSaveImageFilePath );
			signContent.addView(sigView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// create the paint lens
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);

			if ( type == TYPE_DRAW ) {
				mPaint.setColor(Color.BLACK);
			}
			else {
				mPaint.setColor(Color.BLUE);
			}

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(STROKE_SIZE);

			// Light from direction (1,1,1) with ambient 0.4, specular 6 and blur radius 3.5 gives
			// strokes a slightly raised look.
			mEmboss = new EmbossMaskFilter( new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f );
			mPaint.setMaskFilter(mEmboss);

		}

	}

	@Override
	public void onConfigurationChanged( Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppVendorCustomization vc = AppVendorCustomization.getInstance();

		mnuClear = menu.add(R.string.cancel);
		mnuClear.setIcon(vc.getMenuIconUndo(this));
		mnuClear.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );


		// Only draw mode adds this item; in signature mode mnuChoseColor stays null, so
		// onOptionsItemSelected never matches it.
		if ( type == TYPE_DRAW ) {
			mnuChoseColor = menu.add(R.string.choseColor);
			mnuChoseColor.setIcon(vc.getMenuIconImagesCrop(this));
			mnuChoseColor.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		}

		mnuSave = menu.add(R.string.save);
		mnuSave.setIcon(vc.getMenuIconSave(this));
		mnuSave.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by reference against the MenuItem objects kept in onCreateOptionsMenu.
		if ( item == mnuSave) takeImage();
		else if ( item == mnuClear) sigView.clear();
		else if ( item == mnuChoseColor) {
			new ColorPickerDialog(FrmDrawAndSignatureCapture.this, FrmDrawAndSignatureCapture.this, mPaint.getColor()).show();
		}
		else if (item.getItemId() == android.R.id.home) {
			finish();
		}

        return true;
	}

	/**
	 * Frame the signature shown in the sig view and save it to a file
	 */
	public void takeImage() {

		final ProgressDialog waitingDialog = ProgressDialog.show( this, "", getString(R.string.msgWaiting), true);

		final Thread thread = new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(REFRESH_GUI_THREAD_DELAY_MS);
				} catch (InterruptedException e) {}

				FrmDrawAndSignatureCapture.this.runOnUiThread(new Runnable() {
					public void run() {

						// Save the signature image to a file  in data/data/app_package_name/files/ folder
						String sImgFileName = sigView.save();
						// save returns an empty string when too few touch events were counted or
						// writing the file failed.
						if ( sImgFileName.length() == 0 ) {
							// sign not corret
							showMessage(getString(R.string.msgInvalidSignature));
						}

						Intent intentResult = new Intent();
						intentResult.putExtra( KEY_EXTRA_IMAGE_PATH, sImgFileName );
						setResult( Activity.RESULT_OK, intentResult);
						finish();
						if ( waitingDialog.isShowing() ) waitingDialog.dismiss();
					}
				});
			}

		});
		thread.start();

		
	}

	/**
	 * The view that allows for the signature dialog.
	 *
	 */

	public class SignView extends View {
		/**
		 * Kept so save can call openFileOutput.
		 */
		private Context context = null;
		/**
		 * Offscreen image holding every committed stroke; onDraw shows it and save compresses it.
		 */
		private Bitmap  mBitmap = null;
		private Canvas  mCanvas = null;
		private Path    mPath   = null;
		private Paint   mBitmapPaint = null;

		private final static float MINP = 0.25f;
		private final static float MAXP = 0.75f;
		/**
		 * Minimum movement in pixels, on either axis, before a move extends the path.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		/**
		 * For example one down, 23 moves and one up make 25; every move counts, even one below
		 * TOUCH_TOLERANCE.
		 */
		private static final int MIN_TOUCH_EVENT_COUNT_FOR_VALID_SIGNATURE = 25;
		
		private float mX, mY;

		private String prefix = "";

		private int touchEventCount = 0;

		public SignView(Context context1, String sSaveImageaNamePrefix, String sImagePath ) {
			super(context1);
			context = context1;
			prefix = sSaveImageaNamePrefix;
			mPath   = new Path();
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	        touchEventCount = 0;
	        
			sImagePath = StringUtil.trim(sImagePath);
			// A readable image is copied into a mutable bitmap so strokes can be drawn over it,
			// and the count is set to the threshold so it can be saved again without new strokes;
			// if loading fails the view starts blank.
			if ( sImagePath.length() > 0 ) {
				FileInputStream mFileInStream = null;
				try {
					mFileInStream = context1.openFileInput( sImagePath );
					Bitmap bm = BitmapFactory.decodeStream( mFileInStream );
					mBitmap = bm.copy( bm.getConfig(), true );
					mCanvas = new Canvas(mBitmap);
					touchEventCount = MIN_TOUCH_EVENT_COUNT_FOR_VALID_SIGNATURE;
				}
				catch (Exception e) {
					Log.printException(this, e);
				}
				finally {
					if ( mFileInStream != null ) {
						try { mFileInStream.close(); } catch (Exception e) {}
					}
				}
			}
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
		
		public String save() {
			// Store the sig image to a file
			String sRet = "";
			if ( touchEventCount < MIN_TOUCH_EVENT_COUNT_FOR_VALID_SIGNATURE )  {
				sRet = "";
			}
			else {
				try {

					// For example prefix "C7" gives "C7-sign.jpg".
					String fileName = prefix + "-sign.jpg";

					// Mode 0 is private to the app and replaces an earlier file of the same name.
					FileOutputStream mFileOutStream = context.openFileOutput( fileName, 0);

					// JPEG at quality 80; sRet stays empty if any step here throws.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, mFileOutStream);
					mFileOutStream.flush();
					mFileOutStream.close();					
					sRet = fileName;
				}
				catch (Exception e) {
					Log.printException(this, e);
				}
			}
			return sRet;
		}		


		@Override 
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				// The bitmap is replaced only when its size differs from the view; a loaded image
				// of another size is fitted into the new white one, so it still shows and saves.
				if (mBitmap == null || (mBitmap != null && (mBitmap.getWidth() != w || mBitmap.getHeight() != h) )) { 
				Bitmap loaded = mBitmap;
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				mCanvas = new Canvas(mBitmap);
				mCanvas.drawColor(Color.WHITE);
		        // The earlier bitmap is scaled and drawn at the top-left corner of the new white
		        // one.
		        if (loaded != null) mCanvas.drawBitmap( BitmapUtil.createScaledBitmap(loaded, h, w, BitmapUtil.SCALE_FIT), 0, 0, null);
			}
		}

		@Override 
		protected void onDraw(Canvas canvas) {
			// White first, then the committed strokes, then the in-progress path, which is not in
			// mBitmap until touch_up.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath( mPath,  mPaint);
		}

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The curve ends at the midpoint of the last two points to smooth the line: from
				// (10,10) a move to (16,12) has dx 6, so it adds a curve with control (10,10)
				// ending at (13,11).
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Ends at the last accepted point, which may trail the finger's final position by less
			// than TOUCH_TOLERANCE.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		public void clear() {
			// Gives a blank white bitmap of the same size and resets the count, so save returns
			// empty until enough new events arrive.
			mBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.RGB_565);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawColor(Color.WHITE);
	        mCanvas.drawBitmap( mBitmap, 0, 0, null);
			invalidate();
	        touchEventCount = 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				touchEventCount++;
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				touchEventCount++;
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				touchEventCount++;
				break; }
			// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
			return true;
		}
	}	

	////////////////////////////////////////////////////////////////
	// Dialog events
	////////////////////////////////////////////////////////////////

	@Override
	public void onPositiveDialogButtonClick(int id, String sInputText) {
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
	}


	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void colorChanged(int color) {
		// Only strokes drawn after this use the new color; those already in the bitmap keep
		// theirs.
		mPaint.setColor(color);
	}
}
