/*
 * Shows a splash screen with vendor-customized images while a background task pauses, reads the
 * optional "externalidq" launch extra and moves the login type from default shared preferences
 * into AppParams. When the task ends, onPostExecute uses the loginType found by doInBackground to
 * open either the data collection form or FrmLogin.
 */
package com.belsaro.smartcrm.android.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.helper.OneAsyncTask;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

public class FrmStartSplash extends FrmModel implements View.OnClickListener {

	private static final String KEY_EXTRA_EXTERNAL_IDQ  = "externalidq";
	
	private ImageView imgSplash = null;
	private ImageView imgLogo = null;
	private TextView txtSplash = null;
	SharedPreferences sharedPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_start_splash);
		
		// Get access to the customizable app component (color, images, menù, etc)
		AppVendorCustomization vc = AppVendorCustomization.getInstance();

		// ActionBar
		getActionBar().setTitle("");

		// Controls
		imgSplash = (ImageView) findViewById(R.id.imgSplash);
		imgLogo   = (ImageView) findViewById(R.id.imgLogo);
		// The logo is made visible only when the splash image is a customized value; otherwise
		// imgLogo keeps the visibility the layout gives it.
		if (vc.getSplashImage(this).isCustomizedValue()) {
			imgLogo.setVisibility(View.VISIBLE);
			imgLogo.setImageBitmap( vc.getLogoImage(this));
		}
		imgSplash.setImageBitmap( vc.getSplashImage(this).getValue() );
				
		txtSplash = (TextView) findViewById(R.id.txtSplashMessage);
		txtSplash.setText( getString(R.string.msgInit) );
		
		// Start Initialization Thread
		AsyncInit aInit = new AsyncInit();
		aInit.execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	
	private class AsyncInit extends OneAsyncTask {
		private int loginType = 0;
		public AsyncInit(){}
		@Override
		protected void onPreExecute() {}
		@Override
		protected void doInBackground() {
			try {
				
				// Wait a second
				Thread.sleep(1000);								
				
				// External parameter
		        Intent intent = getIntent();
		        Bundle paramValue = intent.getExtras();
		        // If the launch carries no extras, paramValue is null and getString throws; the
		        // catch only logs, so no external id is set on that start.
		        try {
		        	App.getInstance().setExternalIdq( NumberUtil.convertStringToInteger(paramValue.getString(KEY_EXTRA_EXTERNAL_IDQ), 0) );
		        } catch (Exception e){
		        	Log.println("External param '" + KEY_EXTRA_EXTERNAL_IDQ + "' not found.");
		        }
				
		        // La gestione del LoginType è cambiata. Questa è la migrazione
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FrmStartSplash.this);
				// A boolean "logintype" left in shared preferences by the settings or activation
				// screens becomes 3 (true) or 0 (false) in AppParams; when the key is absent,
				// AppParams keeps its value.
				if(sharedPrefs.contains("logintype")){
					if(sharedPrefs.getBoolean("logintype", false)==true){
						AppParams.getInstance().setValue("logintype", 3);
					}else{
						AppParams.getInstance().setValue("logintype", 0);
					}
				}
				// Clearing removes every key in the default shared preferences, not only
				// "logintype", so the boolean is consumed once.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.clear();
				editor.commit();
				loginType = AppParams.getInstance().getIntValue("logintype");
				
			} catch (Exception E) {
				Log.printException(this, E);
			}
		}
		
		@Override
		protected void onPostExecute() {
			
			// Data Collector Feature (external parameter 'externalidq')
			if(loginType==3 || App.getInstance().getExternalIdq()>0){
				startDataCollectionForm();
			}else{
				showForm(FrmLogin.class, false, false);				
			}
			
		}

	} // End initialization Thread
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Block all keys, including BACK
		return true;
	}
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {}
	@Override
	public void onNegativeDialogButtonClick(int id) {}

	
} // End Class
