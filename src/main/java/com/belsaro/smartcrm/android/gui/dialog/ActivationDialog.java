/*
 * Shows the activation dialog, runs activation through AppActivationProcess and, on success,
 * chains a login and then a full sync before asking for a restart. Each activation callback posts
 * a Message to messageHandler instead of touching views, and that handler updates the status text
 * and re-enables the inputs. activate must run before any callback, because the callbacks use the
 * handler it creates. On success the dialog closes and syncAllData hands control from login end to
 * sync start to the final restart prompt.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.activation.ActivationProcessListener;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppActivationProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.SettingsActivity;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

public class ActivationDialog implements ActivationProcessListener {
	
	 /**
	  * Message codes for messageHandler: 1 carries a status string in obj, and 2 carries the
	  * result in arg1 (1 success, 0 failure).
	  */
	 private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	 private static final int MSG_WHAT_SYNC_END     = 2;
	
	private FrmModel frmModel = null;
	private LayoutInflater inflater = null;
	private AlertDialog dlg = null;
	private ImageButton btnDetail = null;
	private EditText txtUrl = null;
	private LinearLayout layExpandable = null;
	private ImageView btnActivation;
	private EditText txtUser;
	private EditText txtPwd;
	private TextView txtActivationCode;
	private TextView txtSyncMessage;
	private TextView txtVer;
	private CheckBox savePassword;
	SharedPreferences sharedPrefs;
	
	private Handler messageHandler; // Handler that updates the UI from the activation process callbacks

	/**
	 * Constructor
	 */	
	public ActivationDialog(FrmModel frmModel){
		this.frmModel = frmModel;
		inflater = (LayoutInflater) frmModel.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	} // End Constructor
	
	/**
	 * Show the Dialog
	 */
	public AlertDialog show(){
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(frmModel);
		
		// Layout
		View mainView = inflater.inflate(R.layout.dialog_activation, null);
		
		// Version Name (inflate app info)
		txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		txtVer.setText("Ver. " + App.getInstance().getVersionStr());
		
		// Controls
		txtActivationCode = (TextView) mainView.findViewById(R.id.txtActivationCode);
		txtSyncMessage    = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		txtUser           = (EditText) mainView.findViewById(R.id.txtUser);
		txtPwd            = (EditText) mainView.findViewById(R.id.txtPwd);
		// Dettaglio Layout Expandable (nascosto)
		layExpandable = 		(LinearLayout) mainView.findViewById(R.id.expandableDetail);
		// The details section starts hidden, and btnDetail toggles it.
		layExpandable.setVisibility(View.GONE);
		
		savePassword = (CheckBox) mainView.findViewById(R.id.savePassword);
		
		btnActivation = 		(ImageView) mainView.findViewById(R.id.btnActivationCode);
		btnActivation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The checkbox is stored as the boolean "logintype"; on the next start
				// FrmStartSplash turns it into AppParams 3 or 0.
				editor.putBoolean("logintype", savePassword.isChecked());
				editor.commit();
				activate();
			}
		});
		txtUrl = 			  (EditText) mainView.findViewById(R.id.serverUrl);
		txtUrl.setText("http://sync.example");
		// Pulante che gestisce i dettagli
		btnDetail = 		(ImageButton) mainView.findViewById(R.id.detailButton);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the visibility and swaps the arrow to match: left when
				// collapsed, down when expanded.
				if(layExpandable.getVisibility() == View.VISIBLE){
					layExpandable.setVisibility(View.GONE);
					btnDetail.setBackground(frmModel.getResources().getDrawable(R.drawable.ab_left));
				}else{
					layExpandable.setVisibility(View.VISIBLE);
					btnDetail.setBackground(frmModel.getResources().getDrawable(R.drawable.ab_down));
				}
			}
		});
		
		// Show Dialog
		AlertDialog.Builder builder;
		try {	
			builder = new AlertDialog.Builder(frmModel);
			builder.setTitle(frmModel.getString(R.string.appName));
			builder.setView(mainView);
	
			builder.setCancelable(true);			
			// The listener is empty because AlertDialog closes itself on a button press.
			builder.setPositiveButton(frmModel.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
				}
			});
			dlg = builder.show();
		} catch (Exception E) {
			Log.println("AboutDialog.show() error : " + E.getMessage());
		}
		
		// Set after show, so it runs on every dismissal, whether by the button, by cancelling or
		// by dismiss() after success, and each time it resets the flag SettingsActivity sets.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancello la preferenza che indica se la dialog è stato aperta per nuova attivazione o riattivazione
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(frmModel);
				SharedPreferences.Editor editor = sharedPrefs.edit();			
				editor.putBoolean(SettingsActivity.SETTING_NUOVA_ATTIVAZIONE, false);			
				editor.commit();
			}
		});
		
		return dlg;		
	}
	
	/**
	 * Close the dialog
	 */
	public void dismiss(){
		// Guards calls made before show has produced a dialog.
		if(dlg != null){
			dlg.dismiss();
		}
	}
	
	
	private void activate(){
		// The inputs stay disabled until the end message arrives, so a second activation cannot
		// start while one is running.
		txtActivationCode.setEnabled(false);
		btnActivation.setEnabled(false);
		txtUser.setEnabled(false);
		txtPwd.setEnabled(false);
		btnActivation.setEnabled(false);
		txtUrl.setEnabled(false);
		txtSyncMessage.setText("");
		// Handler
		messageHandler = new Handler() {
			public void handleMessage(Message msg){

				switch (msg.what) {

				case MSG_WHAT_SHOW_MESSAGE: // Messages from "here"
					txtSyncMessage.setText((String) msg.obj);
					break;
				case MSG_WHAT_SYNC_END:
					// On failure only the controls are re-enabled, and the dialog stays open
					// showing the last status message.
					boolean doneOk = (msg.arg1 == 1);
					txtActivationCode.setEnabled(true);
					btnActivation.setEnabled(true);
					txtUser.setEnabled(true);
					txtPwd.setEnabled(true);
					btnActivation.setEnabled(true);
					txtUrl.setEnabled(true);
					if(doneOk){
						dismiss();
						syncAllData();
					}
					break;
				default:
					break;
				}
			}
		};
		
		String activationCode = StringUtil.trim(txtActivationCode.getText().toString());
		String user = 			StringUtil.trim(txtUser.getText().toString());
		String pwd = 			StringUtil.trim(txtPwd.getText().toString());
		AppActivationProcess ap = AppActivationProcess.getInstance();
		// Registering before activate lets every callback of this run reach the dialog.
		ap.setActivationProcessListener(this);
		ap.activate(user, pwd, txtUrl.getText().toString());
	}
	
	
	/**
	 * Login runs first; a successful login starts the sync, and the sync end shows the restart
	 * prompt, with the sync form opened each time a start call returns true.
	 */
	private void syncAllData(){
		
		// Attuale SYNC
		Handler finishSyncHandler = new Handler(){
			public void handleMessage(Message msg) {
				AlertDialog.Builder builder = new AlertDialog.Builder(frmModel);
				builder.setTitle(frmModel.getString(R.string.appName));
				builder.setMessage(frmModel.getString(R.string.msgActivationRestart));
				builder.setCancelable(false);
				builder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idOnClick) {
						// The prompt cannot be cancelled, so the only way out is closing all
						// activities through the form.
						frmModel.closeAllActivities();					
					}
				});
				builder.show();
			}
		};
		
		// Attuale Login
		Handler finishLoginHandler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					// Register last server log update
					AppParams.getInstance().setValue("serverlluser", String.valueOf(System.currentTimeMillis()));
					
					// Start the sync process
					AppSyncProcess aSP = AppSyncProcess.getInstance();
					// The listener goes in with the start, so it is registered before the sync runs and a quick end is not missed
					boolean syncStarted = aSP.startSync(frmModel, new SyncProcessListener() {
						@Override
						public void onSyncProcessStartSync() {}
						@Override
						public void onSyncProcessEndSync(boolean done) {
							finishSyncHandler.sendEmptyMessage(0);
						}
						@Override
						public void onSyncProcessEndLogin(boolean logged) {}
						@Override
						public void onSyncProcessEndRegister(boolean registered) {}
						@Override
						public void onSyncProcessShowMessage(String msg) {}
					});
					if(syncStarted){
						frmModel.showSyncForm();
					}
				} catch (Exception E){
					// Log the exception
					Log.printException(this, E); 
				}
			}
		};
		
		// Register last server log update
		AppParams.getInstance().setValue("serverlluser", String.valueOf(System.currentTimeMillis()));
			
		// Start the login process
		AppSyncProcess aSP = AppSyncProcess.getInstance();
		// The listener goes in with the start, so it is registered before the login runs and a quick end is not missed
		boolean loginStarted = aSP.startLogin(frmModel, new SyncProcessListener() {
			@Override
			public void onSyncProcessStartSync() {}
			@Override
			public void onSyncProcessEndSync(boolean done) {}
			@Override
			public void onSyncProcessEndLogin(boolean logged) {
				// A failed login shows msgLoginError and ends the chain without starting a sync.
				if(logged){
					finishLoginHandler.sendEmptyMessage(0);
				} else {
					// Se non è autenticato, mostro un messaggio di errore (this listener runs on the sync thread)
					frmModel.runOnUiThread(new Runnable() { public void run() { frmModel.showMessage(frmModel.getString(R.string.msgLoginError)); } });
				}
			}
			@Override
			public void onSyncProcessEndRegister(boolean registered) {}
			@Override
			public void onSyncProcessShowMessage(String msg) {}
		});
		if(loginStarted){
			frmModel.showSyncForm();
		}
	}
	
	@Override
	public void onStart() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);
	}
	@Override
	public void onEnd(boolean doneOk) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		// Encodes the result for the MSG_WHAT_SYNC_END branch: true becomes 1, false becomes 0.
		msg.arg1 = (doneOk) ? 1 : 0;
		messageHandler.sendMessage(msg);
	}
	/**
	 * Connection start and connection error post nothing, so the status text keeps its previous
	 * message.
	 */
	@Override
	public void onCreateConnection() {}
	@Override
	public void onCreateConnectionError() {}
	@Override
	public void onCreateConnectionDone() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);
	}
	@Override
	public void onActivationCodeError(String errMsg) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = errMsg;
		messageHandler.sendMessage(msg);		
	}
	@Override
	public void onActivationAlreadyActivatedError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione già utilizzato.";
		messageHandler.sendMessage(msg);
	}
	@Override
	public void onActivationDone(String serverUrl, String user, String pwd) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);
		
		// The server url and credentials returned by activation are kept in AppParams for later
		// use.
		AppParams params = AppParams.getInstance();
		params.setValue("serverurl", serverUrl);
		params.setValue("serveruser", user);
		params.setValue("serverpwd", pwd);		
	}
}
