package com.belsaro.smartcrm.android.gui.maps;

/**
 * Callback for a tap on one CustomOverlayItem, registered per item through setItemListener.
 */
public interface OnCustomOverlayItemListener {

	/**
	 * Called when item is tapped
	 * @param item
	 */
	public void onTap(CustomOverlayItem item);
}
