package com.belsaro.android.lib.gui.widget.calendar;

/**
 * A colour offered for events: name is the label shown to the user, color the ARGB value.
 */
public class ColorListItem {
	public String name = "";
	public int color;
}
