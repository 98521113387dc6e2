/*
 * Lets a caller obtain the Bitmap held by the implementing object.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

import android.graphics.Bitmap;

interface IBitmapDrawable
{
	public Bitmap getBitmap();
}
