/*
 * A map overlay item that carries, besides the point, title and snippet handed to OverlayItem, an
 * image URL and an arbitrary tag fixed at construction, plus a tap listener that can be replaced
 * later.
 */
package com.belsaro.smartcrm.android.gui.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {

	private String mImageURL = "";
	private Object mTag = null;  
	/**
	 * Stays null until setItemListener is called.
	 */
	private OnCustomOverlayItemListener mItemListener = null;
	

	public CustomOverlayItem(GeoPoint point, String title, String snippet, String mImageURL, Object mTag) {
		super(point, title, snippet);
		this.mImageURL = mImageURL;
		this.mTag = mTag;
	}

	
	public void setItemListener(OnCustomOverlayItemListener mItemListener) {
		this.mItemListener = mItemListener;
	}

	public OnCustomOverlayItemListener getItemListener() {
		return mItemListener;
	}
	
	public String getImageURL() {
		return mImageURL;
	}

	public Object getTag() {
		return mTag;
	}

}
