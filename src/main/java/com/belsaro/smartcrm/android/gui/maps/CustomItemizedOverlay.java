/*
 * Holds its items in a list that ItemizedOverlay reads through size and createItem, with populate
 * called after each add. A tap on an item replaces any shown balloon with a new white TextView of
 * title and snippet on the map. If the item is a CustomOverlayItem with a listener, the item is
 * also passed to that listener.
 */
package com.belsaro.smartcrm.android.gui.maps;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Itemized overlay whose tapped item shows a balloon with its title and snippet on the map and is
 * handed to the item's own listener when it is a CustomOverlayItem.
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private ArrayList<Item> mOverlays = new ArrayList<Item>();
	private MapView mapView;
	private TextView balloonView = null;

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom puts the marker's bottom centre on the item's point.
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
	}

	public void addOverlay(Item overlay) {
		mOverlays.add(overlay);
		// populate makes the base class read the items again; without it a new item is neither
		// drawn nor tappable.
		populate();
	}

	@Override
	protected Item createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Returns the stored item itself, not a new one.
		Item item = createItem(index);
		showBalloon(item);
		if (item instanceof CustomOverlayItem && ((CustomOverlayItem) item).getItemListener() != null) {
			((CustomOverlayItem) item).getItemListener().onTap((CustomOverlayItem) item);
		}
		// true consumes the tap.
		return true;
	}

	private void showBalloon(Item item) {
		// At most one balloon exists; the previous one is removed first.
		hideAllBalloons();
		balloonView = new TextView(mapView.getContext());
		balloonView.setBackgroundColor(Color.WHITE);
		balloonView.setTextColor(Color.BLACK);
		balloonView.setText(item.getTitle() + "\n" + item.getSnippet());
		mapView.addView(balloonView);
	}

	/**
	 * Can also be called from outside, for example to clear the balloon when the map is tapped
	 * elsewhere.
	 */
	public void hideAllBalloons() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
			balloonView = null;
		}
	}
}
