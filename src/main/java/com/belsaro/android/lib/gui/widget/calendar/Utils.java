package com.belsaro.android.lib.gui.widget.calendar;

import android.content.Context;

import java.util.TimeZone;

/**
 * Small helpers shared by the calendar classes.
 */
public class Utils {

	/**
	 * The time zone id the calendar works in: always the device's own zone, which is known at
	 * once, so callback is never run later and the returned id is final.
	 */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}

	/**
	 * The calendar has no week view, so a week never becomes the detail view.
	 */
	public static boolean getAllowWeekForDetailView() {
		return false;
	}

	/**
	 * The colour an event is drawn and stored with: the chosen colour made fully opaque. Applying
	 * it again changes nothing, so an edited event keeps its colour.
	 */
	public static int getDisplayColorFromColor(int color) {
		return color | 0xFF000000;
	}
}
