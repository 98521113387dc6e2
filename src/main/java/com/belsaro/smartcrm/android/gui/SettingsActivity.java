/*
 * Lets the user edit the preferences from the XML resource, mirroring the AppParams login type
 * (int 3 or 0) into a "logintype" boolean in default shared preferences so the screen can show it.
 * Confirm copies the boolean back to AppParams, while Cancel and BACK rewrite it from AppParams
 * and drop the edit. Clicking the "newactivation" preference sets that flag and closes with
 * RESULT_OK.
 */
package com.belsaro.smartcrm.android.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.belsaro.smartcrm.android.app.AppParams;

public class SettingsActivity extends PreferenceActivity implements View.OnClickListener,Preference.OnPreferenceClickListener  {
	
	public static final String SETTING_NUOVA_ATTIVAZIONE = "newactivation";
	
	Button btnConfirm, btnCancel;
	SharedPreferences sharedPrefs;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getActionBar().setTitle(Html.fromHtml("<font color='#F80000'>Smart CRM</font>"));
		getActionBar().setSubtitle("Impostazioni");
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		// This runs before addPreferencesFromResource so the screen shows the stored value: 3
		// becomes true, any other int false.
		if(AppParams.getInstance().getIntValue("logintype")==3){
			editor.putBoolean("logintype", true);
		}else{
			editor.putBoolean("logintype", false);
		}
		editor.commit();
		
    	addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.frm_settings);
        
        btnConfirm = (Button) findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        
		// Each top-level preference must be a PreferenceCategory or the cast fails; only the
		// preferences inside the categories get the click listener.
		for(int x=0;x<getPreferenceScreen().getPreferenceCount();x++){
			PreferenceCategory lol;
			lol = (PreferenceCategory) getPreferenceScreen().getPreference(x);
			for(int y=0; y<lol.getPreferenceCount(); y++){
				Preference pref = lol.getPreference(y);
				pref.setOnPreferenceClickListener(this);
			}
		}
    }
    
    @Override
	public void onClick(View view) {
		if(view==btnConfirm){
			if(sharedPrefs!=null){
				boolean remember = sharedPrefs.getBoolean("logintype", false);
				// Checked maps to 3 and unchecked to 0.
				AppParams.getInstance().setValue("logintype", remember?3:0);
			}
		}else{
			// Cancel puts back the stored login type, which the splash reads from here at the next start
			sharedPrefs.edit().putBoolean("logintype", AppParams.getInstance().getIntValue("logintype")==3).commit();
		}
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);        
		finish();
	}
    
    @Override
    public void onBackPressed() {
		// Restoring matters because FrmStartSplash moves whatever boolean is left here into
		// AppParams on the next start.
		sharedPrefs.edit().putBoolean("logintype", AppParams.getInstance().getIntValue("logintype")==3).commit();
    	Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);        
		finish();
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the "newactivation" key sets the flag and finishes; any other click resets it to
		// false and keeps the screen open.
		if(preference.getKey().equals(SETTING_NUOVA_ATTIVAZIONE)){
			SharedPreferences.Editor editor = sharedPrefs.edit();			
			editor.putBoolean(SETTING_NUOVA_ATTIVAZIONE, true);			
			editor.commit();
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);        
			finish();
		}else{
			SharedPreferences.Editor editor = sharedPrefs.edit();			
			editor.putBoolean(SETTING_NUOVA_ATTIVAZIONE, false);			
			editor.commit();
		}
		return true;
	}
}
