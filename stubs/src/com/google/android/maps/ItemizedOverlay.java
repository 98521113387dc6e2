// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: a list of OverlayItems drawn as one marker each,
// with taps on a marker reported through onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** Half the side of the square accepted as a hit when the marker has no size. */
	private static final int EMPTY_MARKER_HIT_RADIUS = 24;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	/** The marker's bounds are used as they are, relative to each item's point (see boundCenterBottom). */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Builds item i; called by populate() for 0 <= i < size(). */
	protected abstract Item createItem(int i);

	public abstract int size();

	/** Re-reads all items through size() and createItem(); call after every change to them. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/** Item as read by the last populate(). */
	public Item getItem(int position) {
		return items.get(position);
	}

	/** Called when the marker of item index is tapped; return true if the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Finds the topmost marker under the tap and reports it through onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), at);
			if (hits(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private boolean hits(int dx, int dy) {
		Rect bounds = defaultMarker != null ? defaultMarker.getBounds() : new Rect();
		if (bounds.isEmpty()) {
			return Math.abs(dx) <= EMPTY_MARKER_HIT_RADIUS && Math.abs(dy) <= EMPTY_MARKER_HIT_RADIUS;
		}
		return bounds.contains(dx, dy);
	}

	/** Draws the default marker at each item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point at = new Point();
		for (Item item : items) {
			if (item != null && item.getPoint() != null) {
				projection.toPixels(item.getPoint(), at);
				drawAt(canvas, defaultMarker, at.x, at.y, false);
			}
		}
	}

	/** Sets the bounds so the bottom centre of the drawable sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = Math.max(0, balloon.getIntrinsicWidth());
		int h = Math.max(0, balloon.getIntrinsicHeight());
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}
}
