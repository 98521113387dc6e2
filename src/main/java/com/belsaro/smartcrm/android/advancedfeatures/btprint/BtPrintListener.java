/*
 * Callbacks from BtPrint: start, end with a success flag, and three kinds of failure.
 */
package com.belsaro.smartcrm.android.advancedfeatures.btprint;

public interface BtPrintListener {

    public void onStartBtPrint();
    public void onEndBtPrint(boolean success);

    public void onErrorBtIsOff();
    public void onErrorBtUnsupported();
    public void onErrorBtPrinterNotFound(String printerName);

}
