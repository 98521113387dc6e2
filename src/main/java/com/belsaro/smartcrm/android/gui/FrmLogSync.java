/*
 * Shows the sync history held by the AppSyncLog singleton as HTML in a text view, with a menu item
 * that clears it. refreshData rebuilds the text from the log lines on each resume and after
 * clearing, and shows a fixed message when the log has no lines. Both the back key and the home
 * button close the screen.
 */
package com.belsaro.smartcrm.android.gui;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsaro.smartcrm.android.app.AppSyncLog;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

import java.util.Vector;

public class FrmLogSync extends FrmModel {

	private TextView txtLog = null;
	private MenuItem mnuClear = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.frm_logsync);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setSubtitle( Html.fromHtml("<font color='#000000'>" + getString(R.string.barSyncHistoryMenuLabel) + "</font>") );


		
		//
		// Init GUI Components
		//

		txtLog = (TextView)findViewById(R.id.txtLog);
	}

	@Override
	public void onResume()  {
		super.onResume();
		// Rebuilt on each resume so syncs logged while the screen was hidden appear.
		refreshData();
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppVendorCustomization vc = AppVendorCustomization.getInstance();

		mnuClear = menu.add(R.string.clearLogSyncMenu);
		mnuClear.setIcon(vc.getMenuIconImportExport(this));
		mnuClear.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == mnuClear) {
			AppSyncLog lsu = AppSyncLog.getInstance();
			// Clearing empties the shared log, so the refresh that follows shows the no-sync
			// message.
			lsu.clear();
			refreshData();
		}
		else if (item.getItemId() == android.R.id.home) {
			backActionPerformed();
		}
        return true;
	}


	////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////

	private void refreshData() {
		
		txtLog.setText("");

		AppSyncLog lsu = AppSyncLog.getInstance();
		Vector<String> vHtmlLines = lsu.getHtmlLogLines();
		StringBuffer sb = new StringBuffer();
		boolean lineAdded = false;
		int lineCount = vHtmlLines.size();
		// Lines are appended in the log's order, each followed by a newline.
		for ( int i=0; i<lineCount; i++) {
			sb.append( vHtmlLines.get(i) + "\n" );
			lineAdded = true;
		}
		// Check if log info are been added
		if ( !lineAdded ) sb.append( "Nessuna sincronizzazione effettuata dall'ultimo avvio di Mdc." );
		
		// The whole buffer is parsed as HTML in one pass, so markup inside log lines is rendered.
		txtLog.setText( Html.fromHtml(sb.toString()) );

	}
	
	////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////

	private void backActionPerformed() {
		finish();
	}

	/**
	 * Handles the back button press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here and returns true without reaching the superclass; every other key
		// goes to super.
		boolean bRet = true;


		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActionPerformed();
		}
		else
			bRet = super.onKeyDown(keyCode, event);

		return bRet;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
		
	}
	
}
