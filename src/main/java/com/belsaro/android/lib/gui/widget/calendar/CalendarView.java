/*
 * A LinearLayout widget shows a month grid fragment beside a list of the selected day's events,
 * and lets the user create, edit and delete events through a chain of dialogs. It registers itself
 * and the month fragment with the shared CalendarController, which reports day and month changes
 * back through handleEvent; each add or remove updates the controller and the list adapter
 * together, then tells the fragment. The event editor is built in createDialog, and its type
 * chooser, detail lookup and color picker are chained through onDismiss, which reads
 * currentDialogId and dialogExitOk to pick the next step. selectedTypes and selectedDetails hold
 * one slot per detail row and are reset to nDetails blank entries before the editor opens.
 */
package com.belsaro.android.lib.gui.widget.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsaro.android.lib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Acts as the controller's event handler, the click listener for its own image buttons and the
 * editor's detail row buttons, the dismiss listener for the editor's dialogs, the time picker
 * callback and the list adapter's callback, so state is shared through fields rather than passed
 * between these roles.
 */
public class CalendarView extends LinearLayout implements CalendarController.EventHandler, View.OnClickListener, DialogInterface.OnDismissListener, TimePickerDialog.OnTimeSetListener, EventAdapter.EventAdapterListener {
	
	/**
	 * Values accepted by setCalendarViewType; any other value leaves every panel's visibility
	 * unchanged.
	 */
	public static final int VIEW_TYPE_BOTH 		= 0;
	public static final int VIEW_TYPE_CALENDAR 	= 1;
	public static final int VIEW_TYPE_LIST 		= 2;

	/**
	 * Created in init and cast to CalendarController.EventHandler whenever events change, so it
	 * can redraw its grid.
	 */
	Fragment monthFrag; 
	ListView mListView =  null;
	TextView mDate = null;
    ImageButton mAddEvent = null;
    TextView mCurrentMonth = null;
    private Context mContext;
    ImageButton mCalendarPanelButton = null;
    ImageButton mListPanelButton = null;
    ImageButton mBothPanelButton = null;
    LinearLayout mListConteiner = null;
    FrameLayout mCalendarConteiner = null;
    
    /**
     * Sets how many detail rows the editor builds and how many slots selectedTypes and
     * selectedDetails hold.
     */
    int nDetails = 2; //default number of details field
    /**
     * Index i matches detail row i; a slot with empty key and description means the row is unset,
     * and confirming skips any row where either the type or the detail is empty.
     */
    Vector<ListType> selectedTypes = null;
    Vector<ListDetail> selectedDetails = null;
    private CalendarController mController;
    boolean readOnly = false;
    
    EventAdapter mAdapter = null;
    /**
     * Row whose type or detail chooser is open; createDialog and onDismiss both read it to know
     * which slot to fill.
     */
    public int			selectedTypeDialogIndex = 0;
    /**
     * Set when the editor opens, from the edited event or a random palette entry, and replaced by
     * the color picker; the confirm handler reads its color.
     */
    ColorListItem		selectedColor = null;
    /**
     * Day currently selected in the calendar, kept up to date by handleEvent and used as the
     * default date of a new event.
     */
    private Date mSelectedTime ;
    /**
     * Tells onDismiss which step just closed; -1 means no editor is open.
     */
    int currentDialogId = -1;
    /**
     * Dialog on top of the stack, so close() can dismiss whatever is showing.
     */
    Dialog currentDialog = null;
    
  //current event dialog
	CalendarEvent eventToModify = null;
	/**
	 * True while the editor is changing eventToModify; cleared when the edit is confirmed and when
	 * the editor is dismissed.
	 */
	boolean modify = false;
	/**
	 * Start of the last confirmed event, stored as a Time.
	 */
	Time selectedTime = null;
	
	/**
	 * Step identifiers kept in currentDialogId; they only need to differ from one another.
	 */
	private final int NEW_EVENT_DIALOG = 0;
	private final int DATE_DIALOG = 1;
	private final int SELECT_TYPE_DIALOG = 3;
	private final int TIME_DIALOG = 2;
	private final int SELECT_DETAIL_DIALOG = 4;
	private final int SELECT_COLOR_DIALOG = 5;
	private final int VIEW_EVENT_DIALOG = 6;
	/**
	 * Start or end time button whose picker is open; onTimeSet writes the chosen time into it.
	 */
	private Button currentTimeView = null;
	
	Dialog newEventDialog = null;
	Dialog selectTypeDialog = null;
	LookupDialog selectDetailDialog = null;
	/**
	 * Holds one inflated row per detail index, added at that index, so getChildAt(i) returns row
	 * i.
	 */
	LinearLayout dialogConteiner = null;
	/**
	 * Enabled when a detail is picked or checkDates finds the start before the end, disabled
	 * otherwise.
	 */
	Button confirmNewEvent = null;
	/**
	 * onDismiss resets this to false after every step it handles, so it only reflects the choice
	 * just made.
	 */
	boolean dialogExitOk = false;	//set when a dialog is closed by confirming a choice
	
	/**
	 * Row i's detail button and type label, rebuilt each time the editor opens.
	 */
	ArrayList<Button> selectDetailButtons = null;
	ArrayList<TextView> selectDetailLabel = null;
    
	/**
	 * init casts the context to FragmentActivity, so this view can only be inflated inside one.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	/**
	 * Order matters here: the layout must be inflated before the fragment is placed into cal_frame
	 * and before the buttons are looked up, and the adapter must exist before the first day event
	 * arrives.
	 */
	private void init() {
		// Fills nDetails blank slots so set(i, ...) works later without bounds errors.
		selectedTypes = new Vector<ListType>(nDetails);
		selectedDetails = new Vector<ListDetail>(nDetails);
		for (int i = 0; i < nDetails; i++) {
			selectedTypes.add(new ListType("", ""));
			selectedDetails.add(new ListDetail("", ""));
		}
		
		mController = CalendarController.getInstance(mContext);
		
		LayoutInflater inflater;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.cal_layout, this);
        
        // Throws ClassCastException when the context is not a FragmentActivity.
        final FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        // The month fragment starts at the current time.
        monthFrag = new MonthByWeekFragment(System.currentTimeMillis(), false);
        ft.replace(R.id.cal_frame, monthFrag).commit();
        
        // The fragment is registered under the frame's id, this view as first handler with id 0.
        mController.registerEventHandler(R.id.cal_frame, (CalendarController.EventHandler) monthFrag);
        mController.registerFirstEventHandler(0, this);
        
        mAddEvent = (ImageButton) findViewById(R.id.addEvent);
        mAddEvent.setOnClickListener(this);
        
        mCurrentMonth = (TextView) findViewById(R.id.currentMonth);
        
        mCalendarPanelButton = (ImageButton)findViewById(R.id.calendarPanelButton);
		mCalendarPanelButton.setOnClickListener(this);
		mListPanelButton = (ImageButton)findViewById(R.id.listPanelButton);
		mListPanelButton.setOnClickListener(this);
		mBothPanelButton = (ImageButton)findViewById(R.id.bothPanelButton);
		mBothPanelButton.setOnClickListener(this);
		mListConteiner = (LinearLayout)findViewById(R.id.listConteiner);
		mCalendarConteiner = (FrameLayout)findViewById(R.id.cal_frame);
		
		
        // Field initializers have just set these to null, so both lookups run.
        if (mDate == null)		 mDate = (TextView)findViewById(R.id.date);
        if (mListView == null) 	mListView = (ListView)findViewById(R.id.eventList);
        
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        // The adapter starts empty and is refilled when the day event below is handled.
        if (mAdapter == null)  	mAdapter = new EventAdapter( mContext, R.layout.event_list_row, events, this);
        mListView.setAdapter(mAdapter);
        mSelectedTime = new Date();
        Time	init = new Time();
		init.set(mSelectedTime.getTime());
		
		// Announces the current time with event type 32, the same type handleEvent answers by
		// loading that day's events, so the list and date label are filled at start.
		mController.sendEvent(mContext,  32L,
				init, init, -1L,
				0, 1L, null, null);

	}
	
	/**
	 * Hides the add button and passes the flag to the adapter; callable any time after
	 * construction, since init has created both.
	 */
	public void setReadOnly(boolean readOnlyMode){
		readOnly = readOnlyMode;
		if (readOnly)
		{
			mAddEvent.setVisibility(View.GONE);
		}
		else
		{
			mAddEvent.setVisibility(View.VISIBLE);
		}
		mAdapter.setReadOnly(readOnly);
	}
	

	/**
	 * Fixed mask of event types this handler accepts; handleEvent acts only on types 32 and 1024
	 * and ignores the rest.
	 */
	@Override
	public long getSupportedEventTypes() {
		return 1058L;
	}

	/**
	 * Type 32 reloads the day list: it shows the date, copies the selected time into
	 * mSelectedTime, fetches that day's events from the controller and refills the adapter in
	 * sorted order. Type 1024 shows the month and year with the first letter upper-cased, so a
	 * month name formatted in lower case starts with a capital.
	 */
	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		if (event.eventType == 32L ){
	    	SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
	    	mDate.setText( sdf.format(event.startTime ));
	    	GregorianCalendar start = new GregorianCalendar(TimeZone.getDefault());
	    	start.setTime(event.startTime);
	    	Calendar		end = new GregorianCalendar(TimeZone.getDefault());
	    	end.setTime(event.endTime);
	    	// mSelectedTime is reused rather than replaced, so createDialog always sees the latest
	    	// day.
	    	if ( mSelectedTime == null)		mSelectedTime = new Date();
	    	mSelectedTime.setTime(event.selectedTime.getTime());
	    	ArrayList<CalendarEvent> events = mController.getEventsOfDay(mSelectedTime);
	    	if (mAdapter == null)	mAdapter = new EventAdapter(mContext, R.layout.event_list_row, events, this);
	    	// Selection is cleared first; an answer key held by the controller is then applied
	    	// once and cleared, so it does not stick to later days.
	    	mController.setSelectedEvent(null, true);
	    	mAdapter.setSelectedEvent(null);
	    	if ( mController.getSelectedEventAnswerKey() !=  null)
	    	{
	    		mAdapter.setSelectedEvent(mController.getSelectedEventAnswerKey());
	    		mController.setSelectedEventAnswer(null);
	    	}
	    	
			// Clear, add, then sort, so the list shows exactly the new day's events in comparator
			// order.
			mAdapter.clear();
	    	mAdapter.addAll(events);
	    	mAdapter.sort(CalendarEvent.getComparator());
	    	mAdapter.notifyDataSetChanged();
	    } else if (event.eventType == 1024L){
	    	SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
	    	StringBuffer stringBuffer = new StringBuffer(sdf.format(event.startTime ));
	    	stringBuffer.setCharAt(0, Character.toUpperCase(stringBuffer.charAt(0)));
	    	mCurrentMonth.setText(stringBuffer);
	    }
	}
	
	@Override
	public void eventsChanged() {
		
	}
	
	/**
	 * Wraps a single event in a list so one code path handles both cases.
	 */
	private void addEvent(CalendarEvent e, boolean modify){
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		events.add(e);
		this.addEvents(events, modify);

	}
	
	/**
	 * For each event the controller is updated first, then the adapter: when modify is set,
	 * eventToModify is removed before the new copy is added, so the list does not show the old and
	 * new versions side by side. The fragment is told after every event.
	 */
	private void addEvents(ArrayList<CalendarEvent> events, boolean modify) {
		if( events != null){
			for (int i = 0; i <events.size(); i++){
				mController.addEvent(events.get(i), modify);
				if (modify) 	mAdapter.remove(eventToModify);
				mAdapter.add(events.get(i));
		    	mAdapter.sort(CalendarEvent.getComparator());
				mAdapter.notifyDataSetChanged();
				((CalendarController.EventHandler) monthFrag).eventsChanged();
			}
		}
	}
	
	/**
	 * The adapter removal fetches the event from the controller by key, so it runs while the
	 * controller still holds it.
	 */
	private void removeEvent(String key){
		mAdapter.remove(mController.getEvent(key));
		mController.removeEvent(key);
		mAdapter.sort(CalendarEvent.getComparator());
		mAdapter.notifyDataSetChanged();
		((CalendarController.EventHandler) monthFrag).eventsChanged();
	}

	/**
	 * Resets every slot to a blank entry and opens the editor; modify keeps whatever the caller
	 * set, which is how OnEventEditClick turns this into an edit.
	 */
	public void createNewEvent() {
		selectedTypes.clear();
		selectedDetails.clear();
		for (int i = 0; i < nDetails; i++) {
			selectedTypes.add(new ListType("", ""));
			selectedDetails.add(new ListDetail("", ""));
		}
		createDialog(NEW_EVENT_DIALOG );
	}

	/**
	 * Same visibility rules as the panel buttons in onClick.
	 */
	public void setCalendarViewType(int type) 
	{
		switch (type){
			case VIEW_TYPE_BOTH:
				mListConteiner.setVisibility(View.VISIBLE);
				mCalendarConteiner.setVisibility(View.VISIBLE);
				mCurrentMonth.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_CALENDAR:
				mListConteiner.setVisibility(View.GONE);
				mCalendarConteiner.setVisibility(View.VISIBLE);
				mCurrentMonth.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_LIST:
				mListConteiner.setVisibility(View.VISIBLE);
				mCalendarConteiner.setVisibility(View.GONE);
				mCurrentMonth.setVisibility(View.INVISIBLE);
				break;
			default:
				return;
		}
		// The refresh is posted 50 ms later on this thread's looper, so it must be called from a
		// thread with a looper, normally the UI thread.
		Handler	handler = new Handler();
		handler.postDelayed(new Runnable() 	{public void run() {
			mAdapter.notifyDataSetChanged();
			((CalendarController.EventHandler) monthFrag).eventsChanged();
		}}, 50);
	}
	
	/**
	 * The panel buttons and the add button are ImageButtons, which do not extend Button, so the
	 * final branch only catches the editor's detail row buttons, each carrying a DetailTag.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view == mAddEvent){
			selectedTypes.clear();
			selectedDetails.clear();
			for (int i = 0; i < nDetails; i++) {
				selectedTypes.add(new ListType("", ""));
				selectedDetails.add(new ListDetail("", ""));
			}
			createDialog(NEW_EVENT_DIALOG );
		}
		else if (view == mCalendarPanelButton){
			mListConteiner.setVisibility(View.GONE);
			mCalendarConteiner.setVisibility(View.VISIBLE);
			mCurrentMonth.setVisibility(View.VISIBLE);

		}else if (view == mListPanelButton){
			mListConteiner.setVisibility(View.VISIBLE);
			mCalendarConteiner.setVisibility(View.GONE);
			mCurrentMonth.setVisibility(View.INVISIBLE);
		} else if (view == mBothPanelButton){
			mListConteiner.setVisibility(View.VISIBLE);
			mCalendarConteiner.setVisibility(View.VISIBLE);
			mCurrentMonth.setVisibility(View.VISIBLE);
		} 
		else if (view instanceof Button)
		{
			Button 	current = (Button)view;
			DetailTag	tag = (DetailTag)  current.getTag();
			// Records which row was tapped so the type and detail choosers fill that slot.
			selectedTypeDialogIndex = tag.index;
			createDialog(SELECT_TYPE_DIALOG);
		}
		
		// Runs after every click, panel switches included.
		Handler	handler = new Handler();
		handler.postDelayed(new Runnable() 	{public void run() {
			mAdapter.notifyDataSetChanged();
			((CalendarController.EventHandler) monthFrag).eventsChanged();
		}}, 50);
		
		
	}

	

	
	/**
	 * Builds one step of the event editor. NEW_EVENT_DIALOG creates the editor with its detail
	 * rows, date and time buttons, color, delete and confirm buttons; SELECT_TYPE_DIALOG and
	 * SELECT_DETAIL_DIALOG open the choosers for row selectedTypeDialogIndex, whose results
	 * onDismiss applies.
	 */
	private void createDialog(int dialogId) {
		switch (dialogId) {
		case NEW_EVENT_DIALOG:
		{
			currentDialogId = NEW_EVENT_DIALOG;
			newEventDialog = new Dialog(mContext);
			newEventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			newEventDialog.setContentView(R.layout.newevent_dialog);
			newEventDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Width and height are applied after show, so the editor fills the screen width and
			// wraps its content height.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(newEventDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			newEventDialog.show();
			newEventDialog.getWindow().setAttributes(lp);

			dialogConteiner = (LinearLayout) newEventDialog
					.findViewById(R.id.conteiner);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			selectDetailButtons = new ArrayList<Button>();
			selectDetailLabel = new ArrayList<TextView>();

			// create row fields
			for (int i = 0; i < nDetails; i++) 
			{
				View detailView = inflater.inflate(R.layout.row_event_dialog,null);
				Button selectDetailButton = (Button) detailView.findViewById(R.id.selectDetailButton);
				Button detailButton = (Button) detailView.findViewById(R.id.detailButton);
				TextView selectedType = (TextView) detailView.findViewById(R.id.selectedType);

				selectDetailButtons.add(selectDetailButton);
				selectDetailLabel.add(selectedType);
				selectDetailButton.setText("");
				// Each row's select button carries its index in a DetailTag with blank type and
				// detail until a choice is made.
				DetailTag tag = new DetailTag();
				tag.type = new ListType();
				tag.detail = new ListDetail();
				tag.index = i;
				selectDetailButton.setTag(tag);
				selectDetailButton.setOnClickListener(this);

				// Only row 0 starts enabled; onDismiss enables the next row once the previous
				// row's type has sub-types.
				if (i > 0)
					selectDetailButton.setEnabled(false);

				// The tag is set on this button only when a detail is chosen, so tapping it before
				// then does nothing.
				detailButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						DetailTag tag = (DetailTag) view.getTag();
						if (tag != null) {
							mController
									.getCalendarListener()
									.requestTabGenDetail(tag.type.getKey(),
											tag.detail.getKey());
						}
					}
				});

				dialogConteiner.addView(detailView, i);
			}

			// Initialize dates

			Button startDate = (Button)  newEventDialog.findViewById(R.id.startDate);
			Button  startTime = (Button) newEventDialog.findViewById(R.id.startTime);
			Button endDate = (Button)newEventDialog.findViewById(R.id.endDate);
			Button endTime = (Button)newEventDialog.findViewById(R.id.endTime); 

			// The current text is parsed back into the picker; if it does not parse, the picker
			// opens on today. The picker has no date-set listener, so its value is read in
			// onDismiss and any dismissal writes it back, then checkDates re-validates the range.
			startDate.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					final TextView text = (TextView) v;
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					Date date = new Date();
					try {
						date = sdf.parse("" + text.getText());
					} catch (ParseException e) {}
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					DatePickerDialog dateDialog = new DatePickerDialog(mContext,null,
									cal.get(GregorianCalendar.YEAR),
									cal.get(GregorianCalendar.MONTH),
									cal.get(GregorianCalendar.DATE));
					currentDialog = dateDialog;
					dateDialog.show();
					dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface d) 
						{
							DatePickerDialog	dialog = (DatePickerDialog) d;
							// DatePicker months are zero-based like GregorianCalendar's, so the
							// month passes through unchanged.
							GregorianCalendar cal = new GregorianCalendar(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							text.setText(sdf.format(cal.getTime()));
							checkDates();
							currentDialog = newEventDialog;
						}
					});

				}
			});

			// Same flow as the start date button, applied to the end date.
			endDate.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					final TextView text = (TextView) v;
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					Date date = new Date();
					try {
						date = sdf.parse("" + text.getText());
					} catch (ParseException e) {}
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					DatePickerDialog dateDialog = new DatePickerDialog(mContext, null ,
							cal.get(GregorianCalendar.YEAR),
							cal.get(GregorianCalendar.MONTH),
							cal.get(GregorianCalendar.DATE));
					dateDialog.show();
					currentDialog = dateDialog;
					dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface d) 
						{
							DatePickerDialog	dialog = (DatePickerDialog) d;
							GregorianCalendar cal = new GregorianCalendar(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							text.setText(sdf.format(cal.getTime()));
							checkDates();
							currentDialog = newEventDialog;
						}
					});
				}
			});

			// Remembering the button lets the shared onTimeSet callback know whether start or end
			// is being set.
			startTime.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					currentTimeView   = (Button) v;
					TextView text = (TextView) v;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date date = new Date();
					try {	date = sdf.parse("" + text.getText());
					} catch (ParseException e) {	}
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					TimePickerDialog timeDialog = new TimePickerDialog(
							mContext, CalendarView.this,
							cal.get(GregorianCalendar.HOUR_OF_DAY),
							cal.get(GregorianCalendar.MINUTE), true);
					timeDialog.show();
					currentDialog = timeDialog;
					timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialogInterface) 
						{
							currentDialog = newEventDialog;
						}
					});
				}
			});

			// Same flow as the start time button, applied to the end time.
			endTime.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					currentTimeView = (Button) v;
					TextView text = (TextView) v;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date date = new Date();
					try {	date = sdf.parse("" + text.getText());
					} catch (ParseException e) {}
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(date);
					TimePickerDialog timeDialog = new TimePickerDialog(
							mContext, CalendarView.this,
							cal.get(GregorianCalendar.HOUR_OF_DAY),
							cal.get(GregorianCalendar.MINUTE), true);
					currentDialog = timeDialog;
					timeDialog.show();
					timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialogInterface) 
						{
							currentDialog = newEventDialog;
						}
					});
				}
			});

			// Fills rows up to the smaller of nDetails and the event's detail count; an event with
			// one detail fills only row 0.
			if (modify) {
				for (int i = 0; i < nDetails && i < eventToModify.getNDetails(); i++) {
					ListType type = (ListType) eventToModify.getTypeList().get(i);
					ListDetail detail = eventToModify.getDetail(type);
					LinearLayout detailView = (LinearLayout) dialogConteiner
							.getChildAt(i);

					Button selectDetailButton = (Button) detailView
							.findViewById(R.id.selectDetailButton);
					Button detailButton = (Button) detailView
							.findViewById(R.id.detailButton);
					TextView selectedType = (TextView) detailView
							.findViewById(R.id.selectedType);

					selectedType.setText(type.getDescription());
					selectDetailButton.setText(detail.getDescription());

					DetailTag tag = new DetailTag();
					tag.type = type;
					tag.detail = detail;
					tag.index = i;
					selectDetailButton.setTag(tag);
					detailButton.setTag(tag);

					// The detail button only appears when the detail has more than one field.
					if (tag.detail.hasMoreThenOneField())detailButton.setVisibility(VISIBLE);
					// Copying the event's type and detail into the slots lets the confirm handler
					// keep them if the user changes nothing.
					selectedTypes.set(i, eventToModify.getType(i));
					selectedDetails.set(i,eventToModify.getDetail(eventToModify.getType(i)));
				}

			}

			ColorSpinnerAdapter colorAdapter = new ColorSpinnerAdapter(
					mContext, R.layout.color_spinner_row, CalendarController
							.getInstance(mContext).getColors());

			Button colorButton = (Button) newEventDialog
					.findViewById(R.id.colorChooser);
			// An edit keeps the event's color; a new event takes a random palette entry seeded by
			// the current time. With an empty palette and a new event, selectedColor keeps its
			// previous value.
			if (modify) {
				colorButton.setText("Modifica Evento");
				colorButton.setBackgroundColor(eventToModify.color);
				ColorListItem c = new ColorListItem();
				c.color = eventToModify.color;
				selectedColor = c;
			} else if (CalendarController.getInstance(mContext).getColors()
					.size() > 0) {
				colorButton.setText("Nuovo Evento");
				Random rColor = new Random(new Date().getTime());
				int index = rColor.nextInt(CalendarController
						.getInstance(mContext).getColors().size());
				colorButton
						.setBackgroundColor(((ColorListItem) CalendarController
								.getInstance(mContext).getColors().get(index)).color);
				selectedColor = (ColorListItem) CalendarController.getInstance(mContext)
						.getColors().get(index);
			}

			colorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Colore");
					// Picking a color sets the step and dialogExitOk before dismissing, so
					// onDismiss repaints the color button; a picker closed without a choice gets
					// no dismiss listener and changes nothing.
					builder.setAdapter(colorAdapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									AlertDialog d = (AlertDialog) dialog;
									selectedColor = (ColorListItem) d
											.getListView().getAdapter()
											.getItem(item);
									d.setOnDismissListener(CalendarView.this);
									currentDialogId = SELECT_COLOR_DIALOG;
									dialogExitOk = true;
									d.dismiss();

								}
							});
					AlertDialog dialog = builder.create();
					currentDialog = dialog;
					dialog.show();
				}
			});

			// Defaults use the selected day at the current hour, minute 0, and end one hour later;
			// at 14:37 this gives 14:00 to 15:00, and at 23:10 the end rolls over to 00:00 on the
			// next day because add carries into the date.
			GregorianCalendar cal = new GregorianCalendar();
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
			cal.setTime(mSelectedTime);
			GregorianCalendar now = new GregorianCalendar();
			cal.set(GregorianCalendar.HOUR_OF_DAY, now.get(GregorianCalendar.HOUR_OF_DAY));
			cal.set(GregorianCalendar.MINUTE, 00);
			if (modify) {
				startDate.setText(sdfDate
						.format(eventToModify.startTime));
				startTime.setText(sdfTime
						.format(eventToModify.startTime));
			} else {
				startDate.setText(sdfDate.format(cal.getTime()));
				startTime.setText(sdfTime.format(cal.getTime()));
			}
			cal.add(Calendar.HOUR_OF_DAY, 1);
			if (modify) {
				endDate.setText(sdfDate.format(eventToModify.endTime));
				endTime.setText(sdfTime.format(eventToModify.endTime));
			} else {
				endDate.setText(sdfDate.format(cal.getTime()));
				endTime.setText(sdfTime.format(cal.getTime()));
			}

			if (modify) {
				EditText editNotes = (EditText) newEventDialog.findViewById(R.id.notes);
				editNotes.setText(eventToModify.note);
			}

			// Delete is only visible when editing; it asks for confirmation before removing the
			// event.
			Button delete = (Button) newEventDialog.findViewById(R.id.delete);
			if (modify) {
				delete.setVisibility(VISIBLE);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("Conferma Eliminazione");
						builder.setMessage("Eliminare l'evento selezionato?");
						final EditText editText = (EditText) newEventDialog
								.findViewById(R.id.notes);
						final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard, removes the event, then closes both the confirmation
						// and the editor.
						builder.setPositiveButton("Si",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										imm.hideSoftInputFromWindow(
												editText.getWindowToken(), 2);
										removeEvent(eventToModify.key);
										dialog.dismiss();
										newEventDialog.dismiss();
									}
								});

						builder.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										imm.hideSoftInputFromWindow(
												editText.getWindowToken(), 2);
										dialog.dismiss();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();

					}
				});
			} else {
				delete.setVisibility(GONE);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newEventDialog.dismiss();
					}
				});
			}

			confirmNewEvent = (Button) newEventDialog
					.findViewById(R.id.confirm);
			if (modify) {
				confirmNewEvent.setText("Modifica");
			}
			// Builds a CalendarEvent from the editor fields and saves it through addEvent. If the
			// text fails to parse, start and end keep the time of the click, or only start is
			// parsed when end fails.
			confirmNewEvent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Button startDate = (Button) newEventDialog
							.findViewById(R.id.startDate);
					Button startTime = (Button) newEventDialog
							.findViewById(R.id.startTime);
					Button endDate = (Button) newEventDialog
							.findViewById(R.id.endDate);
					Button endTime = (Button) newEventDialog
							.findViewById(R.id.endTime);
					EditText editNotes = (EditText) newEventDialog
							.findViewById(R.id.notes);
					String notes = editNotes.getText().toString();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(	editNotes.getWindowToken(), 2);
					DateFormat df = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm", Locale.getDefault());
					Date start = new Date();
					Date end = new Date();
					try {
						start = df.parse(startDate.getText() + " "
								+ startTime.getText());
						end = df.parse(endDate.getText() + " "
								+ endTime.getText());
					} catch (ParseException e) {
						Log.e("PARSE", startDate.getText() + " "
								+ startTime.getText());
					}

					CalendarEvent e = CalendarEvent.newInstance(nDetails);
					Date now = new Date();
					// Editing keeps the old key so the controller replaces that event, and its
					// reported state. A new event gets the current time in milliseconds as its key.
					if (modify) {
						e.key = eventToModify.key;
						e.reported = eventToModify.reported;
					} else
						e.key = "" + now.getTime();
					// Only rows with both a type and a detail are stored, at their own index.
					for (int i = 0; i < selectedTypes.size(); i++) 
					{
						if (!selectedTypes.get(i).isEmpty()	&& !selectedDetails.get(i).isEmpty())
						{
							Log.d("CalendarView","ListType canReport: "+ selectedTypes.get(i).getDescription()+ " canReport " + selectedTypes.get(i).canReport());
							e.setDetail(i, selectedTypes.get(i),	selectedDetails.get(i));
						}
					}

					e.note = notes;
					e.startTime = start;
					e.endTime = end;
					// Assumes selectedColor was set when the editor opened or by the picker.
					e.color = Utils.getDisplayColorFromColor(selectedColor.color);
					// Must run before eventToModify is cleared, because addEvents removes
					// eventToModify from the adapter when modify is set.
					addEvent(e, modify);
					modify = false;
					selectedTime = new Time();
					selectedTime.set(e.startTime.getTime());
					

					eventToModify = null;

					// currentDialogId is NEW_EVENT_DIALOG here, so the dismissal below resets the
					// editor state in onDismiss.
					dialogExitOk = true;
					newEventDialog.dismiss();

				}
			});

			// Dismissing the editor routes through onDismiss, which clears the editor state.
			newEventDialog.setOnDismissListener(this);
			currentDialog = newEventDialog;
			newEventDialog.show();

			// A new event opens row 0's chooser at once, through onClick and SELECT_TYPE_DIALOG,
			// and keeps confirm disabled until a detail is picked.
			if (!modify) {
				LinearLayout detailView = (LinearLayout) dialogConteiner
						.getChildAt(0);

				Button selectDetailButton = (Button) detailView
						.findViewById(R.id.selectDetailButton);
				selectDetailButton.callOnClick();

				confirmNewEvent.setEnabled(false);
			}
		} break;

		// Row 0 lists top-level types; later rows list the types under the previous row's choice.
		// More than one type shows a chooser, exactly one is taken directly and goes on to the
		// detail lookup, and none does nothing.
		case SELECT_TYPE_DIALOG: {
			ArrayList<ListType> types = null;
			if (selectedTypeDialogIndex == 0) {
				types = CalendarController.getInstance(mContext).getTypes(
						selectedTypeDialogIndex, null);
			} else {

				types = CalendarController.getInstance(mContext).getTypes(
						selectedTypeDialogIndex,
						selectedTypes.get(selectedTypeDialogIndex - 1));
			}
			if (types.size() > 1) {
				ArrayAdapter<ListType> typesAdapter = new ArrayAdapter<ListType>(
						mContext, android.R.layout.simple_list_item_1,
						types);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(CalendarController
						.getInstance(mContext).getTypesTitle());
				builder.setAdapter(typesAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int item) {
								AlertDialog d = (AlertDialog) dialog;
								Log.d("SMARTCRM","selectedTypes n : "+ selectedTypes.size()+ " index "	+ Integer.toString(selectedTypeDialogIndex));
								// dialogExitOk tells onDismiss that a type was picked, so it goes
								// on to the detail lookup instead of back to the editor.
								selectedTypes.set(selectedTypeDialogIndex,(ListType) d.getListView().getAdapter().getItem(item));
								d.setOnDismissListener(CalendarView.this);
								dialogExitOk = true;
								d.dismiss();
							}
						});
				selectTypeDialog = builder.create();
				// A cancelled chooser reaches onDismiss too, which hands control back to the editor.
				selectTypeDialog.setOnDismissListener(this);
				currentDialogId = SELECT_TYPE_DIALOG;
				currentDialog = selectTypeDialog;
				selectTypeDialog.show();
			}
			else if (types.size() == 1) {
				selectedTypes.set(selectedTypeDialogIndex, types.get(0));
				createDialog(SELECT_DETAIL_DIALOG);
			}
		} break;

		// Shows the details belonging to the type just chosen for this row; the chosen detail is
		// read in onDismiss.
		case SELECT_DETAIL_DIALOG: {
			selectDetailDialog = new LookupDialog(mContext);
			selectDetailDialog.show();
			selectDetailDialog.setObjectsList(
							selectedTypes.get(selectedTypeDialogIndex),
							CalendarController.getInstance(mContext).getDetails(
									selectedTypes.get(selectedTypeDialogIndex).getKey()));
			selectDetailDialog.setOnDismissListener(CalendarView.this);
			currentDialog = selectDetailDialog;
			currentDialogId = SELECT_DETAIL_DIALOG;
		} break;
		
		default: break;
		}
	}

	/**
	 * Applies the result of the step recorded in currentDialogId and decides what opens next,
	 * returning control to the editor after each sub-dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		switch (currentDialogId) {
		case SELECT_DETAIL_DIALOG: 
		{
			// No detail picked empties this row. A pick clears every later row, since their
			// choices depended on this one, stores the detail and enables the next row when the
			// chosen type has sub-types; with nDetails 2 and row 0 chosen, only row 1 is checked.
			if (selectDetailDialog.getSelectedDetail().isEmpty()) 
			{
				selectedTypes.set(selectedTypeDialogIndex, new ListType());
				selectedDetails.set(selectedTypeDialogIndex,new ListDetail());
			} 
			else 
			{
				for (int i = selectedTypeDialogIndex + 1; i < nDetails; i++) 
				{
					selectedTypes.set(i, new ListType("", ""));
					selectedDetails.set(i, new ListDetail("", ""));
					selectDetailLabel.get(i).setText("");
					selectDetailButtons.get(i).setText("");
				}

				selectedDetails.set(selectedTypeDialogIndex,selectDetailDialog.getSelectedDetail());
				if (selectedTypeDialogIndex < nDetails - 1)
				{
					// enable the next row if the selected type has sub-types
					ArrayList<ListType> types = CalendarController
							.getInstance(mContext).getTypes(								
									selectedTypeDialogIndex + 1,
									selectedTypes.get(selectedTypeDialogIndex));
					if (types != null && types.size() > 0) 
					{
						selectDetailButtons.get(selectedTypeDialogIndex + 1).setEnabled(true);
						// The next row's label shows the first sub-type's description as a hint
						// before anything is chosen there.
						selectDetailLabel.get(selectedTypeDialogIndex + 1).setText(types.get(0).getDescription());
					}
				}
				// Enabled here without checking the date range; checkDates applies it again when
				// dates or times change.
				confirmNewEvent.setEnabled(true);

				// The tag set here is what the detail button reads to open the chosen detail.
				if (dialogConteiner != null) 
				{
					LinearLayout detailView = (LinearLayout) dialogConteiner
							.getChildAt(selectedTypeDialogIndex);
					Button selectDetailButton = (Button) detailView.findViewById(R.id.selectDetailButton);
					Button detailButton = (Button) detailView.findViewById(R.id.detailButton);
					TextView selectedType = (TextView) detailView.findViewById(R.id.selectedType);

					DetailTag tag = new DetailTag();
					tag.type = selectedTypes.get(selectedTypeDialogIndex);
					tag.detail = selectedDetails.get(selectedTypeDialogIndex);
					tag.index = selectedTypeDialogIndex;
					selectedType.setText(tag.type.getDescription());
					selectDetailButton.setText(tag.detail.getDescription());
					selectDetailButton.setTag(tag);
					detailButton.setTag(tag);
					if (tag.detail.hasMoreThenOneField()) detailButton.setVisibility(VISIBLE);
				}
			} 
			currentDialog = newEventDialog;
			currentDialogId = NEW_EVENT_DIALOG;
			dialogExitOk = false;
		} break;
		
		// Only a confirmed pick repaints the button; the step always returns to the editor.
		case SELECT_COLOR_DIALOG:
		{
			currentDialog = newEventDialog;
			if (dialogExitOk)
			{
				Button colorButton = (Button) currentDialog.findViewById(R.id.colorChooser);
				colorButton.setBackgroundColor(selectedColor.color);
			}
			dialogExitOk = false;
			currentDialogId = NEW_EVENT_DIALOG;
		} break;

		// A picked type continues to the detail lookup; a cancelled chooser returns to the editor.
		case SELECT_TYPE_DIALOG: 
		{
			if (dialogExitOk)
			{
				createDialog(SELECT_DETAIL_DIALOG);
			}
			else 
			{
				currentDialog = newEventDialog;
				currentDialogId = NEW_EVENT_DIALOG;
			}
			dialogExitOk = false;
		} break;

		// The editor closed, by confirm, delete or cancel: clears every editing flag so the next
		// editor starts fresh.
		case NEW_EVENT_DIALOG: 
		{
			currentDialog = null;
			currentDialogId = -1;
			modify = false;
			dialogExitOk = false;
		}break;
		
			
		// Reopens the editor when an event is marked for editing.
		case VIEW_EVENT_DIALOG:
			if (modify) {
				createDialog(NEW_EVENT_DIALOG);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Only hour and minute are set on today's calendar, so the written text is just HH:mm; the
	 * date stays on the date buttons.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (currentTimeView != null) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
			cal.set(GregorianCalendar.MINUTE, minute);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			currentTimeView.setText(sdf.format(cal.getTime()));
			checkDates();
		}
	}

	/**
	 * Joins each date button with its time button and enables confirm only when the start is
	 * strictly before the end; 10:00 to 10:00 on the same day disables it. Parsing stops at the
	 * first failure, and the remaining calendars keep the current time.
	 */
	public boolean checkDates() 
	{
		Button startDate = (Button) newEventDialog .findViewById(R.id.startDate);
		Button startTime = (Button) newEventDialog .findViewById(R.id.startTime);
		Button endDate = (Button) newEventDialog.findViewById(R.id.endDate);
		Button endTime = (Button) newEventDialog.findViewById(R.id.endTime);
		
		confirmNewEvent = (Button) newEventDialog.findViewById(R.id.confirm);
		// perform check
		GregorianCalendar startD = new GregorianCalendar(TimeZone.getDefault());
		GregorianCalendar startT = new GregorianCalendar(TimeZone.getDefault());
		GregorianCalendar endD = new GregorianCalendar(TimeZone.getDefault());
		GregorianCalendar endT = new GregorianCalendar(TimeZone.getDefault());
		SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");
		
		try 
		{
			startD.setTime(sdfD.parse(startDate.getText().toString()));
			endD.setTime(sdfD.parse(endDate.getText().toString()));
			startT.setTime(sdfT.parse(startTime.getText().toString()));
			endT.setTime(sdfT.parse(endTime.getText().toString()));

		}catch (Exception e){}
		
		startD.set(GregorianCalendar.HOUR_OF_DAY, startT.get(GregorianCalendar.HOUR_OF_DAY));
		startD.set(GregorianCalendar.MINUTE, startT.get(GregorianCalendar.MINUTE));
		endD.set(GregorianCalendar.HOUR_OF_DAY, endT.get(GregorianCalendar.HOUR_OF_DAY));
		endD.set(GregorianCalendar.MINUTE, endT.get(GregorianCalendar.MINUTE));

		if (startD.getTime().before(endD.getTime())) 
		{
			confirmNewEvent.setEnabled(true);
			return true;
		} else 
		{
			confirmNewEvent.setEnabled(false);
			return false;
		}

	}

	/**
	 * Carried by a row's buttons: the chosen type and detail plus the row index that onClick and
	 * the detail button read.
	 */
	private class DetailTag {
		public ListType type;
		public ListDetail detail;
		public int index;
	}

	/**
	 * Passes the tapped event to the controller as its selection; a null event is also passed
	 * first with the flag set to true.
	 */
	@Override
	public void OnEventClick(View view, CalendarEvent e) {
		if (e == null) 
		{ mController.setSelectedEvent(e, true);}
			
		mController.setSelectedEvent(e, false);		
	}

	@Override
	public void OnEventLongClick(View view, CalendarEvent e) { }

	/**
	 * A null event is ignored.
	 */
	@Override
	public void OnEventEditClick(View view, CalendarEvent e) {
		if (e != null) {
			eventToModify = e;
			modify = true;
			// Same blank slots as a new event; the editor then fills them from eventToModify.
			createNewEvent();
		}
	}

	/**
	 * Opens the detail of the event's first row through the controller's listener.
	 */
	@Override
	public void OnEventDetailClick(View view, CalendarEvent e) {
		mController.getCalendarListener().requestTabGenDetail(e.getType(0).getKey(), e.getDetail(e.getType(0)).getKey());
	}

	public int getNDetailsOfEvent() {
		return nDetails;
	}

	/**
	 * Sub-dialogs are closed before the editor, then whatever currentDialog still holds; the
	 * isShowing checks skip dialogs that are already closed.
	 */
	public void close() {
		if (selectDetailDialog != null && selectDetailDialog.isShowing())
			selectDetailDialog.dismiss();
		if (selectTypeDialog != null && selectTypeDialog.isShowing())
			selectTypeDialog.dismiss();
		if (newEventDialog != null && newEventDialog.isShowing())
			newEventDialog.dismiss();
		if (currentDialog != null && currentDialog.isShowing())
			currentDialog.dismiss();
	}
}
