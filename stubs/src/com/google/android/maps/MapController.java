// Stand-in for the Google Maps v1 add-on's MapController: moves a MapView's centre and sets its zoom, without animation.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point at once. Safe from any thread: the view is redrawn through postInvalidate. */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.moveTo(point);
		}
	}

	/** Clamps to the supported levels and returns the zoom now in effect. */
	public int setZoom(int zoomLevel) {
		return mapView.zoomTo(zoomLevel);
	}
}
