package com.belsaro.smartcrm.android.gui.dialog;

public interface ActivationDialogListener {
	/**
	 * Activation is done properly
	 */
	public void onActivated(boolean activated);
}
