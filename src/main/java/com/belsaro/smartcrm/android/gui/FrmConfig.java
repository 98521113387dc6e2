/*
 * Shows the app's stored parameters on a settings screen and writes them back when the user saves.
 * onCreate binds each control, disables all of them except the printer id field and the three
 * printer-type buttons, then calls loadData to copy values from the AppParams singleton into the
 * controls, turning integer codes into checked radio buttons. Save from the options menu runs
 * saveActionPerformed, which checks the localization and sync fields and only then calls storeData
 * to turn the controls back into codes, write them to AppParams and close the screen. The
 * Bluetooth printer picker reports its choice through onPrinterSelect, which only fills the field,
 * so nothing is stored until Save.
 */
package com.belsaro.smartcrm.android.gui;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.dialog.BluetoothPrinterPickerDialog;
import com.belsaro.smartcrm.android.gui.dialog.BluetoothPrinterPickerDialogListener;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

/**
 * Acts as the listener for the Bluetooth printer picker, so the dialog returns the chosen printer
 * to this activity.
 */
public class FrmConfig extends FrmModel implements BluetoothPrinterPickerDialogListener {

	// Dialogs
	private static final int DIALOG_CONFIRM_RESTART = 1;
	// Controls
	private EditText txtUsr = null;
	private EditText txtPwd = null;
	private RadioButton rbLoginDisable = null;
	private RadioButton rbUserAndPassword = null;
	private RadioButton rbUserOnly = null;
	private RadioButton rbNumericUser = null;
	private CheckBox chkServerAuthentication = null;
	private EditText txtServerUrl = null;
	/**
	 * The three sync buttons stand for synctype codes 0 (manual), 1 (rbSyncAutoEndCollectionYes)
	 * and 2 (rbSyncAutoEndCollectionNo).
	 */
	private RadioButton rbSyncManual = null;
	private RadioButton rbSyncAutoEndCollectionYes = null;
	private RadioButton rbSyncAutoEndCollectionNo = null;
	private EditText txtSyncIntervalSec = null;

	/**
	 * The three localization buttons stand for loctype codes 0, 1 and 2 in the order declared
	 * here.
	 */
	private RadioButton rbLocalizationDisabled = null;
	private RadioButton rbLocalizeDataCollection = null;
	private RadioButton rbLocalizeTracking = null;
	private EditText txtLocalizationInterval = null;
	private EditText txtLocalizationPositionValidSec = null;
	private EditText txtLocalizationAccuracyMeters = null;
	/**
	 * Localization mode codes are 101 for rbLocalizationModeGPS and 100 for
	 * rbLocalizationModeGPSWF.
	 */
	private RadioButton rbLocalizationModeGPS = null;
	private RadioButton rbLocalizationModeGPSWF = null;
	private EditText txtNtpIntervalSec = null;
	private CheckBox chkNtpRequired = null;
	private EditText txtPrinterId= null;
	/**
	 * Printer type codes are 1 for SPrint, 3 for MyPrint and 2 for Zebra; loadData and storeData
	 * both use this mapping.
	 */
	private RadioButton rbPrintTypeCustomSPrint = null;
	private RadioButton rbPrintTypeCustomMyPrint = null;
	private RadioButton rbPrintTypeZebra = null;
	private CheckBox chkSpeakAlerts = null;
	private EditText txtCustom = null;
	private EditText txtTimeoutDataCollectionSec = null;
	private EditText txtRemoteParams = null;
	private CheckBox chkSaveDataCollectionConfirm = null;

	// Menu
	private MenuItem mnuSave = null;
	/**
	 * Both menu items are kept because they are added without item ids, so onOptionsItemSelected
	 * can only tell them apart by reference.
	 */
	private MenuItem mnuSyncHistory = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or the lookups return null
		// and the first setEnabled call throws.
		setContentView(R.layout.frm_config);
		
		// The subtitle text is wrapped in a font tag and passed through Html.fromHtml so it is
		// drawn in black.
		getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>"+getString(R.string.barConfigMenuLabel)+"</font>"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Get form controls
		txtUsr = (EditText)findViewById(R.id.txtUser);
		// Disabled controls still show their values and are still read by storeData, so saving
		// writes their loaded values back unchanged.
		txtUsr.setEnabled(false);
		txtPwd = (EditText)findViewById(R.id.txtPwd);
		txtPwd.setEnabled(false);
		rbLoginDisable = (RadioButton)findViewById(R.id.rbLoginDisable);
		rbLoginDisable.setEnabled(false);
		rbUserAndPassword = (RadioButton)findViewById(R.id.rbUserAndPassword);
		rbUserAndPassword.setEnabled(false);
		rbUserOnly = (RadioButton)findViewById(R.id.rbUserOnly);
		rbUserOnly.setEnabled(false);
		rbNumericUser = (RadioButton)findViewById(R.id.rbNumericUser);
		rbNumericUser.setEnabled(false);
		chkServerAuthentication = (CheckBox)findViewById(R.id.chkServerAuthentication);
		chkServerAuthentication.setEnabled(false);
		txtServerUrl = (EditText)findViewById(R.id.txtServerUrl);
		txtServerUrl.setEnabled(false);
		rbSyncManual= (RadioButton)findViewById(R.id.rbSyncManual);
		rbSyncManual.setEnabled(false);
		rbSyncAutoEndCollectionYes= (RadioButton)findViewById(R.id.rbSyncAutoEndDataCollectionYes);
		rbSyncAutoEndCollectionYes.setEnabled(false); 
		rbSyncAutoEndCollectionNo= (RadioButton)findViewById(R.id.rbSyncAutoEndDataCollectionNo); 		
		rbSyncAutoEndCollectionNo.setEnabled(false);
		txtSyncIntervalSec = (EditText)findViewById(R.id.txtSyncIntervalSec);
		txtSyncIntervalSec.setEnabled(false);

		rbLocalizationDisabled = (RadioButton)findViewById(R.id.rbLocalizationDisabled);
		rbLocalizationDisabled.setEnabled(false);
		rbLocalizeDataCollection = (RadioButton)findViewById(R.id.rbLocalizeDataCollection);
		rbLocalizeDataCollection.setEnabled(false);
		rbLocalizeTracking = (RadioButton)findViewById(R.id.rbLocalizeTracking);
		rbLocalizeTracking.setEnabled(false);
		txtLocalizationInterval = (EditText)findViewById(R.id.txtLocalizationInterval);
		txtLocalizationInterval.setEnabled(false);
		txtLocalizationPositionValidSec = (EditText)findViewById(R.id.txtLocalizationValidSec);
		txtLocalizationPositionValidSec.setEnabled(false);
		txtLocalizationAccuracyMeters = (EditText)findViewById(R.id.txtLocalizationAccuracyMeters);
		txtLocalizationAccuracyMeters.setEnabled(false);
		rbLocalizationModeGPS = (RadioButton)findViewById(R.id.rbLocalizationModeGPS);
		rbLocalizationModeGPS.setEnabled(false);
		rbLocalizationModeGPSWF = (RadioButton)findViewById(R.id.rbLocalizationModeGPSWF);
		rbLocalizationModeGPSWF.setEnabled(false);

		txtNtpIntervalSec= (EditText)findViewById(R.id.txtNtpIntervalSec);
		txtNtpIntervalSec.setEnabled(false);
		chkNtpRequired= (CheckBox)findViewById(R.id.chkNtpRequired); 
		chkNtpRequired.setEnabled(false);

		// The printer id field and the three printer-type buttons are not disabled, so the printer
		// settings are the ones the user can change here.
		txtPrinterId = (EditText)findViewById(R.id.txtPrinter);

		rbPrintTypeCustomSPrint = (RadioButton)findViewById(R.id.rbPrintTypeCustomSprint);
		rbPrintTypeCustomMyPrint = (RadioButton)findViewById(R.id.rbPrintTypeCustomMyprint);
		rbPrintTypeZebra= (RadioButton)findViewById(R.id.rbPrintTypeZebra);

		chkSpeakAlerts = (CheckBox)findViewById(R.id.chkSpeakAlerts);
		chkSpeakAlerts.setEnabled(false);

		txtCustom = (EditText)findViewById(R.id.txtCustom);
		txtCustom.setEnabled(false);
		txtTimeoutDataCollectionSec = (EditText)findViewById(R.id.txtTimeoutDataCollectionSec);
		txtTimeoutDataCollectionSec.setEnabled(false);
		txtRemoteParams = (EditText)findViewById(R.id.txtRemoteParams);
		txtRemoteParams.setEnabled(false);
		
		chkSaveDataCollectionConfirm = (CheckBox)findViewById(R.id.chkSaveDataCollectionConfirm);
		chkSaveDataCollectionConfirm.setEnabled(false);
		
		
		// Load params
		loadData();

	}
	
	@Override
	protected boolean isAutoSyncForm() { return false; }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		// Menu Sync history
		mnuSyncHistory = menu.add(R.string.labelSyncHistory);
		mnuSyncHistory.setIcon(vc.getMenuIconImportExport(this));
		mnuSyncHistory.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Menu Save
		mnuSave = menu.add(R.string.save);
		mnuSave.setIcon(vc.getMenuIconSave(this));
		mnuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and Sync history are matched by reference; the home case is matched by id, and the
		// action bar sends that id because of setDisplayHomeAsUpEnabled in onCreate.
		if (item == mnuSave) {
			saveActionPerformed();
		} else if (item ==  mnuSyncHistory) {
			showForm(FrmLogSync.class, true, false);
		} else if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		// Returns true for every item, including ones that match no branch.
		return true;
	}
	
	
	
	
	/**
	 * Printer picker click event
	 */
	public void onBtnPrinterSelectClick(View v) {
		// The current field text is passed to the dialog, and this activity is passed as the
		// listener, so the choice comes back through onPrinterSelect.
		BluetoothPrinterPickerDialog dlg = new BluetoothPrinterPickerDialog(this, this, txtPrinterId.getText().toString());
		dlg.show();
	}



	/**
	 * Load params value
	 */
	private void loadData() {
		
		int loginType = AppParams.getInstance().getIntValue("logintype");
		int remoteLogin = AppParams.getInstance().getIntValue("remotelogin");
		String sUrl = AppParams.getInstance().getStringValue("serverurl");
		String sUser = AppParams.getInstance().getStringValue("serveruser");
		String sPwd = AppParams.getInstance().getStringValue("serverpwd");
		String sCustom = AppParams.getInstance().getStringValue("custom");
		int locType = AppParams.getInstance().getIntValue("loctype");
		// Numeric parameters are turned into strings here because the EditText fields take text.
		String sLocTime = String.valueOf(AppParams.getInstance().getIntValue("locints"));
		String sLocValidTime = String.valueOf(AppParams.getInstance().getIntValue("locpositionvalidsec"));
		String sAccuracyMeters = String.valueOf(AppParams.getInstance().getIntValue("locpositionaccuracymeters"));
		int locMode = AppParams.getInstance().getIntValue("locmode");
		int syncType = AppParams.getInstance().getIntValue("synctype");
		String sSyncInterval = String.valueOf(AppParams.getInstance().getIntValue("syncinterval"));
		String sDataCollectionTimeout = String.valueOf(AppParams.getInstance().getIntValue("interviewtimeout"));
		int syncManualRequestConfirm = AppParams.getInstance().getIntValue("requestsyncconfirm");
		int requestConfirmDataCollection= AppParams.getInstance().getIntValue("requestsaveinterviewconfirm");
		int speakAlerts = AppParams.getInstance().getIntValue("speakalerts");
		String sPrinterId = AppParams.getInstance().getStringValue("printerid");
		int ntpIntervalSec = AppParams.getInstance().getIntValue("usentpdatetime");
		int ntpRequired = AppParams.getInstance().getIntValue("ntpdatetimerequired");
		int printerType = AppParams.getInstance().getIntValue("printertype");
		// Eight extra parameters are joined into one block of key=value lines for the disabled
		// remote params field; storeData writes none of these back.
		String sRemoteParams =
				"backgroundimage="+AppParams.getInstance().getStringValue("backgroundimage") +"\n"+
				"locallogenabled="+AppParams.getInstance().getStringValue("locallogenabled") +"\n"+
				"remotelogenabled="+AppParams.getInstance().getStringValue("remotelogenabled") +"\n"+
				"remotelogurl="+AppParams.getInstance().getStringValue("remotelogurl") +"\n"+
				"remoteloglevel="+AppParams.getInstance().getStringValue("remoteloglevel") +"\n"+
				"remotelogformatpattern="+AppParams.getInstance().getStringValue("remotelogformatpattern") +"\n"+
				"mediasegmentfilesizekb="+AppParams.getInstance().getStringValue("mediasegmentfilesizekb") +"\n"+
				"mediacaptureurispecs="+AppParams.getInstance().getStringValue("mediacaptureurispecs");

		
		txtServerUrl.setText(sUrl);
		txtCustom.setText(sCustom);
		txtTimeoutDataCollectionSec.setText(sDataCollectionTimeout);
		txtPrinterId.setText(sPrinterId);
		// A printertype value other than 1, 2 or 3 leaves all three printer buttons unchecked.
		switch (printerType) {
			case 1:
				rbPrintTypeCustomSPrint.setChecked(true);
				break;
			case 3:
				rbPrintTypeCustomMyPrint.setChecked(true);
				break;
			case 2:
				rbPrintTypeZebra.setChecked(true);
				break;
		}
		txtNtpIntervalSec.setText(String.valueOf(ntpIntervalSec));
		chkNtpRequired.setChecked(ntpRequired > 0 );

		// Login codes: 0 user and password, 1 user only, 2 numeric user, 3 login disabled; any
		// other value checks no button.
		switch (loginType) {
			case 0:
				rbUserAndPassword.setChecked(true);
				break;
			case 1:
				rbUserOnly.setChecked(true);
				break;
			case 2:
				rbNumericUser.setChecked(true);
				break;
			case 3:
				rbLoginDisable.setChecked(true);
				break;
		}
		if (loginType == 3) {
			chkServerAuthentication.setChecked(false);
		}
		txtUsr.setText(sUser);
		txtPwd.setText(sPwd);

		// The server authentication box ends up checked only when remotelogin is above 0; in that
		// case the user and password fields show "--" instead of the stored credentials.
		chkServerAuthentication.setChecked(false);
		if (remoteLogin > 0) {
			txtUsr.setText("--");
			txtPwd.setText("--");
			chkServerAuthentication.setChecked(true);
		}

		// Manual sync with interval "0" is the default; synctype 1 or 2 shows the stored interval
		// instead. For example, synctype 2 with syncinterval 300 shows "300" and checks
		// rbSyncAutoEndCollectionNo.
		txtSyncIntervalSec.setText("0");
		rbSyncManual.setChecked(true);
		if (syncType == 1) {
			txtSyncIntervalSec.setText(sSyncInterval);
			rbSyncAutoEndCollectionYes.setChecked(true);
		} else if (syncType == 2) {
			txtSyncIntervalSec.setText(sSyncInterval);
			rbSyncAutoEndCollectionNo.setChecked(true);
		}
		
		chkSaveDataCollectionConfirm.setChecked(false);
		if (syncManualRequestConfirm != 0) chkSaveDataCollectionConfirm.setChecked(true);
		chkSaveDataCollectionConfirm.setChecked(false);
		if (requestConfirmDataCollection != 0) chkSaveDataCollectionConfirm.setChecked(true);

		// With loctype 0 the three localization fields show "0" whatever is stored; any loctype
		// other than 0, 1 or 2 leaves the fields empty and no button checked.
		switch (locType) {
			case 0:
				txtLocalizationInterval.setText("0");
				txtLocalizationPositionValidSec.setText("0");
				txtLocalizationAccuracyMeters.setText("0");
				rbLocalizationDisabled.setChecked(true);
				break;
			case 1:
				txtLocalizationInterval.setText(sLocTime);
				txtLocalizationPositionValidSec.setText(sLocValidTime);
				txtLocalizationAccuracyMeters.setText(sAccuracyMeters);
				rbLocalizeDataCollection.setChecked(true);
				break;
			case 2:
				txtLocalizationInterval.setText(sLocTime);
				txtLocalizationPositionValidSec.setText(sLocValidTime);
				txtLocalizationAccuracyMeters.setText(sAccuracyMeters);
				rbLocalizeTracking.setChecked(true);
				break;
		}
		// Any locmode other than 100 or 101 leaves both mode buttons unchecked.
		switch (locMode) {
			case 100:
				rbLocalizationModeGPSWF.setChecked(true);
				break;
			case 101:
				rbLocalizationModeGPS.setChecked(true);
				break;
		}

		chkSpeakAlerts.setChecked(false);
		if (speakAlerts != 0) chkSpeakAlerts.setChecked(true);
		
		txtRemoteParams.setText(sRemoteParams);
	}
	
	
	
	/**
	 * Save data
	 */
	private void saveActionPerformed() {
		// Stays true only if every check below passes; each failing check moves focus to its field
		// and shows a message.
		boolean dataDone = true;

		// (Colleaction) Se la localizzazione è attivata allora i valori devono essere completi e validi
		if (rbLocalizeDataCollection.isChecked() || rbLocalizeTracking.isChecked()) {
			// Empty or non-numeric text becomes 0 through the default argument, so it fails the
			// same way a typed zero does.
			int intloc = NumberUtil.convertStringToInteger(txtLocalizationInterval.getText().toString(),0);
			if (intloc==0) {
				dataDone = false;
				txtLocalizationInterval.requestFocus();
				showMessage(getString(R.string.msgConfSyncIntervalRequired), 0);
			}
			int intValidloc = NumberUtil.convertStringToInteger(txtLocalizationPositionValidSec.getText().toString(),0);
			// The validity checks run only while dataDone is still true. For example, interval 60
			// with validity 60 fails because 60 <= 60, while validity 90 passes.
			if (dataDone && intValidloc==0) {
				dataDone = false;
				txtLocalizationPositionValidSec.requestFocus();
				showMessage(getString(R.string.msgConfValTimeRequired), 0);
			}
			if (dataDone && intValidloc <= intloc) {
				dataDone = false;
				txtLocalizationPositionValidSec.requestFocus();
				showMessage(getString(R.string.msgConfValidityGreaterThenLocInterval), 0);
			}
			int intAccuracyMeter = NumberUtil.convertStringToInteger(txtLocalizationAccuracyMeters.getText().toString(),0);
			// The accuracy check is not gated on dataDone, so it can show a second message and
			// take focus after an earlier check has already failed.
			if (intAccuracyMeter==0) {
				dataDone = false;
				txtLocalizationAccuracyMeters.requestFocus();
				showMessage(getString(R.string.msgConfAccurancyRequired), 0);
			}
			
			
		}

		// (Sync) se è attiva la sincronizzazione automatica
		if (rbSyncAutoEndCollectionNo.isChecked()) {
			// The interval is checked only for the rbSyncAutoEndCollectionNo mode (synctype 2);
			// with synctype 1 any interval is saved.
			int syncInterval = NumberUtil.convertStringToInteger(txtSyncIntervalSec.getText().toString());
			if (syncInterval <= 0) {
				dataDone = false;
				txtSyncIntervalSec.requestFocus();
				showMessage(getString(R.string.msgSyncIntervalRequired), 0);
			}
		}

		// In this code storeData always returns true, so any save that passes the checks shows the
		// saved message and closes the screen.
		if (dataDone) { 
			if (storeData()) {
				showMessage(getString(R.string.msgConfDataSaved), 0);
				backActionPerformed();
			}
		}
	}


	/**
	 * store data
	 */
	private boolean storeData() {

		// Determine values
		int locType = 0;
		// When no button in a group is checked, the defaults stay: loctype 0, synctype 0,
		// logintype 0 and printertype 0, and loadData shows printertype 0 with no printer button
		// checked.
		if (rbLocalizeDataCollection.isChecked()) locType = 1;
		if (rbLocalizeTracking.isChecked()) locType = 2;
		// The code 100 is stored unless the GPS button is checked, so a form with neither mode
		// button checked saves 100.
		int locMode = 100;
		if (rbLocalizationModeGPS.isChecked()) locMode = 101;
		int syncType = 0;
		if (rbSyncAutoEndCollectionYes.isChecked()) syncType = 1;
		if (rbSyncAutoEndCollectionNo.isChecked()) syncType = 2;
		// Empty or non-numeric fields are stored as 0 through the default argument of 0.
		int locIntervalSec = NumberUtil.convertStringToInteger(txtLocalizationInterval.getText().toString(),0);
		int locValidSec = NumberUtil.convertStringToInteger(txtLocalizationPositionValidSec.getText().toString(),0);
		int locAccuracy = NumberUtil.convertStringToInteger(txtLocalizationAccuracyMeters.getText().toString(),0);
		int syncIntervalSec = NumberUtil.convertStringToInteger(txtSyncIntervalSec.getText().toString(),0);
		int dataCollectionTimeoutSec = NumberUtil.convertStringToInteger(txtTimeoutDataCollectionSec.getText().toString(),0);

		int speakAlerts = 0;
		if (chkSpeakAlerts.isChecked()) speakAlerts = 1;
		int requestConfirmDataCollection = 0;
		if (chkSaveDataCollectionConfirm.isChecked()) requestConfirmDataCollection = 1;
		int remoteLogin = 0;
		if (chkServerAuthentication.isChecked()) {
			remoteLogin = 1;
		}
		int loginType = 0;
		if (rbUserOnly.isChecked()) loginType = 1;
		if (rbNumericUser.isChecked()) loginType = 2;
		if (rbLoginDisable.isChecked()) loginType = 3;
		// Unlike the other fields, this conversion has no default argument, so empty or
		// non-numeric text gets whatever NumberUtil returns in that case.
		int ntpIntervalSec = NumberUtil.convertStringToInteger(txtNtpIntervalSec.getText().toString());
		int ntpRequired = chkNtpRequired.isChecked() ? 1 : 0;
		
		int printerType = 0;
		if (rbPrintTypeCustomSPrint.isChecked()) printerType = 1;
		if (rbPrintTypeCustomMyPrint.isChecked()) printerType = 3;
		if (rbPrintTypeZebra.isChecked()) printerType = 2;
		

		// Every value is written under the same key that loadData reads it from.
		AppParams.getInstance().setValue("serverurl", txtServerUrl.getText().toString());
		// With remote login the fields only show "--", so the stored credentials are kept.
		if (remoteLogin == 0) {
			AppParams.getInstance().setValue("serveruser", txtUsr.getText().toString());
			AppParams.getInstance().setValue("serverpwd",  txtPwd.getText().toString());
		}
		AppParams.getInstance().setValue("custom", txtCustom.getText().toString());
		AppParams.getInstance().setValue("loctype", locType);
		AppParams.getInstance().setValue("locints", locIntervalSec);
		AppParams.getInstance().setValue("locpositionvalidsec", locValidSec);
		AppParams.getInstance().setValue("locpositionaccuracymeters", locAccuracy);
		AppParams.getInstance().setValue("locmode", locMode);
		AppParams.getInstance().setValue("synctype", syncType);
		AppParams.getInstance().setValue("syncinterval", syncIntervalSec);
		AppParams.getInstance().setValue("interviewtimeout", dataCollectionTimeoutSec);
		AppParams.getInstance().setValue("requestsaveinterviewconfirm", requestConfirmDataCollection);
		AppParams.getInstance().setValue("remotelogin", remoteLogin);
		AppParams.getInstance().setValue("logintype", loginType);
		AppParams.getInstance().setValue("speakalerts", speakAlerts);
		AppParams.getInstance().setValue("printerid", txtPrinterId.getText().toString());
		AppParams.getInstance().setValue("printertype", printerType);
		AppParams.getInstance().setValue("usentpdatetime", ntpIntervalSec);
		AppParams.getInstance().setValue("ntpdatetimerequired", ntpRequired);

		// No step above returns a failure, so the result is always true.
		return true;
	}

	
	private void backActionPerformed() {
		this.finish();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without calling storeData, so unsaved edits, including a
		// newly picked printer, are dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActionPerformed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}





	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		// Only the dialog with the restart id closes all activities; positive answers from any
		// other dialog are ignored.
		if (id == DIALOG_CONFIRM_RESTART) closeAllActivities();
	}

	/**
	 * Negative answers need no handling on this screen, so this method does nothing.
	 */
	@Override
	public void onNegativeDialogButtonClick(int id) {
	}


	/**
	 * Printer select
	 */
	@Override
	public void onPrinterSelect(String printer) {
		// The picked printer only updates the field; it is stored when Save is chosen. Cancel
		// reports "", which keeps the current printer.
		if (printer.length() > 0) txtPrinterId.setText(printer);
	}

}
