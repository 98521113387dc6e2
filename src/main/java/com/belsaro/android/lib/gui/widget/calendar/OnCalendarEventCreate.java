/*
 * Callback contract a host implements to feed the calendar widget colours, event types and
 * details, to declare read-only mode, and to be told when events are created, selected or removed,
 * or a detail is requested.
 */
package com.belsaro.android.lib.gui.widget.calendar;

import java.util.ArrayList;

public interface OnCalendarEventCreate {
	public ArrayList<ColorListItem> getCalendarEventColors();
	public ArrayList<ListType> getCalendarEventTypes(int eventType, ListType extraCondition);
	public String getTypeDialogTitle();
	public ArrayList<ListDetail> getCalendarEventDetails(String eventTypeKey);
	public boolean isReadOnly();
	public void eventCreated(CalendarEvent event, boolean calledByRestore);
	public void eventSelected(CalendarEvent event, boolean isNewEvent);
	public void eventRemoved(CalendarEvent event);
	public void requestTabGenDetail(String key,String detailKey);
}
