/*
 * Callback receiving a view and its new left, top, right and bottom bounds.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

import android.view.View;

public interface OnLayoutListener {
	public void onLayoutChanged(View v, int left, int top, int right, int bottom);
}
