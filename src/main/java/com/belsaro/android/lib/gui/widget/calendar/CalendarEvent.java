package com.belsaro.android.lib.gui.widget.calendar;

import android.graphics.Color;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * An appointment shown by the calendar. Besides times, colour and note it holds a fixed number of
 * detail slots: slot i pairs a ListType with the ListDetail chosen for it. Unused slots hold an
 * empty type and an empty detail, so getType and getDetail never return null.
 */
public class CalendarEvent {

	private static final Comparator<CalendarEvent> COMPARATOR = new Comparator<CalendarEvent>() {
		/**
		 * Earlier start first, then earlier end, then key, so the order is stable for equal times.
		 */
		@Override
		public int compare(CalendarEvent a, CalendarEvent b) {
			int c = compareDates(a.startTime, b.startTime);
			if (c == 0)
				c = compareDates(a.endTime, b.endTime);
			if (c == 0)
				c = (a.key == null ? "" : a.key).compareTo(b.key == null ? "" : b.key);
			return c;
		}

		private int compareDates(Date a, Date b) {
			long la = (a == null ? 0 : a.getTime());
			long lb = (b == null ? 0 : b.getTime());
			return (la < lb ? -1 : (la == lb ? 0 : 1));
		}
	};

	public String key = "";
	public String note = "";
	public Date startTime;
	public Date endTime;
	public int color = Color.GRAY;
	public boolean reported = false;

	/** Slot i of types goes with slot i of details. */
	private final ArrayList<ListType> types = new ArrayList<ListType>();
	private final ArrayList<ListDetail> details = new ArrayList<ListDetail>();

	private CalendarEvent() {
	}

	/**
	 * Returns an event with nDetails empty slots, starting and ending now.
	 */
	public static CalendarEvent newInstance(int nDetails) {
		CalendarEvent e = new CalendarEvent();
		Date now = new Date();
		e.startTime = now;
		e.endTime = new Date(now.getTime());
		for (int i = 0; i < nDetails; i++) {
			e.types.add(new ListType());
			e.details.add(new ListDetail());
		}
		return e;
	}

	/**
	 * Orders events by start time, then end time, then key.
	 */
	public static Comparator<CalendarEvent> getComparator() {
		return COMPARATOR;
	}

	public int getNDetails() {
		return types.size();
	}

	/**
	 * Fills slot i.
	 */
	public void setDetail(int i, ListType type, ListDetail detail) {
		types.set(i, type);
		details.set(i, detail);
	}

	public ListType getType(int i) {
		return types.get(i);
	}

	/**
	 * A copy of the slot types, in slot order.
	 */
	public ArrayList<ListType> getTypeList() {
		return new ArrayList<ListType>(types);
	}

	/**
	 * The detail paired with type. The slot holding that very object is looked up first, then the
	 * first slot with the same key, since two empty slots share the blank key. An unknown type
	 * gives an empty detail.
	 */
	public ListDetail getDetail(ListType type) {
		if (type == null)
			return new ListDetail();
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i) == type)
				return details.get(i);
		}
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).getKey().equals(type.getKey()))
				return details.get(i);
		}
		return new ListDetail();
	}

	/**
	 * Julian day of the start in the default time zone, the numbering CalendarController uses.
	 */
	public int getStartDay() {
		return julianDay(startTime == null ? 0 : startTime.getTime());
	}

	/**
	 * Julian day of the end in the default time zone. The end is exclusive: an event ending at
	 * midnight ends on the day before, so 23:00 to 00:00 covers one day only.
	 */
	public int getEndDay() {
		long start = (startTime == null ? 0 : startTime.getTime());
		long end = (endTime == null ? start : endTime.getTime());
		if (end > start)
			end--;
		return julianDay(Math.max(start, end));
	}

	private static int julianDay(long millis) {
		return Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000);
	}
}
