package com.belsaro.smartcrm.android.gui.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppAutoSyncProcess;
import com.belsaro.smartcrm.android.app.AppAutoSyncProcessListener;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.app.AppTtsProcess;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.dao.DAOQuestionnaires;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesExt;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.FrmShowSyncProgress;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.DoNothingTransformationMethod;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base activity for every form. It records which form opened which in a static table, so finishing
 * a form also finishes the child it opened. It also starts or stops auto sync on resume and offers
 * shared dialog, toast and data collection helpers.
 */
@SuppressLint("HandlerLeak")
public abstract class FrmModel extends FragmentActivity implements AppAutoSyncProcessListener {

	public static final int DIALOG_DISMISS_TYPE_ALWAYS = 1;
	public static final int DIALOG_DISMISS_TYPE_ONPOSITIVE_BUTTON = 2;
	public static final int DIALOG_DISMISS_TYPE_ONNEGATIVE_BUTTON = 3;	
	
	/**
	 * Result code sent back through onActivityResult so that each form up the launch chain
	 * finishes in turn. It must differ from RESULT_OK, RESULT_CANCELED and any other result code
	 * the forms return.
	 */
	private static final int ACTIVITY_RETURN_CODE_CLOSE_APP = 187324;

	/**
	 * These values go straight to Toast.makeText as the duration, so they must stay equal to
	 * Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1).
	 */
	public static final int MESSAGE_TIME_SHORT = 0;
	public static final int MESSAGE_TIME_LONG = 1;

	/**
	 * Polling period of the monitor, so a running sync opens the progress form within about one
	 * second.
	 */
	private static final int SYNC_MONITOR_INTERVAL_MS = 1000;
	
	private static final int CHECK_SYNCREQUIRED_DELAY_MS = 500;
	
	/**
	 * Fallback questionnaire id used by startDataCollectionForm when no last used questionnaire is
	 * stored.
	 */
	public static final int AGENDA_IDQ = 10027;

	// Define a static hashtable (a reference for each framework, The reference will be updated when the forms onCreate is called)
	private static final Hashtable<String, FrmDescription> hsFrmDescription = new Hashtable<String, FrmDescription>();

	// The name of the main framework. This field is useful to finish app when this framework is closed.
	private static String mainFormModelClassName = "";
	
    
	// Thread used to periodically check sync state
	private SyncProcessMonitorThread syncMonitor;

	/************* 
	 * GESTURE
	 *************/
	
	private GestureDetector gestureDetector;
	
	/**
	 * Minimum velocity to identify gesture as 'Swipe'
	 */
	private static final int MIN_VELOCITY_TO_DETECT_SWIPE = 4500;

	/**
	 * Minimum distance to identify gesture as 'Swipe'
	 */
	private static final int MIN_SENSITY_TO_DETECT_SWIPE = 100;
	
	// ------------------------------------------------------------------------------------
	
	protected abstract boolean isAutoSyncForm();
	
	public abstract void onPositiveDialogButtonClick(int id, String value);

	public abstract void onNegativeDialogButtonClick(int id);
	
	// ------------------------------------------------------------------------------------
		
	
	// ------------------------------------------
	// Classes
	// ------------------------------------------
	
	
	/*
	 * Class used to store a framework description
	 */
	private class FrmDescription {
		
		// The name of the class that inherits from FrmModel
		private String className = "";
		// The reference to the object that inherits from FrmModel
		private FrmModel frm = null;

		/**
		 * showForm creates the entry with frm null. It is filled in only when the child's onCreate
		 * runs, and finish() only closes a child whose instance has been filled in.
		 */
		public FrmDescription(String className, FrmModel frm) {
			this.className = className;
			this.frm = frm;
		}

		public String getClassName() {
			return className;
		}

		public FrmModel getFrm() {
			return frm;
		}

		public void setFrm(FrmModel frm) {
			this.frm = frm;
		}
				
	}

	/**
	 * Class used to periodically check if a sync is running and, if so, show the sync progress form.
	 */
	private class SyncProcessMonitorThread extends Thread {

		/**
		 * Checked before and after every sleep, so stopMonitor takes effect within one interval.
		 */
		private volatile boolean isAlive = false;

		public SyncProcessMonitorThread() {
			isAlive = true;
		}

		public void stopMonitor() {
			isAlive = false;
		}

		/**
		 * Loops until stopMonitor. While a sync is running, showSyncForm is posted to the UI
		 * thread on every tick.
		 */
		public void run() {
			while (isAlive) {

				try {
					Thread.sleep(SYNC_MONITOR_INTERVAL_MS);
				} catch (Exception E) {
				}

				// Re-checked after the sleep so a monitor stopped during the sleep does not open
				// the sync form.
				if (isAlive) {
					AppSyncProcess aSP = AppSyncProcess.getInstance();
					if (aSP.isSyncNow()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showSyncForm();
							}
						});
					}
				}

			}
		}
	}
	
	// --------------------------------------------------
	// Framework override methods
	// --------------------------------------------------
	
	/*
	 * Shows this framework as a popup (dialog) and then performs the standard onCreate.
	 * 
	 * @param savedInstanceState	default parameter for activity
	 * @param screenPadding			passed to the popup setup
	 */
	public void onCreate(Bundle savedInstanceState, int screenPadding) {
		// Needed to view as a popup
		setViewAsPopup(screenPadding);
		// Call framework onCreate event
		onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.println("FrmModel (" + this.getClass().getCanonicalName() + ") - onCreate");

		/****************************
		// Vendor Customization
		 ****************************/
		setGuiVendorCustomization(true);			

		// Check if exist a framework in the hashlist with class name = current framework in order to update the corresponding current framework field ...
		// normally it is not needed (ex. when back from a down level a new instanmce of framework is created)
		String frmClassName = getClass().getName();
		// Entries are keyed by the parent's class name. If this class was opened as a stacked
		// child, its instance is stored in the parent's entry so the parent's finish() can close
		// it. Only the first matching entry is updated.
		Enumeration<FrmDescription> en = hsFrmDescription.elements();
		while (en.hasMoreElements()) {
			FrmDescription frm = en.nextElement();
			if (frm.getClassName().equals(frmClassName)) {
				frm.setFrm(this);
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.println("FrmModel (" + this.getClass().getCanonicalName() + ") - onResume");

		// Start or stop the auto sync process depending on the current framework
		AppAutoSyncProcess asp = AppAutoSyncProcess.getInstance();
		// Every resumed form decides the auto sync state. An auto-sync form starts it with itself
		// as listener and any other form stops it, so auto sync runs only while such a form is in
		// front.
		if (isAutoSyncForm()) {
			Log.println("FrmModel - AppAutoSyncProcess started by: " + getClass().getCanonicalName());
			asp.startSyncProcess(this);
		} else {
			Log.println("FrmModel - AppAutoSyncProcess stopped by: " + getClass().getCanonicalName());
			asp.stopSyncProcess();
		}
		
		/****************************
		// Vendor Customization
		 ****************************/
		setGuiVendorCustomization(false);	
		
		// Start thread that force the start of sync and the show of sync progress form.
		Thread t = new Thread(){
			// Runs off the UI thread. The progress form is shown only if a sync is required, this
			// is an auto-sync form, and startSync accepts the request after the short delay.
			public void run(){
				if (App.getInstance().isSyncRequired()){
					if (FrmModel.this.isAutoSyncForm()) {
						try {
							Thread.sleep(CHECK_SYNCREQUIRED_DELAY_MS);
						} catch (InterruptedException e) {}					
						AppSyncProcess aSP = AppSyncProcess.getInstance();
						if (aSP.startSync(FrmModel.this)) {
							showSyncForm();
						}
					}
				}
			}
		};
		t.start();
		
		
		// Start SyncProcessMonitor
		syncMonitor = new SyncProcessMonitorThread();
		// A new monitor is created on every resume. The previous one was stopped in onPause and
		// exits after its current sleep.
		syncMonitor.start();
		
	}

	@Override
	protected void onPause() {
		// Stopping the monitor here keeps a paused form from opening the sync progress form.
		super.onPause();
		// Stop SyncProcessMonitor
		syncMonitor.stopMonitor();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// TouchEvent dispatcher.
		return super.dispatchTouchEvent(event);
	}	
		
	private void initGestureDetector(){
		
		GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				
				if (Math.abs(velocityX) > MIN_VELOCITY_TO_DETECT_SWIPE) {
					if(e1.getX() - e2.getX() > MIN_SENSITY_TO_DETECT_SWIPE){
						onSwipeRightToLeft();
					}
					else if(e2.getX() - e1.getX() > MIN_SENSITY_TO_DETECT_SWIPE){
						onSwipeLeftToRight();
					}
				}
				
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			
		};
		
		gestureDetector = new GestureDetector(this, simpleOnGestureListener);
	}

	protected void onSwipeRightToLeft(){
		// NOT USED
	}
	
	protected void onSwipeLeftToRight(){
		// NOT USED
	}
	
	/**
	 * Set visualization vendor customizations. This customizations allow to features (ex. layout)
	 * based on the vendor that produces the app.
	 */
	private void setGuiVendorCustomization(boolean onCreate) {		

		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		vc.applyGuiCustomizaztions(this, onCreate);

	}

	/**
	 * Set the style of the current activity to be diplayed as a windows.
	 */
	private void setViewAsPopup(int screenPadding) {
		
		// The popup is a fixed 600 x 400 pixels whatever the screen size.
		int width = 600;
		int height = 400;

		// Get window definition
		Window window = super.getWindow();
		// Get window params
		WindowManager.LayoutParams params = window.getAttributes();
		// Set window params (dim, position, transparent information, ...)
		params.height = height;
		params.width = width;
		// Set transparent level
		params.alpha = 1.0f;
		// Level of the light
		// (0 => void, 1 => max light, < 1 => half of light)
		params.dimAmount = 0.5f;
		// Set the attributes to the window
		window.setAttributes(params);

	}

	
	// --------------------------------------------------
	// Custom activity management (~= popup) 
	// --------------------------------------------------			
	
	public void showForm(Class formModelClass, boolean stackMe, boolean isMainForm) {			
		// Uses request code 0 and no extras.
		showForm(formModelClass, 0, null, stackMe, isMainForm);
	}

	public void showForm(Class formModelClass, int requestCode, boolean stackMe, boolean isMainForm) {			
		showForm(formModelClass, requestCode, null, stackMe, isMainForm);			
	}
	
	/**
	 * Show framework defined by the formModelClass parameter.
	 * @param formModelClass the class of the new framework
	 * @param requestCode force a specific request code
	 * @param paramValue optional bundle param to pass to framework inself.
	 * @param stackMe if false the current framework is finished
	 * @param isMainForm if true the new framework becomes the main one
	 */
	public void showForm(Class formModelClass, int requestCode, Bundle paramValue, boolean stackMe, boolean isMainForm) {
		
		// The main framework is remembered in order to finish the app when it is closed.
		if (isMainForm) {
			// Any later finish() of an instance of this class shuts the app down.
			mainFormModelClassName = formModelClass.getName();
			Log.println(" Set main form : " + mainFormModelClassName);
		}

		// Try to instantiate the framework class (any failure is ignored)
		try {
			formModelClass.newInstance();
		} catch (Exception E) {
		}
		
		Intent intent = new Intent(this, formModelClass);
		if (paramValue != null) {
			intent.putExtras(paramValue);
		}
		// Always started for a result, so the close-all result code can travel back through
		// onActivityResult.
		startActivityForResult(intent, requestCode);
			
		// A stacked form records itself as parent of the new form. A second call from the same
		// class replaces the earlier entry, because each class has only one entry. A form that is
		// not stacked finishes right after launching.
		if (stackMe) {
			// Diversamente (se la maschera deve rimanere aperta) metto la maschera corrente nella tabella delle maschere da chiudere.
			hsFrmDescription.put(this.getClass().getName(), new FrmDescription(formModelClass.getName(), null));
		} else {
			finish();
		}
	}

	/**
	 * Overridded to execute some cleaning operations when a child's window is closed (close
	 * all windows from children to father and so on).
	 */
	@Override
	public void finish() {
		
		// super.finish() runs first. The table clean-up below runs for every finish, including the
		// finish triggered by closeAllActivities.
		super.finish();

		String frmClassName = this.getClass().getName();
		Log.println("Closing form " + frmClassName + " ( main form is : " + mainFormModelClassName + ")");
		
		// Part 1 : remove the current framework from the children of its fathers
		
		Enumeration<String> enFrmDesc = hsFrmDescription.keys();
		// Entries can be removed while enumerating because Hashtable's key Enumeration is not
		// fail-fast. An Iterator over keySet() would throw here.
		while (enFrmDesc.hasMoreElements()) {
			String frmFatherName = enFrmDesc.nextElement();			
			// Get details
			FrmDescription frmChild = hsFrmDescription.get(frmFatherName);
			// Check if as child of the current framework ... if it is remove it from the list
			if (frmChild.getClassName().equals(frmClassName)) {
				hsFrmDescription.remove(frmFatherName);
				Log.println("Removing child (" + frmClassName + ") from " + frmFatherName);
			}
		}
		
		
		// Part 2 : shut down the app if this is the main framework and close the open child of the current framework
		
		if (frmClassName.equals(mainFormModelClassName)) {
			// Shut down application data object
			Log.println("Closing APP.");
			// Tied to the class name, so finishing any instance of the main form class shuts the
			// app down.
			App.getInstance().shutDown();
		}
		
		// Closes the child this form opened, but only if the child has already registered its
		// instance in onCreate.
		if (hsFrmDescription.containsKey(frmClassName)) {
			FrmDescription frm = hsFrmDescription.get(frmClassName);
			if (frm.getFrm() != null) {
				hsFrmDescription.remove(frmClassName);
				Log.println("Closing child (" + frm.getClassName() + ")");
				frm.getFrm().finish();
			}
		}
	}
	
	// --------------------------------------------------
	// Notification by Toast and dialog 
	// --------------------------------------------------	
	
	public void showSyncForm() {

		Intent i = new Intent(this, FrmShowSyncProgress.class);
		// CLEAR_TOP reuses an existing progress form and closes the activities above it instead of
		// stacking a new one. This matters because the monitor may call this every second.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}			

	public void showMessage(String message) {
		// Defaults to the long toast duration.
		showMessage(message, MESSAGE_TIME_LONG);
	}

	/**
	 * Show a standard message to the screen. The message is also spoken
	 * if speaking alerts are enabled.
	 */
	public void showMessage(String message, int time) {

		// Speak the message if enabled
		if (AppParams.getInstance().getIntValue("speakalerts") != 0) {
			// Alerts are spoken when the "speakalerts" parameter is non-zero. A null TTS instance
			// silently skips speaking.
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if (ttsP != null) {
				ttsP.speak(message);
			}
		}

		// Show message every time
		Toast.makeText(this, message, time).show();
	}

	public void showDialog(String message, String positiveButtonLabel) {
		// Uses the default title and id 0, which is what the button callbacks receive.
		showDialog(0, "Smart CRM", message, positiveButtonLabel, null);
	}
	
	public void showDialog(int id, String message, String positiveButtonLabel) {		
		showDialog(id, "Smart CRM", message, positiveButtonLabel, null);
	}
	
	public void showDialog(int id, String title, String message, String positiveButtonLabel) {
		showDialog(id, title, message, positiveButtonLabel, null);
	}

	/**
	 * Show a dialog that force the user interaction and allow the managemnet of system dialog button. This
	 * dialog can be exited only by pressing one of the button (always positive button, in specific cases
	 * you can add the negative button). Need to use onPositiveButtonClick() for button management.
	 */
	public void showDialog(final int id, String title, String message, String positiveButtonLabel, String negativeButtonLabel) {		
		
		// Failures while building or showing the dialog are only logged, and the message below is
		// still spoken.
		try {
			// Show the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (title != null && title.trim().length() > 0) { 
				builder.setTitle(title);	
			}
			// The message is parsed as HTML, so a literal "<" or "&" must be escaped by the
			// caller.
			builder.setMessage(Html.fromHtml(message));
			// Not cancelable, so Back does not close it. Only the buttons do, and each reports the
			// id to the subclass callbacks.
			builder.setCancelable(false);
			builder.setPositiveButton(positiveButtonLabel, 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// A plain dialog always passes an empty value to the
													// positive callback.
													onPositiveDialogButtonClick(id, "");
													dialog.cancel();
													dialog.dismiss();
												}
											});
			// A null or blank negative label gives a dialog with only the positive button.
			if (negativeButtonLabel != null && negativeButtonLabel.trim().length() > 0) { 
				builder.setNegativeButton(negativeButtonLabel, 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													onNegativeDialogButtonClick(id);
													dialog.cancel();
													dialog.dismiss();
												}
											});
			}
			builder.show();
		} catch (Exception E) {
			Log.printException(this, E);
			
		}
	
		if (AppParams.getInstance().getIntValue("speakalerts") != 0) {
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if (ttsP != null) {
				ttsP.speak(message);
			}
		}

	}	
	
	/**
	 * Same contract as showDialog, plus a text field. The positive callback receives the text
	 * typed so far, which may be empty.
	 */
	public void showInputDialog(final int id, String title, String label, boolean isPasswordField, String positiveButtonLabel, String negativeButtonLabel) {		

		final EditText txt;
		LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.dialog_inputtext, null);
		
		txt = (EditText) textEntryView.findViewById(R.id.txtValue);
		
		if (isPasswordField) {
			// This is a passwordfield
			txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			txt.setTransformationMethod(new DoNothingTransformationMethod());
		}
		
		try {
			// Show the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (title != null && title.trim().length() > 0) {
				builder.setTitle(title);
			}
			builder.setMessage(Html.fromHtml(label));
			builder.setView(textEntryView);
			builder.setCancelable(false);
			builder.setPositiveButton(positiveButtonLabel, 
										  		new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// The text is read at click time.
														onPositiveDialogButtonClick(id, txt.getText().toString());
														dialog.cancel();
														dialog.dismiss();
													}
										  		});
			if (negativeButtonLabel != null && negativeButtonLabel.trim().length() > 0) { 
				builder.setNegativeButton(negativeButtonLabel, 
											  new DialogInterface.OnClickListener() {
												  	public void onClick(DialogInterface dialog, int which) {
												  		onNegativeDialogButtonClick(id);
												  		dialog.cancel();
												  		dialog.dismiss();
												  	}
											  });
			}
			builder.show();
		} catch (Exception E) {
			Log.printException(this, E);
			
		}

		if (AppParams.getInstance().getIntValue("speakalerts") != 0) {
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if (ttsP != null) {
				ttsP.speak(label);
			}
		}

	}	
	
	// --------------------------------------------------
	// Miscellaneous
	// --------------------------------------------------		
	
	public void hideKeyboard() {		
		
		// With no focused view the call throws. The exception is swallowed, so nothing happens.
		try {
			View v = getWindow().getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);		
		} catch (Exception E) {
		}
		
	}

	public  void closeAllActivities() {
		// The result is set before finishing so the caller's onActivityResult sees the close code
		// and repeats this step, unwinding every form launched through showForm.
		setResult(ACTIVITY_RETURN_CODE_CLOSE_APP);
		finish();
	}
	
	// --------------------------------------------------
	// Manage callback from dependent activity 
	// --------------------------------------------------	

	/** 
	 * Propagates the 'close all forms' result to the calling activity and closes this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are ignored. A subclass overriding this must call super or close-all
		// stops propagating.
		if (resultCode == ACTIVITY_RETURN_CODE_CLOSE_APP) {
			setResult(ACTIVITY_RETURN_CODE_CLOSE_APP);
			finish();
		}

	}

	// --------------------------------------------------
	// Manage callback from background process
	// --------------------------------------------------	

	@Override
	public void onAutoSyncProcessStarted() {
		showSyncForm();
	}
	
	// --------------------------------------------------
	// Data caollection start 
	// --------------------------------------------------	

	public void startDataCollectionForm() {
		
		// Opens the last used questionnaire, or AGENDA_IDQ if none is stored, provided it is
		// enabled. Otherwise, or on any exception, this form finishes. While a sync is running,
		// only a wait message is shown.
		try {

			// Get DAO
			DAOQuestionnaires	daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			
			// Get enabled questionnaires
			Vector<Questionnaire> vOfEnabledQuestionnaire = daoQ.getEnabledQuestionnaire();
	
			// Get last used questionnaire
			int lastDataCollectionIdq = AppDataCollection.getInstance().getLastDataCollectionIdq();
			// If last used questionnaire not retrieved set AGENDA_IDQ = 10027
			if (lastDataCollectionIdq <= 0) {
				lastDataCollectionIdq = FrmModel.AGENDA_IDQ;
			}			
			// Select the used questionnaire (if found) otherwise close the framework
			int lastDataCollectionIndex = 0;
			// For a non-empty list the index ends at the first match, or -1 when the id is not
			// among the enabled questionnaires.
			for (int i=0; i<vOfEnabledQuestionnaire.size(); i++) {
				if (vOfEnabledQuestionnaire.get(i).getIdq() == lastDataCollectionIdq) {
					lastDataCollectionIndex = i;
					break;
				} else {
					// ... error
					lastDataCollectionIndex = -1;
				}
			}						
			
			if (lastDataCollectionIndex >= 0) {
				
				// Start data collection
				AppSyncProcess asp = AppSyncProcess.getInstance();
				if (asp.isSyncNow() == false) {
					
					// Set the selected questionnaire (from feed and from db)
					Questionnaire selectedQ = vOfEnabledQuestionnaire.get(lastDataCollectionIndex);
					// The extension record may be null, in which case startDataCollection skips
					// the GPS check.
					QuestionnaireExt selectedQExt = daoQExt.getRecord(selectedQ.getIdq());
					
					// Start a new data collection (no draft)
					startDataCollection(null, selectedQ, selectedQExt);
					
				} else {
					// Show wait sync message
					showMessage(getString(R.string.msgSyncWait));
				}
				
			} else {
				Log.println("Finish 1");
				finish();
			}
		
		} catch (Exception E) {
			E.printStackTrace();
			Log.println("Finish 2");
			finish();
		}
	}
	
	/**
	 * Refuses to start when "ntpdatetimerequired" is above 0 and the time did not come from NTP.
	 * It also refuses when the questionnaire requires the GPS antenna and the GPS provider is off.
	 * If both checks fail, only the NTP message is shown.
	 */
	protected void startDataCollection(QuestionnaireDraft draft, Questionnaire selectedQ, QuestionnaireExt selectedQExt) {

		Log.println(this.getClass().getName() + " classname: " + FrmQuestion.class.getName());

		try {

			// Flags that check NTP and GPS antenna support
			boolean doneNTP = true;
			boolean doneAntennaGPSRequired = true;			

			// Get the current date and time (used for the data collection timestamp)
			AppDateTime.DateTimeData dttm = AppDateTime.getInstance().getCurrentDateTime();					
			// The timestamp comes from the same DateTimeData whose isNtp() decides the NTP check,
			// so the recorded time is the one that was checked.
			long startDataCollectionTs = AppDateTime.getTimeStampFromDate(dttm.getDate());					

			boolean ntpRequired = false;
			if (AppParams.getInstance().getIntValue("ntpdatetimerequired") > 0) {
				ntpRequired = true;
			}
			if (dttm.isNtp()) {
				Log.println("Using datetime from ntp : " + dttm);
			} else {
				// If data and time is managed by NTP but NTP data and time is impossible to retrieved
				// a message should be shown and the questionnaire cannot be opened.
				if (ntpRequired) {
					doneNTP = false;
				}
			}					

			// Check the GPS presence if it is needed to open this questionnaire (GPS mandatory)
			if (selectedQExt != null && selectedQExt.isGPSAntennaOnRequiredToOpen()) {
				AppGpsProcess gpsP = AppGpsProcess.getInstance();
				if (gpsP.isGpsProviderEnabled() == false) {
					doneAntennaGPSRequired = false;
				}
			}

			if (doneNTP && doneAntennaGPSRequired) {
				
				// Start the data collection (from draft or new)
				AppDataCollection currentDataCollection = AppDataCollection.getInstance();
				
				if (draft != null) {
					currentDataCollection.startDraftDataCollection(draft, startDataCollectionTs);
				} else {
					currentDataCollection.startNewDataCollection(selectedQ.getIdq(), startDataCollectionTs);
				}
				
				// Reset the last questionnaire parameter
				AppParams.getInstance().setValue("lastquestionnaire", 0);

				
				// Open next frame
				
				Handler handler = new Handler();
		        // A zero delay still defers the call until the current message is handled.
		        // FrmQuestion becomes the main form, and this form finishes because it is not
		        // stacked.
		        handler.postDelayed(new Runnable() {
		        	  public void run() {
		        		 showForm(FrmQuestion.class, false, true);
		        	  }
		        	}, 0);

				
			} else {
				// Signaling the failed check
				if (!doneNTP) {
					showMessage(getString(R.string.msgNtpErrror));
				} else if (!doneAntennaGPSRequired) {
					showMessage(getString(R.string.msgGpsAntennaRequiredErrror));
				}
			}					

		} catch (Exception E) {
			Log.printException("FrmSelectQuestionnaire.onTimer", E);
		}

	}

}
