// Stand-in for the Google Maps v1 add-on's Projection: a flat (equirectangular) mapping between view pixels
// and microdegrees around the MapView's centre, at a scale that halves with each zoom level.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final int centerLatE6;
	private final int centerLonE6;
	private final double microDegreesPerPixel;
	private final int halfWidth;
	private final int halfHeight;

	/** Snapshot of the view's centre, zoom and size at the moment getProjection() was called. */
	Projection(GeoPoint center, int zoom, int width, int height) {
		centerLatE6 = center.getLatitudeE6();
		centerLonE6 = center.getLongitudeE6();
		microDegreesPerPixel = microDegreesPerPixel(zoom);
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	/** Zoom 1 shows the whole 360 degrees of longitude in 512 pixels; each further level doubles the detail. */
	static double microDegreesPerPixel(int zoom) {
		return 360e6 / (256.0 * Math.pow(2, zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		double lat = centerLatE6 - (y - halfHeight) * microDegreesPerPixel;
		double lon = centerLonE6 + (x - halfWidth) * microDegreesPerPixel;
		return new GeoPoint(clampLatitude(lat), wrapLongitude(lon));
	}

	/** Fills out (or a new Point when out is null) with the view pixel of the given point. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double dLon = in.getLongitudeE6() - centerLonE6;
		// Take the short way round the date line.
		if (dLon > 180e6) {
			dLon -= 360e6;
		} else if (dLon < -180e6) {
			dLon += 360e6;
		}
		out.x = halfWidth + (int) Math.round(dLon / microDegreesPerPixel);
		out.y = halfHeight - (int) Math.round((in.getLatitudeE6() - centerLatE6) / microDegreesPerPixel);
		return out;
	}

	static int clampLatitude(double latE6) {
		return (int) Math.round(Math.max(-90e6, Math.min(90e6, latE6)));
	}

	static int wrapLongitude(double lonE6) {
		while (lonE6 > 180e6) {
			lonE6 -= 360e6;
		}
		while (lonE6 < -180e6) {
			lonE6 += 360e6;
		}
		return (int) Math.round(lonE6);
	}
}
