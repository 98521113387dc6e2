// Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws on top of its background and
// hands taps to. The defaults draw nothing and consume nothing.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at point p; return true to consume it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** Draws the drawable with its bounds' origin at view pixel (x, y). Shadows are not drawn. */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow || drawable == null) {
			return;
		}
		int save = canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restoreToCount(save);
	}
}
