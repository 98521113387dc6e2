package com.belsaro.android.lib.gui.widget.calendar;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/***************************************************************************************&
 * If you want to register for a particular event, the steps are:
 * 1. Implement EventHandler
 * 2. Create an object containing information about your event. Look at
 *   the EventType enum to see possible actions. Events can be initialized
 *   lazily, so the only field that must be set initially is the eventType
 *   field. (See EventInfo)
 *   A) Register like this:
         mController = CalendarController.getInstance(this);
         mController.registerEventHandler(R.layout.your_layout_id, this);
 *   B) Register like this:
         mController = CalendarController.getInstance(this);
         mController.registerFirstEventHandler(R.layout.your_layout_id, this);
 *      Note: For option B, each layout should have only one EventHandler.
 * 3. To actually send a message, first make sure you have the eventType set,
 *    then call CalendarController.sendEvent(). Only set the fields you need
 *    for the particular event, everything else can be null. Grab a reference
 *    to the CalendarController like this:
         CalendarController.getInstance(this);
 *
 */

public class CalendarController {
	
	public static final String EVENT_EDIT_ON_LAUNCH = "editMode";

	/**
	 * These are the base class that handled selected calendar events.
	 * Use these to set the {@link EventInfo}
	 */
	public interface EventType {
		/**
		 * These are single bits, so handlers and filters can OR several types into one mask.
		 */
		public static final long CREATE_EVENT                = 1L << 0;
		public static final long VIEW_EVENT                  = 1L << 1;
		public static final long VIEW_EVENT_DETAILS          = 1L << 2;
		public static final long EDIT_EVENT                  = 1L << 3;
		public static final long DELETE_EVENT                = 1L << 4;
		public static final long GO_TO                       = 1L << 5;
		public static final long LAUNCH_SETTINGS             = 1L << 6;
		public static final long EVENTS_CHANGED              = 1L << 7;
		public static final long SEARCH                      = 1L << 8;
		public static final long USER_HOME                   = 1L << 9;
		public static final long UPDATE_TITLE                = 1L << 10;
		public static final long LAUNCH_SELECT_VISIBLE_CALENDARS = 1L << 11;
	}

	/**
	 * View types used by {@link EventInfo#viewType}.
	 */
	public interface ViewType {
		public static final int DETAIL = -1;
		public static final int CURRENT = 0;
		public static final int AGENDA = 1;
		public static final int DAY = 2;
		public static final int WEEK = 3;
		public static final int MONTH = 4;
		public static final int EDIT = 5;
	}

	public static final long EXTRA_GOTO_DATE             = 1L << 0;
	public static final long EXTRA_GOTO_TIME             = 1L << 1;
	/**
	 * TODAY is bit 3 and BACK_TO_PREVIOUS is bit 2, so all extras are distinct bits that can be
	 * combined.
	 */
	public static final long EXTRA_GOTO_TODAY            = 1L << 3;
	public static final long EXTRA_GOTO_BACK_TO_PREVIOUS = 1L << 2;
	public static final long EXTRA_CREATE_ALL_DAY        = 1L << 4;

	public static final int MIN_CALENDAR_YEAR = 1970;
	public static final int MAX_CALENDAR_YEAR = 2036;
	public static final int MIN_CALENDAR_WEEK = 0;
	public static final int MAX_CALENDAR_WEEK = 3497;

	private static final boolean DEBUG = false;

	private static final String TAG = "CalendarController";

	private static WeakHashMap<Context, CalendarController> instances =
		new WeakHashMap<Context, CalendarController>();
	
	private HashMap<String, CalendarEvent> events = null; 
	private OnCalendarEventCreate calEventListener = null;
	private ArrayList<ListType> types = new ArrayList<ListType>();
	private ArrayList<ListDetail> details = new ArrayList<ListDetail>();

	private final Context mContext;

	/**
	 * This is insertion-ordered, so handlers run in registration order. Registering an existing
	 * key again replaces the handler but keeps its place.
	 */
	private final LinkedHashMap<Integer, EventHandler> eventHandlers =
		new LinkedHashMap<Integer, EventHandler>(5);
	private final LinkedList<Integer> mToBeRemovedEventHandlers =
		new LinkedList<Integer>();
	private final LinkedHashMap<Integer, EventHandler> mToBeAddedEventHandlers =
		new LinkedHashMap<Integer, EventHandler>();
	/**
	 * This counts nested sendEvent calls made from inside handleEvent. Handler adds and removes
	 * stay queued until the outermost dispatch ends.
	 */
	private volatile int mDispatchInProgressCounter = 0;
	/**
	 * Keys are responders and values are masks of event types to drop when that object is the
	 * sender.
	 */
	private final WeakHashMap<Object, Long> filters = new WeakHashMap<Object, Long>(1);

	private int mViewType = -1;
	private int mDetailViewType = -1;
	private int mPreviousViewType = -1;
	private long mEventId = -1;

	private final Time mTime = new Time();
	private long mDateFlags = 0;

	private Pair<Integer, EventHandler> mFirstEventHandler;
	private Pair<Integer, EventHandler> mToBeAddedFirstEventHandler;

	private final Runnable mUpdateTimezone = new Runnable() {
		@Override
		public void run() {
			mTime.switchTimezone(Utils.getTimeZone(mContext, this));
		}
	};
	
	public CalendarEvent selectedEvent = null;
	private String selectedEventAnswerKey = null; 

	public static class EventInfo {
		public long eventType;
		public long id;
		public long extraLong;
		public ComponentName componentName;
		public Date selectedTime;
		public Date startTime;
		public Date endTime;
		public int viewType;
		public int x;
		public int y;
		public String query;

		/**
		 * In extraLong the low byte holds attendee-status bits and bit 8 holds the all-day flag.
		 * For example, 0x102 means all-day with the accepted bit (1<<1) set.
		 */
		private static final long ALL_DAY_MASK = 0x100;
		private static final long ATTENTEE_STATUS_MASK = 0xFF;
		private static final int ATTENDEE_STATUS_NONE_MASK = 1<<0;
		private static final int ATTENDEE_STATUS_ACCEPTED_MASK = 1<<1;
		private static final int ATTENDEE_STATUS_DECLINED_MASK = 1<<2;
		private static final int ATTENDEE_STATUS_TENTATIVE_MASK = 1<<3;

		/**
		 * Returns true if this event is all-day
		 * @return
		 */
		public boolean isAllDay() {
			// Only an eventType of exactly VIEW_EVENT is accepted. A combined mask logs and
			// returns false.
			if (eventType != EventType.VIEW_EVENT) {
				Log.wtf(TAG, "illegal call to isAllDay , " +
						"wrong event type " + eventType);
				return false;
			}
			return ((extraLong & ALL_DAY_MASK) != 0);
		}

	}

	// This allows dialogs/popups that cover the screen to ignore broadcasted
	// events that would otherwise change the selected day or view.
	public void filterBroadcasts(Object responder, long eventTypeMask) {
		// A later call for the same responder replaces its mask. A mask of 0 filters nothing.
		filters.put(responder, eventTypeMask);
	}

	private CalendarController(Context context) {
		mContext = context;
		mUpdateTimezone.run();
		mTime.setToNow();
		events = new HashMap<String, CalendarEvent>();
	}
	
	/**
	 * Creates or gets cached object for this context.  Users must call
	 * removeInstance(context) when done with the controller object.
	 */
	public static CalendarController getInstance(Context context) {
		synchronized (instances) {
			CalendarController controller = instances.get(context);
			if (controller == null) {
				controller = new CalendarController(context);
				instances.put(context, controller);
			}
			return controller;
		}
	}	
	

	/**
	 * Although this is an instance method, it empties the static map for every context.
	 */
	public void clear(){
	   instances.clear();
	}
	
	public static void removeInstance(Context context) {
		instances.remove(context);
	}

	/**
	 * Helper for sending New/View/Edit/Delete events
	 *
	 * @param sender
	 * @param eventType
	 * @param eventId
	 * @param startMillis
	 * @param endMillis
	 * @param x
	 * @param y
	 * @param extraLong
	 * @param selectedMillis selected time, or -1 to use startMillis
	 */
	public void sendEventRelatedEventWithExtra(Object sender, long eventType,
			long eventId, long startMillis, long endMillis, int x, int y, long extraLong, long selectedMillis) {

		EventInfo info = new EventInfo();
		info.eventType = eventType;
		// Every event from this helper keeps the current view, since the int default 0 is also
		// CURRENT.
		if (eventType == EventType.EDIT_EVENT || eventType == EventType.VIEW_EVENT_DETAILS) {
			info.viewType = ViewType.CURRENT;
		}
		info.id = eventId;
		info.startTime = new Date();
		info.startTime.setTime(startMillis);
		if (selectedMillis != -1) {
			info.selectedTime = new Date();
			info.selectedTime.setTime(selectedMillis);
		} else {
			// With -1, selectedTime and startTime are the same Date object, so the setTime calls
			// in sendEvent change both.
			info.selectedTime = info.startTime;
		}

		info.endTime = new Date();
		info.endTime.setTime(endMillis);
		info.x = x;
		info.y = y;
		info.extraLong = extraLong;
		sendEvent(sender, info);
	}


	/**
	 * Helper for sending New/View/Edit/Delete events
	 *
	 * @param sender
	 * @param eventType
	 * @param startTime
	 * @param endTime
	 * @param eventId
	 * @param viewType
	 */
	public EventInfo sendEvent(Object sender, long eventType, Time startTime,
			Time endTime, long eventId, int viewType) {
		return sendEvent(sender, eventType, startTime, endTime, startTime,
				eventId, viewType, EXTRA_GOTO_TIME , null, null);
	}

	/**
	 * Use only when there is extra information like "select the Hvga tab" or
	 * "search this query" in the EventInfo. Leaf nodes for example would not
	 * set this.
	 */
	public EventInfo sendEvent(Object sender, long eventType, Time startTime,
			Time endTime, long eventId, int viewType, long extras,
			String query, ComponentName componentName) {
		return sendEvent(sender, eventType, startTime, endTime,
				startTime, eventId, viewType, extras, query, componentName);
	}


	/**
	 * Refreshes the view at the current time.
	 */
	public void refresh() {
		Date date = new Date();
		Time t = new Time();
		t.set(date.getTime());
		refresh(t);
	}
	
	public void refresh(Time t){
		Time startTime = new Time();
		// mTime ends at t, because handlers see the unset Time first and t second.
		sendEvent(this, EventType.GO_TO, startTime, startTime, -1, ViewType.CURRENT, EXTRA_GOTO_DATE, null, null);
		// ... and send user back to specified time afterwards
		sendEvent(this, EventType.GO_TO, t, t, -1, ViewType.CURRENT, EXTRA_GOTO_DATE, null, null);
	}

	/**
	 * The the insanely long version with all the options.... At least this
	 * forces us to be explicit
	 */
	public EventInfo sendEvent(Object sender, long eventType,
			Time startTime, Time endTime, Time selectedTime,
			long id, int viewType, long extras,
			String query, ComponentName componentName) {

		EventInfo info = new EventInfo();
		info.eventType = eventType;
		info.startTime = new Date();	
		info.startTime.setTime(startTime.toMillis(true));
		info.selectedTime = new Date();	
		info.selectedTime.setTime(selectedTime.toMillis(true));
		info.endTime = new Date();	
		info.endTime.setTime(endTime.toMillis(true));
		info.id = id;
		info.viewType = viewType;
		info.query = query;
		info.componentName = componentName;
		info.extraLong = extras;
		return sendEvent(sender, info);
	}

	public EventInfo sendEvent(Object sender, EventInfo event) {
		// Filter the broadcast for senders that asked to ignore these event types.
		Long filtered = filters.get(sender);
		if (filtered != null) {
			// Any shared bit filters the event. Callers then get null from every sendEvent
			// overload.
			if ((filtered & event.eventType) != 0) {
				event = null;
				return event;
			}
		}

		// Each branch rewrites event.viewType and the stored state. DETAIL resolves to the last
		// AGENDA or DAY view (WEEK too if allowed), or -1 before one was sent. CURRENT resolves to
		// the current view. EDIT changes neither. For example, after DAY then MONTH, a DETAIL
		// event resolves to DAY.
		mPreviousViewType = mViewType;
		if (event.viewType == ViewType.DETAIL) {
			event.viewType = mDetailViewType;
			mViewType = mDetailViewType;
		} else if (event.viewType == ViewType.CURRENT) {
			event.viewType = mViewType;
		} else if (event.viewType != ViewType.EDIT) {
			// Set mViewType and mDetailViewType to the latest view type
			// modulo the "EDIT" type if applicable.
			mViewType = event.viewType;
			if (event.viewType == ViewType.AGENDA
					|| event.viewType == ViewType.DAY) {
				mDetailViewType = mViewType;
			}
			else if (Utils.getAllowWeekForDetailView()
					&& event.viewType == ViewType.WEEK) {
				mDetailViewType = mViewType;
			}
		}

		long startMillis = 0;
		if (event.startTime != null) {
			startMillis = event.startTime.getTime();
		}

		// A selectedTime of 0 counts as unset. mTime is kept if it lies within start..end,
		// otherwise it moves to start, and selectedTime is then overwritten with it. For example,
		// mTime 10:00 with an event from 12:00 to 13:00 gives 12:00. A null selectedTime is
		// created here.
		if (event.selectedTime != null && event.selectedTime.getTime()!=0) {
			mTime.set(event.selectedTime.getTime());
		} else {
			if (startMillis != 0) {
				long mtime = mTime.toMillis(false);
				if (mtime < startMillis || (event.endTime != null && mtime > event.endTime.getTime())) {
					mTime.set(event.startTime.getTime());
				}
			}
			if (event.selectedTime == null) {
				event.selectedTime = new Date();
			}
			event.selectedTime.setTime(mTime.toMillis(true));
		}

		if (event.eventType == EventType.UPDATE_TITLE) {
			mDateFlags = event.extraLong;
		}

		// A zero or missing start is replaced by mTime.
		if (startMillis == 0) {
			if (event.startTime == null) {
				event.startTime = new Date();
			}
			event.startTime.setTime(mTime.toMillis(true));
		}

		// Only create, details and edit events update mEventId. An id of 0 or less resets it to
		// -1.
		if (0!=(event.eventType & (EventType.CREATE_EVENT | EventType.VIEW_EVENT_DETAILS | EventType.EDIT_EVENT))) {
			if (event.id > 0) {
				mEventId = event.id;
			} else {
				mEventId = -1;
			}
		}


		
		boolean handled = false;
		// Handlers run while this lock is held. Because the lock is reentrant, a handler may
		// register, deregister or send events, and changes are deferred through the counter.
		synchronized (this) {
			mDispatchInProgressCounter++;
			// The first handler gets the event before all others if it supports the type and is
			// not pending removal. The loop below skips it either way.
			if (mFirstEventHandler != null && mFirstEventHandler.second != null) {
				EventHandler expected = mFirstEventHandler.second;
				if ((expected.getSupportedEventTypes() & event.eventType) != 0
						&& !mToBeRemovedEventHandlers.contains(mFirstEventHandler.first)) {
					expected.handleEvent(event);
					handled = true;
				}
			}

			Iterator<Map.Entry<Integer, EventHandler>> handlers = eventHandlers
			.entrySet().iterator();
			while(handlers.hasNext()) {
				Map.Entry<Integer, EventHandler> entry = handlers.next();
				int key = entry.getKey();
				if (mFirstEventHandler != null && key == mFirstEventHandler.first) {
					// If this has first dibs and was not selected, ignore it now
					continue;
				}
				EventHandler eventHandler = entry.getValue();
				if (eventHandler != null) {
					if ((eventHandler.getSupportedEventTypes() & event.eventType) != 0 &&
					   !mToBeRemovedEventHandlers.contains(key)) {
					    eventHandler.handleEvent(event);
				        handled = true;
					}
				}
			}
			mDispatchInProgressCounter--;

			// Only the outermost dispatch applies queued changes: removals first, then the new
			// first handler, then additions. A key removed and registered again during one
			// dispatch therefore ends up registered.
			if (mDispatchInProgressCounter == 0) {
				// Deregister removed handlers
				if (mToBeRemovedEventHandlers.size() > 0) {
					for (Integer zombie : mToBeRemovedEventHandlers) {
						eventHandlers.remove(zombie);
						if (mFirstEventHandler != null && zombie.equals(mFirstEventHandler.first)) {
							mFirstEventHandler = null;
						}
					}
					mToBeRemovedEventHandlers.clear();
				}

				if (mToBeAddedFirstEventHandler != null) {
					mFirstEventHandler = mToBeAddedFirstEventHandler;
					mToBeAddedFirstEventHandler = null;
				}
				// Add newly registered handlers
				if (mToBeAddedEventHandlers.size() > 0) {
					for (Map.Entry<Integer, EventHandler> food : mToBeAddedEventHandlers
							.entrySet()) {
						eventHandlers.put(food.getKey(), food.getValue());
					}
					mToBeAddedEventHandlers.clear();
				}
			}
		}

		// Unhandled search requests start the search activity
		if (!handled && event.eventType != EventType.LAUNCH_SETTINGS
				&& event.eventType != EventType.LAUNCH_SELECT_VISIBLE_CALENDARS) {
			if (event.eventType == EventType.SEARCH) {
				launchSearch(event.id, event.query, event.componentName);
			}
		}
		return event;
	}

	public void registerEventHandler(int handlerKey, EventHandler eventHandler) {
		synchronized (this) {
			// A handler added during a dispatch does not see the event in flight.
			if (mDispatchInProgressCounter > 0) {
				mToBeAddedEventHandlers.put(handlerKey, eventHandler);
			} else {
				eventHandlers.put(handlerKey, eventHandler);
			}
		}
	}

	public void registerFirstEventHandler(int handlerKey, EventHandler eventHandler) {
		synchronized (this) {
			// The handler is also a normal handler. A later call replaces the first handler, and
			// the one it replaces stays registered as a normal handler.
			registerEventHandler(handlerKey, eventHandler);
			if (mDispatchInProgressCounter > 0) {
				mToBeAddedFirstEventHandler = new Pair<Integer, CalendarController.EventHandler>(handlerKey,
						eventHandler);
			} else {
				mFirstEventHandler = new Pair<Integer, CalendarController.EventHandler>(handlerKey,
						eventHandler);
			}
		}
	}

	public void deregisterEventHandler(Integer handlerKey) {
		synchronized (this) {
			if (mDispatchInProgressCounter > 0) {
				// Even before removal, the contains checks during dispatch stop this key from
				// getting further events.
				mToBeRemovedEventHandlers.add(handlerKey);
			} else {
				eventHandlers.remove(handlerKey);
				if (mFirstEventHandler != null && mFirstEventHandler.first.equals(handlerKey)) {
					mFirstEventHandler = null;
				}
			}
		}
	}

	public void deregisterAllEventHandlers() {
		synchronized (this) {
			if (mDispatchInProgressCounter > 0) {
				// Only keys registered now are queued. Handlers queued for adding, and a queued
				// first handler, still take effect afterwards.
				mToBeRemovedEventHandlers.addAll(eventHandlers.keySet());
			} else {
				eventHandlers.clear();
				mFirstEventHandler = null;
			}
		}
	}


	/**
	 * Receiver of the events sent through the controller
	 */
	public interface EventHandler {
		/**
		 *
		 * @return bit mask of the EventType values this handler supports
		 */
		public long getSupportedEventTypes();

		/**
		 * Handles an event that was fired
		 * @param event
		 */
		public void handleEvent(EventInfo event);

		/**
		 * Notifies the handler that the events has changed
		 */
		public void eventsChanged();
	}

	/**
	 * @return current time
	 */
	public long getTime() {
		// This reads with isDst honoured, while sendEvent stores times with toMillis(true).
		return mTime.toMillis(false);
	}

	public long getDateFlags() {
		return mDateFlags;
	}

	public void setTime(long time) {
		mTime.set(time);
	}

	public long getEventId(){
		return mEventId;
	}

	public int getViewType() {
		return mViewType;
	}

	public int getPreviousViewType() {
		return mPreviousViewType;
	}

	private void launchSearch(long eventID, String query,
			ComponentName componentName) {
		SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		intent.setComponent(searchableInfo.getSearchActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}

	public void setEventId(long eventId) {
		this.mEventId = eventId;
	}

	private String eventInfoToString(EventInfo eventInfo) {
		StringBuilder builder = new StringBuilder();
		String eventType = "Unknown";
		if ((eventInfo.eventType & EventType.GO_TO) != 0) {
			eventType = "Go to time/event";
		} else if ((eventInfo.eventType & EventType.CREATE_EVENT) != 0) {
			eventType = "New event";
		} else if ((eventInfo.eventType & EventType.VIEW_EVENT) != 0) {
			eventType = "View event";
		} else if ((eventInfo.eventType & EventType.VIEW_EVENT_DETAILS) != 0) {
			eventType = "View details";
		} else if ((eventInfo.eventType & EventType.EDIT_EVENT) != 0) {
			eventType = "Edit event";
		} else if ((eventInfo.eventType & EventType.DELETE_EVENT) != 0) {
			eventType = "Delete event";
		} else if ((eventInfo.eventType & EventType.LAUNCH_SELECT_VISIBLE_CALENDARS) != 0) {
			eventType = "Launch select visible calendars";
		} else if ((eventInfo.eventType & EventType.LAUNCH_SETTINGS) != 0) {
			eventType = "Launch settings";
		} else if ((eventInfo.eventType & EventType.EVENTS_CHANGED) != 0) {
			eventType = "Refresh events";
		} else if ((eventInfo.eventType & EventType.SEARCH) != 0) {
			eventType = "Search";
		} else if ((eventInfo.eventType & EventType.USER_HOME) != 0) {
			eventType = "Gone home";
		} else if ((eventInfo.eventType & EventType.UPDATE_TITLE) != 0) {
			eventType = "Update title";
		}
		builder.append(eventType);
		builder.append(": id=");
		builder.append(eventInfo.id);
		builder.append(", selected=");
		builder.append(eventInfo.selectedTime);
		builder.append(", start=");
		builder.append(eventInfo.startTime);
		builder.append(", end=");
		builder.append(eventInfo.endTime);
		builder.append(", viewType=");
		builder.append(eventInfo.viewType);
		builder.append(", x=");
		builder.append(eventInfo.x);
		builder.append(", y=");
		builder.append(eventInfo.y);
		return builder.toString();
	}
	
	
	public ArrayList<CalendarEvent> getEventsFromTo(int dayFrom, int dayTo){
		ArrayList<CalendarEvent> e =  new ArrayList<CalendarEvent>();
		Iterator<String> it = events.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			CalendarEvent ce = events.get(key);
			// This is an inclusive overlap on day numbers. For example, an event on days 10–12
			// matches a range of 12–20.
			if(ce.getEndDay()>= dayFrom && ce.getStartDay() <= dayTo)
				e.add(ce);
		}
		return e;
	}
	
	public ArrayList<CalendarEvent> getAllEvents(){
		ArrayList<CalendarEvent> e =  new ArrayList<CalendarEvent>();
		if(events!=null)
			e.addAll(events.values());
		return e;
	};
	
	/**
	 * Calcola la data giuliana per la data passata, e restituisce l'insieme di eventi che ricadono in quel giorno.
	 * @param date
	 * @return
	 */
	public ArrayList<CalendarEvent> getEventsOfDay(Date date)
	{
		GregorianCalendar viewday = new GregorianCalendar(java.util.TimeZone.getDefault());
		viewday.setTime(date);
		// getOffset gives milliseconds, and dividing by 1000 gives the seconds getJulianDay
		// expects. For example, UTC+1 gives 3600000 / 1000 = 3600.
		int day = Time.getJulianDay(viewday.getTimeInMillis(), TimeZone.getDefault().getOffset(viewday.getTimeInMillis())/1000);
		
		ArrayList<CalendarEvent> e =  new ArrayList<CalendarEvent>();
		Iterator<String> it = events.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			CalendarEvent ce = events.get(key);
			if(day<=ce.getEndDay() && day>=ce.getStartDay()) 
				e.add(ce);
		}
		return e;
	};
	
	public void setEvents(ArrayList<CalendarEvent> newEvents){
		if(events==null)
			events =  new HashMap<String, CalendarEvent>();
		
		// A null list leaves no events. Events with the same key keep the last one.
		events.clear();
		
		if(newEvents!=null){
			for (CalendarEvent event : newEvents) {
				events.put(event.key, event);
			}
		}
		
		Date now = new Date();
		Time t = new Time();
		t.set(now.getTime());
		// Every load moves mTime to now. mContext is the sender, so a filter on that context
		// applies.
		sendEvent(mContext, EventType.GO_TO, t, t, -1, ViewType.CURRENT, EXTRA_GOTO_DATE, null, null);
	}
	
	public void addEvent(CalendarEvent e, boolean modify){
		if(e!=null){
			// An existing key is replaced. modify only reaches the listener, and null is ignored.
			events.put(e.key, e);
			if(calEventListener!=null)
				calEventListener.eventCreated(e,modify);
		}
	}
	
	public CalendarEvent getEvent(String key) {
		return events.containsKey(key) ? events.get(key) : null; 
	}
	
	public boolean removeEvent(String key){
		if(events.containsKey(key)){
			CalendarEvent e = events.get(key);
			events.remove(key);
			if(calEventListener!=null)
				calEventListener.eventRemoved(e);
			return true;
		}else
			return false;
	}
	
	public void setOnCalendarEventCreateListener(OnCalendarEventCreate l){
		this.calEventListener = l;
	}
	
	public ArrayList<ListType> getTypes(int calenderId, ListType categoryType) {
		ArrayList<ListType> t = null;
		if(calEventListener!=null)
			t = calEventListener.getCalendarEventTypes(calenderId, categoryType);
		if(t!=null)
			types = t;
		else
			types.clear();
		return types;
	}
	
	public ArrayList<ListDetail> getDetails(String type) {
		ArrayList<ListDetail> d = null;
		if(calEventListener!=null)
			d = calEventListener.getCalendarEventDetails(type);
		if(d!=null)
			details = d;
		else
			details.clear();
		return details;
	}
	
	public ArrayList<ColorListItem> getColors() {
		if(calEventListener!=null)
			return calEventListener.getCalendarEventColors();
		return null;
	}
	
	public String getTypesTitle() {
		if(calEventListener!=null)
			return calEventListener.getTypeDialogTitle();
		return null;
	}
	
	public void setSelectedEvent(CalendarEvent newEvent, boolean editorOnTop){
		this.selectedEvent = newEvent;
		if(calEventListener!=null)
			calEventListener.eventSelected(selectedEvent,editorOnTop);
	}
	
	public void requestTabGenDetail(String tabName, String reckey) {
		if(calEventListener!=null)
			calEventListener.requestTabGenDetail(tabName, reckey);
	}

	public OnCalendarEventCreate getCalendarListener() {
		return calEventListener;
	}
	
	/**
	 * Imposta il selectedEvent utilizzando una chiave contenente la componenente di header con TAB ed il suo rec.
	 * @param key
	 */
	public void setSelectedEventAnswer(String key){
		if(key==null){
			selectedEventAnswerKey = null;
		}else{
			// An unknown key leaves the previous key in place and sends nothing. A known key moves
			// to its start date, then selects the event with editorOnTop true.
			if(events.containsKey(key)){
				selectedEventAnswerKey = key;
				CalendarEvent c = events.get(selectedEventAnswerKey);
				Time t = new Time();
				t.set(c.startTime.getTime());
				sendEvent(this, EventType.GO_TO, t, t, -1, ViewType.CURRENT, EXTRA_GOTO_DATE, null, null);
				setSelectedEvent(c, true);
			}
		}
	}
	
	/**
	 * Restituisce la chiave contenente la componente di header con TAB ed il suo rec.
	 * @return
	 */
	public String getSelectedEventAnswerKey(){
		return selectedEventAnswerKey;
	}
		

}
