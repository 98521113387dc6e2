/*
 * Builds and shows an about dialog with the app version and vendor logo; its reactivate link
 * closes the dialog and opens an ActivationDialog on the same form.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

public class AboutDialog {
	private FrmModel frmModel = null;
	private LayoutInflater inflater = null;
	private Dialog dialog = null;
	/**
	 * Constructor
	 */
	public AboutDialog(FrmModel frmModel){
		this.frmModel = frmModel;
		inflater = (LayoutInflater) frmModel.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	} // End Constructor
	
	
	/**
	 * Show the Dialog
	 */
	public void show(){
		
		// Layout
		View mainView = inflater.inflate(R.layout.dialog_about, null);
		
		// Version Name (inflate app info)
		TextView txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		txtVer.setText("Ver. " + App.getInstance().getVersionStr());
		
		// Reactivate Link
		TextView txtLinkReactivate = (TextView) mainView.findViewById(R.id.txtLinkReactivate);
		
		// Show Logo
		try {
			// Logo
			AppVendorCustomization vc = AppVendorCustomization.getInstance();
			// Any failure while loading the logo is swallowed, so the dialog still shows without
			// it.
			ImageView img = (ImageView) mainView.findViewById(R.id.imageLogo);
			img.setImageBitmap(vc.getLogoImage(frmModel));
		} catch (Exception e){}
		
		
		// Show Dialog
		AlertDialog.Builder builder;
		try {	
			builder = new AlertDialog.Builder(frmModel);
			builder.setTitle(frmModel.getString(R.string.appName));
			builder.setView(mainView);
	
			builder.setCancelable(true);			
			builder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			// dialog is set only when show succeeds; if building fails it stays null and the
			// reactivate link does nothing.
			dialog = builder.show();
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
		
		// Reactivate Link
		txtLinkReactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) {
					
					// Dismissing first means the activation dialog replaces the about dialog
					// instead of opening on top of it.
					dialog.dismiss();
					ActivationDialog ad = new ActivationDialog(frmModel);
					ad.show();
					
				}
			}
		});
		
	}
	

} // End Class
