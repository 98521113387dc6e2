/*
 * Lookup screen that only sets the frm_lookup layout and closes when the back key is pressed; menu
 * selections are consumed without action, and both dialog callbacks do nothing.
 */
package com.belsaro.smartcrm.android.gui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.belsaro.smartcrm.android.gui.model.FrmModel;

public class FrmLookup extends FrmModel {

	public static final int REQUEST_CODE_GET_LOOKUP_VALUE = 765839;
	public static final String KEY_EXTRA_PREV_VALUES = "prevvalue";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Uses FrmModel's two-argument onCreate with the value 60, whose meaning is set in that
		// class.
		super.onCreate(savedInstanceState, 60);
		
		// Set view
		setContentView(R.layout.frm_lookup);
		
		
		
	}	
	
	
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		
	}
	
	
	
	
	/**
	 * Options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Marks every menu selection as handled without doing anything.
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    // Back finishes the screen at once, with no confirmation; every other key goes to the
	    // superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			ret = true;
		} else {
			ret = (super.onKeyDown(keyCode, event));
		}	
	    
	    return ret;
	}
	
	
	/*
	 * Private methods
	 */
	
	private void back() {
		finish();

	}


	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		// Nothing to do
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
		// Nothing to do
	}

}
