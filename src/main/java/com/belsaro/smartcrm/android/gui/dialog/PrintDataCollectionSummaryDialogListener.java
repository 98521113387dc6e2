/*
 * Notified when the user closes the summary dialog with OK.
 */
package com.belsaro.smartcrm.android.gui.dialog;

public interface PrintDataCollectionSummaryDialogListener 
{
	public void onBtnOkClick();
}
