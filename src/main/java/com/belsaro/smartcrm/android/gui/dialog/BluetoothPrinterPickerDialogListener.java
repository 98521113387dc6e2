/*
 * Receives the picked printer's "name [address]" tag, or an empty string.
 */
package com.belsaro.smartcrm.android.gui.dialog;

public interface BluetoothPrinterPickerDialogListener 
{
	public void onPrinterSelect(String sBTPrinter);
}
