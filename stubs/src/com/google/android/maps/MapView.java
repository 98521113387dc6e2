// Stand-in for the Google Maps v1 add-on's MapView: a plain map view, not a renderer. It keeps a centre and a
// zoom, draws its overlays on a plain background and hands taps to its overlays.
// Works with any Context (no MapActivity or API key check). Child views added to it sit at its top-left corner.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private static final int MAP_BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);
	private static final int SATELLITE_BACKGROUND = Color.rgb(0x3A, 0x4A, 0x3A);

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	// Written by MapController, possibly from a worker thread.
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoom = MIN_ZOOM;

	private boolean satellite = false;

	public MapView(Context context, String apiKey) {
		this(context, (AttributeSet) null);
	}

	/** Used when the view is inflated from a layout. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	/** The live list the map draws and hands taps to, bottom overlay first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(center, zoom, getWidth(), getHeight());
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	/** Accepted and ignored: this view shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void moveTo(GeoPoint point) {
		center = new GeoPoint(Projection.clampLatitude(point.getLatitudeE6()), Projection.wrapLongitude(point.getLongitudeE6()));
		postInvalidate();
	}

	int zoomTo(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		postInvalidate();
		return zoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : MAP_BACKGROUND);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A press released is a tap, offered to the overlays (topmost first) as a GeoPoint. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || !isClickable()) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			dispatchTap(getProjection().fromPixels(Math.round(ev.getX()), Math.round(ev.getY())));
		}
		return true;
	}

	private boolean dispatchTap(GeoPoint p) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				return true;
			}
		}
		return false;
	}
}
