/*
 * Login screen that checks the typed credentials either on the device against stored parameters or
 * through the sync process's server login, then opens the data-collection form or a sync form. On
 * create, the "logintype" parameter decides whether the password field is hidden and whether the
 * user field takes only digits. If no server URL is stored, an activation dialog opens, and
 * dismissing it while the URL is still blank closes the screen. The "remotelogin" parameter picks
 * the branch in loginActionPerformed. The back key, the home icon and the exit button all go
 * through one yes/no confirmation whose positive answer finishes the activity.
 */
package com.belsaro.smartcrm.android.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.dialog.AboutDialog;
import com.belsaro.smartcrm.android.gui.dialog.ActivationDialog;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

public class FrmLogin extends FrmModel implements android.content.DialogInterface.OnDismissListener {

	/**
	 * Ids passed to showDialog and dispatched in onPositiveDialogButtonClick.
	 */
	private static final int DIALOG_CONFIRM_EXIT = 1;
	private static final int DIALOG_NOT_INIT = 2;
	
	private TextView lblUser = null;
	private TextView lblPwd = null;
	private EditText txtUser = null;
	private EditText txtPwd = null;
	private TextView txtMessageTitle = null;
	private TextView txtMessage = null;
	
	private MenuItem mnuAbout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_login);
		
		// Set navigation button visibiliy 
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get controls
		lblUser = (TextView) findViewById(R.id.lblUser);
		lblPwd = (TextView) findViewById(R.id.lblPwd);
		txtUser = (EditText) findViewById(R.id.txtUser);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		
		// Set dynamic objects
		txtMessage.setText(getString(R.string.version) + " " + App.getInstance().getVersionStr());
		
		// Type 0 shows both user and password; any other value hides the password, and type 2 also
		// limits the user field to numbers.
		int loginType = AppParams.getInstance().getIntValue("logintype");
		if (loginType != 0) {
			lblPwd.setVisibility(View.GONE);
			txtPwd.setVisibility(View.GONE);
		}
		
		if (loginType == 2) {
			txtUser.setInputType(InputType.TYPE_CLASS_NUMBER);
		} 
		
		String syncUrl = AppParams.getInstance().getStringValue("serverurl");
		// An empty URL opens activation; onDismiss checks the URL again after the dialog closes.
		if (syncUrl.length() == 0) {
			ActivationDialog activDlg = new ActivationDialog(this);
			AlertDialog dlg = activDlg.show();
			dlg.setOnDismissListener(this);
		}

		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Drawables come from the vendor customization singleton and are reapplied on every
		// resume, not only on create.
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		// Set image for login button
		Button btnLogin = (Button)findViewById(R.id.home_btn_login);
		btnLogin.setCompoundDrawablesWithIntrinsicBounds(null, vc.getBtnLoginDrawable(this), null, null);
		
		Button btnExit = (Button)findViewById(R.id.home_btn_exit);
		btnExit.setCompoundDrawablesWithIntrinsicBounds(null, vc.getBtnExitDrawable(this), null, null);

		// Set image for link button
		ImageButton btn = (ImageButton) findViewById(R.id.now_playing_more);
		btn.setImageDrawable(vc.getBtnWebLinkDrawable(this));
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		
		// The reference is kept because the item is added without an explicit id, so
		// onOptionsItemSelected matches it by identity.
		mnuAbout = menu.add(R.string.aboutMenu);
        mnuAbout.setIcon(vc.getMenuIconAbout(this));
        mnuAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        

		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Returns true for every item, including unmatched ones, so all selections count as
		// handled.
		if (item == mnuAbout) {
			// About
			AboutDialog aDlg = new AboutDialog(this);
			aDlg.show();
		} else if (item.getItemId() == android.R.id.home) {
			exitActionPerformed();
		}
		
		return true;
	}
	

	
	/**
	 * Click event on exit button
	 * @param v
	 */
	public void onExitClick(View v) {
		exitActionPerformed();
	}
	
	/**
	 * Click event on login button
	 * @param v
	 */
	public void onLoginClick(View v) {
		loginActionPerformed();
	}
	
	/**
	 * Event on link button
	 * @param v
	 */
	public void onUrlClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		startActivity(browserIntent);
	}
	
	public void onTitleBarRightClick(View v) {
		AboutDialog aDlg = new AboutDialog(this);
		aDlg.show();
	}

	/**
	 * Perform the exit action
	 */
	private void exitActionPerformed() {
		String exitMsg = getString(R.string.exitDialog);
		// A non-empty "guicustomexitmessage" parameter replaces the default exit text.
		String pExitMessage = AppParams.getInstance().getStringValue("guicustomexitmessage");
		if (pExitMessage.length() > 0) {
			exitMsg = pExitMessage;
		}
		showDialog(DIALOG_CONFIRM_EXIT, "Smart CRM", exitMsg, getString(R.string.yes), getString(R.string.no));
	}
	
	private void loginActionPerformed() {
		
		// Zero or negative values check credentials on the device; positive values sign in through
		// the sync server.
		int remoteLogin = AppParams.getInstance().getIntValue("remotelogin");
		if (remoteLogin <= 0) {
			// Local login
			
			String sParamUser = AppParams.getInstance().getStringValue("serveruser").toUpperCase();
			String sParamPwd = AppParams.getInstance().getStringValue("serverpwd").toUpperCase();
			
			String sUser = txtUser.getText().toString().toUpperCase();
			String sPwd = txtPwd.getText().toString().toUpperCase();
			
			boolean isValidUser = false;
			boolean isChangeAccountUser = false;	// Forces the login after set account
			// Checks run in the order admin, reset code "0000", stored server user, and the first
			// match wins; types 1 and 2 compare only the user field, and type 2 matches admin
			// against "adminnumericpwd". A logintype outside 0 to 2 leaves isValidUser false and
			// shows the error.
			if (AppParams.getInstance().getIntValue("logintype") == 0) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminuser")) && sPwd.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminpwd"))) {
					isValidUser = true;
					App.getInstance().setAdminUserLogged(true);
				} else if (sUser.equals("0000") && sPwd.equals("0000")){
					isValidUser = true;
					isChangeAccountUser = true;
				} else if (sUser.equals(sParamUser) && sPwd.equals(sParamPwd)) {
					isValidUser = true;
				}
				
			} else if (AppParams.getInstance().getIntValue("logintype") == 1) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminuser"))) {
					isValidUser = true;
					App.getInstance().setAdminUserLogged(true);
				} else if (sUser.equals("0000")){
					isValidUser = true;
					isChangeAccountUser = true;
				} else if (sUser.equals(sParamUser)) {
					isValidUser = true;
				}
			
			} else if (AppParams.getInstance().getIntValue("logintype") == 2) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminnumericpwd"))) {
					isValidUser = true;
					App.getInstance().setAdminUserLogged(true);
				} else if (sUser.equals("0000")){
					isValidUser = true;
					isChangeAccountUser = true;
				} else if (sUser.equals(sParamUser)) {
					isValidUser = true;
				}
			}
			
			
			if (!isValidUser) {
				showMessage(getString(R.string.msgLoginError));  
			} else {
				// The "0000" code only clears both fields and stays on this screen without opening
				// any form.
				if (isChangeAccountUser) {
					// Reset account credential
					txtUser.setText("");
					txtPwd.setText("");
				} else {
					// After registering, you can use the CRM
					startDataCollectionForm();
				}
			}	
			
		} else {
			// Remote login
			
			boolean isRemoteLogin = false;
			// Unlike the local branch, the text is not uppercased, so the server receives it
			// exactly as typed; only the admin checks ignore case.
			String sUser = txtUser.getText().toString();
			String sPwd = txtPwd.getText().toString();
			if (AppParams.getInstance().getIntValue("logintype") == 0) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminuser")) && sPwd.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminpwd"))) {
					
					App.getInstance().setAdminUserLogged(true);
				} else {
					isRemoteLogin = true;	
				}
				
			} else if (AppParams.getInstance().getIntValue("logintype") == 1) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminuser"))) {
					App.getInstance().setAdminUserLogged(true);
				} else {
					sPwd = sUser;							// User and password are the same in Agent mode
					isRemoteLogin = true;	
				}
			} else if (AppParams.getInstance().getIntValue("logintype") == 2) {
				if (sUser.equalsIgnoreCase(AppParams.getInstance().getStringValue("adminnumericpwd"))) {
					App.getInstance().setAdminUserLogged(true);
				} else {
					sPwd = sUser;							// User and password are the same in Mobile Phone mode
					isRemoteLogin = true;	
				}
			} 
			
			// An admin login replaces the stored server credentials with "--" and opens the form
			// without any server sign-in.
			if (App.getInstance().isAdminUserLogged()) {
				AppParams.getInstance().setValue("serveruser", "--");
				AppParams.getInstance().setValue("serverpwd", "--");
				startDataCollectionForm();
			} else if (isRemoteLogin) { 
				
				// Check if exist data for last logged user
				// For example, IF the user logged is not the same as last logged user
				String lastLoggedUser = AppParams.getInstance().getStringValue("serverlluser");
				// An empty last-user value, as on the very first login, never counts as a change;
				// otherwise the user changed only if the names differ ignoring case.
				boolean userChanged = false;
				if (!lastLoggedUser.equals("") && !lastLoggedUser.equalsIgnoreCase(sUser)) {
					// last logged user changed
					userChanged = true;
				} 
				boolean syncLastAccountDataRequired = false;
				// When the user changed and AnswersGroups records remain, the old account's data
				// is synced first and the new credentials are neither stored nor sent in this
				// pass.
				if (userChanged && existOldAccountDataToSync()) {
					// Sync of data for old account is required
					syncLastAccountDataRequired = true;
				}
				
				
				if (syncLastAccountDataRequired) { 
					// Exist data of pervious logged user to sync
					try {
					  	AppSyncProcess aSP = AppSyncProcess.getInstance();
					  	// Start sync
						if (aSP.startSync(this)) {
							// Show Sync Activity
							showSyncForm();
						}
					} catch (Exception E) {
						// A failure while starting the sync is logged and shown as a login error,
						// both in the message area and through showMessage.
						Log.printException(this, E);
						showInfoMessage(getString(R.string.msgLoginError), true);
					}			
					
				} else {
					
					// Set server user and pwd in orderd to allow the sign in process
					AppParams.getInstance().setValue("serveruser", sUser);
					AppParams.getInstance().setValue("serverpwd", sPwd);
					
					// The Handler is built here on the UI thread, so handleMessage and its
					// startSync call run there even when the message is posted from the sync
					// thread.
					Handler startSyncHandler = new Handler() {
						
						@Override
						public void handleMessage(Message message) {
							// Sign in with new account successfull, sync data for the new account
							AppSyncProcess aSP = AppSyncProcess.getInstance();
							if (aSP.startSync(FrmLogin.this)) {
								// Show Sync Activity
								showSyncForm();
							}
							
						}
					};
					
					// Perform login and data collection
					AppSyncProcess asp = AppSyncProcess.getInstance();
					// The callbacks run on the sync thread, which is why every UI change inside
					// them goes through runOnUiThread or the handler.
					asp.startLogin(this, new SyncProcessListener() {

						@Override
						public void onSyncProcessStartSync() {
							showInfoMessage(getString(R.string.msgSyncStart), false);
							
						}

						@Override
						public void onSyncProcessEndSync(boolean done) {
							
						}

						@Override
						public void onSyncProcessEndLogin(boolean logged) {
							// Read before the value is overwritten so that the new user can be
							// compared with the previous one.
							String sLastLoggedUser = AppParams.getInstance().getStringValue("serverlluser");
							// The user is read from the field again at callback time rather than
							// taken from the outer variable.
							String sUser = txtUser.getText().toString();
							if (logged) {
								// Save last logged user
								AppParams.getInstance().setValue("serverlluser", sUser);
								// Show Home Activity (this listener runs on the sync thread)
								runOnUiThread(new Runnable() { public void run() { startDataCollectionForm(); } });
								
								// A new sync starts 500 ms later only if the user differs from the
								// last one ignoring case, e.g. on a first login (empty last user)
								// or an account switch; the same user logging in again only opens
								// the form.
								if (!sUser.equalsIgnoreCase(sLastLoggedUser)) {
									// Start new sync of data
									startSyncHandler.sendEmptyMessageDelayed(0, 500L); 
								}
 								
							} else {
								showInfoMessage(getString(R.string.msgLoginError), true);
							}						
						}

						@Override
						public void onSyncProcessEndRegister(boolean registered) {
							
						}

						@Override
						public void onSyncProcessShowMessage(String msg) {
							showInfoMessage(msg, false);
						}
					});

				}
			}
		}
	}
	
	
	/**
	 * Any stored AnswersGroups record counts as data of the previous account still waiting to
	 * sync.
	 */
	private boolean existOldAccountDataToSync() {
		// Check if exist AnswersGroups records 
				
		int nRec = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount();
		
		return (nRec > 0);
	}
	
	/**
	 * Posts to the UI thread so sync callbacks can call it; with showToast the text also goes to
	 * showMessage.
	 */
	private void showInfoMessage(final String s, final boolean showToast) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				txtMessage.setText(s);
				if (showToast) {
					showMessage(s);
				}	
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed and turned into the exit confirmation instead of closing the screen
	    // directly.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	exitActionPerformed();
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		
		// Both known ids finish the activity; any other id is ignored.
		switch (id) {
		case DIALOG_CONFIRM_EXIT:
			finish();
			break;

		case DIALOG_NOT_INIT:
			finish();
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Registered only on the activation dialog; trim makes a URL of only spaces count as missing,
	 * so the screen closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		String syncUrl = AppParams.getInstance().getStringValue("serverurl");
		if (syncUrl.trim().isEmpty()) {
			finish();
		}
	}
}
