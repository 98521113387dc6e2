package com.belsaro.android.lib.gui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.android.lib.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The month grid of CalendarView: one month laid out in six weeks of seven days, starting on the
 * locale's first day of the week. Days with events get a mark in each event's colour, the
 * selected day is shaded and today is outlined.
 *
 * A tap on a day sends GO_TO for that day through the CalendarController; a GO_TO, from the tap
 * or from anyone else, selects the day and shows its month. A swipe left or up shows the next
 * month, right or down the previous one, without changing the selected day. Whenever the month on
 * show changes an UPDATE_TITLE is sent, its start time being the first day of that month.
 *
 * The layout R.layout.full_month_by_week must hold TextViews R.id.d0_label to R.id.d6_label for
 * the day names and a ViewGroup R.id.month, which the grid fills.
 */
public class MonthByWeekFragment extends Fragment implements CalendarController.EventHandler {

	private static final int WEEKS = 6;
	private static final int DAYS = 7;
	private static final int CELLS = WEEKS * DAYS;

	private static final int COLOR_MONTH_BACKGROUND = 0xFFFFFFFF;
	private static final int COLOR_OTHER_MONTH_BACKGROUND = 0xFFEEEEEE;
	private static final int COLOR_GRID_LINES = 0xFFCCCCCC;
	private static final int COLOR_DAY_NUMBER = 0xFF333333;
	private static final int COLOR_OTHER_MONTH_DAY_NUMBER = 0xFFAAAAAA;
	private static final int COLOR_TODAY = 0xFF0099CC;
	private static final int COLOR_SELECTED_BACKGROUND = 0x400099CC;

	private static final int[] DAY_LABEL_IDS = { R.id.d0_label, R.id.d1_label, R.id.d2_label,
			R.id.d3_label, R.id.d4_label, R.id.d5_label, R.id.d6_label };

	/** Calendar.SUNDAY to Calendar.SATURDAY, from the default locale. */
	private final int mFirstDayOfWeek;
	/** The selected day, at midnight. */
	private final GregorianCalendar mSelectedDay = new GregorianCalendar();
	/** The first day of the month on show, at midnight. */
	private final GregorianCalendar mMonth = new GregorianCalendar();

	// Cell i is week i / 7, column i % 7.
	private final long[] mCellMillis = new long[CELLS];
	private final int[] mCellJulianDay = new int[CELLS];
	private final int[] mCellDayOfMonth = new int[CELLS];
	private final boolean[] mCellInMonth = new boolean[CELLS];
	/** Colours of the events on each cell's day, in start order. */
	private final ArrayList<ArrayList<Integer>> mCellColors = new ArrayList<ArrayList<Integer>>(CELLS);

	private CalendarController mController = null;
	private MonthGridView mGrid = null;
	/** year * 12 + month of the last UPDATE_TITLE sent, -1 before the first. */
	private int mTitleMonth = -1;

	/**
	 * Opens on today; used by the fragment manager when it recreates the fragment.
	 */
	public MonthByWeekFragment() {
		this(System.currentTimeMillis(), false);
	}

	/**
	 * @param initialTime a time in the day to select and show first
	 */
	public MonthByWeekFragment(long initialTime, boolean isMiniMonth) {
		mFirstDayOfWeek = mMonth.getFirstDayOfWeek();
		for (int i = 0; i < CELLS; i++)
			mCellColors.add(new ArrayList<Integer>());
		setToDay(mSelectedDay, initialTime);
		showMonthOf(initialTime);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mController = CalendarController.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.full_month_by_week, container, false);

		// Day names follow the grid's columns, from the locale's first day of the week.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < DAYS; i++) {
			int dayOfWeek = (mFirstDayOfWeek - 1 + i) % DAYS + 1;
			String name = names[dayOfWeek];
			if (name.length() > 0)
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
			((TextView) view.findViewById(DAY_LABEL_IDS[i])).setText(name);
		}

		mGrid = new MonthGridView(inflater.getContext());
		ViewGroup month = (ViewGroup) view.findViewById(R.id.month);
		month.addView(mGrid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		refresh();
		// A new view means a new title label too, so the title is sent even for the same month.
		sendTitle(true);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mGrid = null;
	}

	@Override
	public long getSupportedEventTypes() {
		return CalendarController.EventType.GO_TO;
	}

	/**
	 * GO_TO selects the event's selected day (its start when unset) and shows that day's month.
	 * It may arrive before the view exists; the grid then opens on that day.
	 */
	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		if ((event.eventType & CalendarController.EventType.GO_TO) == 0)
			return;
		Date day = (event.selectedTime != null ? event.selectedTime : event.startTime);
		if (day == null)
			return;
		setToDay(mSelectedDay, day.getTime());
		showMonthOf(day.getTime());
		refresh();
		sendTitle(false);
	}

	/**
	 * Reads the month's events from the controller again and redraws.
	 */
	@Override
	public void eventsChanged() {
		refresh();
	}

	/**
	 * Sets c to midnight of the day holding millis.
	 */
	private static void setToDay(Calendar c, long millis) {
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static int julianDay(long millis) {
		return Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000);
	}

	private static Time toTime(long millis) {
		Time t = new Time();
		t.set(millis);
		return t;
	}

	private void showMonthOf(long millis) {
		setToDay(mMonth, millis);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		buildCells();
	}

	/**
	 * Fills the cell arrays for mMonth: the grid starts on the first day of the week on or before
	 * the first of the month.
	 */
	private void buildCells() {
		GregorianCalendar c = (GregorianCalendar) mMonth.clone();
		int lead = (c.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + DAYS) % DAYS;
		c.add(Calendar.DAY_OF_MONTH, -lead);
		int month = mMonth.get(Calendar.MONTH);
		for (int i = 0; i < CELLS; i++) {
			mCellMillis[i] = c.getTimeInMillis();
			mCellJulianDay[i] = julianDay(c.getTimeInMillis());
			mCellDayOfMonth[i] = c.get(Calendar.DAY_OF_MONTH);
			mCellInMonth[i] = (c.get(Calendar.MONTH) == month);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Collects the colours of the events on each day of the grid, then redraws. Without a
	 * controller the grid has no marks.
	 */
	private void refresh() {
		for (int i = 0; i < CELLS; i++)
			mCellColors.get(i).clear();
		if (mController != null) {
			int first = mCellJulianDay[0];
			int last = mCellJulianDay[CELLS - 1];
			ArrayList<CalendarEvent> events = mController.getEventsFromTo(first, last);
			Collections.sort(events, CalendarEvent.getComparator());
			for (CalendarEvent e : events) {
				int from = Math.max(e.getStartDay(), first);
				int to = Math.min(e.getEndDay(), last);
				for (int day = from; day <= to; day++)
					mCellColors.get(day - first).add(e.color);
			}
		}
		if (mGrid != null)
			mGrid.invalidate();
	}

	/**
	 * Sends UPDATE_TITLE for the month on show, unless it was the last one sent and force is false.
	 * The start is the first of the month and the end its last day. The controller's own time is
	 * passed as the selected time, so the title leaves the controller's time where it was.
	 */
	private void sendTitle(boolean force) {
		int titleMonth = mMonth.get(Calendar.YEAR) * 12 + mMonth.get(Calendar.MONTH);
		if (mController == null || (!force && titleMonth == mTitleMonth))
			return;
		mTitleMonth = titleMonth;
		GregorianCalendar end = (GregorianCalendar) mMonth.clone();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		mController.sendEvent(this, CalendarController.EventType.UPDATE_TITLE,
				toTime(mMonth.getTimeInMillis()), toTime(end.getTimeInMillis()), toTime(mController.getTime()),
				-1, CalendarController.ViewType.CURRENT,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR, null, null);
	}

	/**
	 * Shows the month delta months away, keeping the selected day.
	 */
	private void changeMonth(int delta) {
		mMonth.add(Calendar.MONTH, delta);
		buildCells();
		refresh();
		sendTitle(false);
	}

	/**
	 * Sends GO_TO for the cell's day; the controller hands it back to handleEvent, which selects it.
	 */
	private void onDayTapped(int cell) {
		if (mController == null)
			return;
		Time day = toTime(mCellMillis[cell]);
		mController.sendEvent(this, CalendarController.EventType.GO_TO, day, day, -1,
				CalendarController.ViewType.CURRENT, CalendarController.EXTRA_GOTO_DATE, null, null);
	}

	/**
	 * Draws the cells of the fragment's month and turns taps and swipes into day and month changes.
	 */
	private class MonthGridView extends View {

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final GestureDetector mGestures;
		private final float mDensity;
		private final float mTextSize;

		MonthGridView(Context context) {
			super(context);
			mDensity = getResources().getDisplayMetrics().density;
			mTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
			final float minSwipe = 40 * mDensity;
			mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					int cell = cellAt(e.getX(), e.getY());
					if (cell >= 0)
						onDayTapped(cell);
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null || e2 == null)
						return false;
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					// The longer direction wins: left or up is forward, right or down is back.
					float d = (Math.abs(dx) >= Math.abs(dy) ? dx : dy);
					if (Math.abs(d) < minSwipe)
						return false;
					changeMonth(d < 0 ? 1 : -1);
					return true;
				}
			});
		}

		/**
		 * The cell under x, y, or -1 outside the grid.
		 */
		private int cellAt(float x, float y) {
			if (getWidth() == 0 || getHeight() == 0 || x < 0 || y < 0)
				return -1;
			int col = (int) (x * DAYS / getWidth());
			int row = (int) (y * WEEKS / getHeight());
			if (col >= DAYS || row >= WEEKS)
				return -1;
			return row * DAYS + col;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = resolveSize((int) (WEEKS * 48 * mDensity), heightMeasureSpec);
			setMeasuredDimension(width, height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cellWidth = (float) getWidth() / DAYS;
			float cellHeight = (float) getHeight() / WEEKS;
			float pad = 3 * mDensity;
			int today = julianDay(System.currentTimeMillis());
			int selected = julianDay(mSelectedDay.getTimeInMillis());

			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = mPaint.getFontMetrics();

			for (int i = 0; i < CELLS; i++) {
				float left = (i % DAYS) * cellWidth;
				float top = (i / DAYS) * cellHeight;
				float right = left + cellWidth;
				float bottom = top + cellHeight;

				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(mCellInMonth[i] ? COLOR_MONTH_BACKGROUND : COLOR_OTHER_MONTH_BACKGROUND);
				canvas.drawRect(left, top, right, bottom, mPaint);
				if (mCellJulianDay[i] == selected) {
					mPaint.setColor(COLOR_SELECTED_BACKGROUND);
					canvas.drawRect(left, top, right, bottom, mPaint);
				}

				boolean isToday = (mCellJulianDay[i] == today);
				mPaint.setColor(isToday ? COLOR_TODAY : (mCellInMonth[i] ? COLOR_DAY_NUMBER : COLOR_OTHER_MONTH_DAY_NUMBER));
				mPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				// The number stands at the top of the cell, above the marks.
				float baseline = top + pad - fm.ascent;
				canvas.drawText(Integer.toString(mCellDayOfMonth[i]), left + cellWidth / 2, baseline, mPaint);

				drawMarks(canvas, mCellColors.get(i), left, baseline + fm.descent + pad, right, bottom - pad);

				if (isToday) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(2 * mDensity);
					mPaint.setColor(COLOR_TODAY);
					canvas.drawRect(left + mDensity, top + mDensity, right - mDensity, bottom - mDensity, mPaint);
				}
			}

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(COLOR_GRID_LINES);
			for (int row = 1; row < WEEKS; row++)
				canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, mPaint);
			for (int col = 1; col < DAYS; col++)
				canvas.drawLine(col * cellWidth, 0, col * cellWidth, getHeight(), mPaint);
		}

		/**
		 * One bar per event, stacked from top; when not even one bar fits, a row of up to three
		 * dots at the bottom instead.
		 */
		private void drawMarks(Canvas canvas, ArrayList<Integer> colors, float left, float top, float right, float bottom) {
			if (colors.isEmpty())
				return;
			mPaint.setStyle(Paint.Style.FILL);
			float barHeight = 4 * mDensity;
			float gap = 2 * mDensity;
			int bars = (int) ((bottom - top + gap) / (barHeight + gap));
			if (bars > 0) {
				float inset = 4 * mDensity;
				for (int i = 0; i < colors.size() && i < bars; i++) {
					float y = top + i * (barHeight + gap);
					mPaint.setColor(colors.get(i));
					canvas.drawRect(left + inset, y, right - inset, y + barHeight, mPaint);
				}
			} else {
				float radius = 2 * mDensity;
				int dots = Math.min(colors.size(), 3);
				float step = 3 * radius;
				float x = (left + right) / 2 - (dots - 1) * step / 2;
				float y = bottom - radius;
				for (int i = 0; i < dots; i++) {
					mPaint.setColor(colors.get(i));
					canvas.drawCircle(x + i * step, y, radius, mPaint);
				}
			}
		}
	}
}
