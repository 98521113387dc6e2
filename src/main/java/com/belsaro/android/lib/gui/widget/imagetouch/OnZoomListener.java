/*
 * Callback receiving a view together with its new zoom factor.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

import android.view.View;

public interface OnZoomListener {
	public void onZoomChanged(View v, float zoom);
}
