/*
 * Runs the agenda's calendar question through the real FrmQuestion. openCalendar seeds the
 * questionnaire, three lookup tables and three events in the current month, then moves from the
 * first text question to the calendar. Helpers locate grid cells from the locale's first weekday,
 * send taps and swipes as raw touch events, and read the colours the grid paints by catching
 * drawRect. They also find rows, dialogs and lookup entries by id or text. The tests cover month
 * navigation, view modes, choosing an event as the answer and the rows saved for it, and creating,
 * editing and deleting events with the op and modified values stored in calendardata. They also
 * cover the record detail button and read-only mode. Dates follow the current month, so the
 * expected strings are built from the month field.
 */
package com.belsaro.smartcrm.android.gui;

import static com.belsaro.smartcrm.android.Collections.AGENDA;
import static com.belsaro.smartcrm.android.Collections.menu;
import static com.belsaro.smartcrm.android.Collections.menuItem;
import static com.belsaro.smartcrm.android.Collections.q;
import static com.belsaro.smartcrm.android.Collections.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.belsaro.android.lib.gui.widget.calendar.CalendarEvent;
import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.CalendarData;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The calendar question (tipo 18) of the agenda, opened as the app opens it: the agenda starts on
 * a text question and Next shows the calendar. Events lie on the 10th to 12th of this month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarQuestionTest {

	/**
	 * ARGB forms of the colour strings given to the seeded events (#ffcc0000 for E2, #ff0099cc for
	 * E1, #ff669900 for E3), so marks and row backgrounds compare as ints.
	 */
	private static final int RED = 0xFFCC0000, AZURE = 0xFF0099CC, GREEN = 0xFF669900;

	private final AppRunner runner = new AppRunner();
	/**
	 * Today's year and month as yyyyMM. Seeded dates append a two-digit day, e.g. month + "10" for
	 * the 10th, and month.substring(4) is the two-digit month shown in times that span days.
	 */
	private final String month = new SimpleDateFormat("yyyyMM").format(new GregorianCalendar().getTime());

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/**
	 * Clienti (with a second field) or Fornitori on the first row, Attività under Clienti on the
	 * second; E2 (reported) and E1 on the 10th, E3 from the 11th 22:00 to the 13th at midnight.
	 */
	private FrmQuestion openCalendar(String condizione) throws Exception {
		// The calendar is question 2, of type 18, between two text questions. condizione fills its
		// condition field, so "|RO|" makes it read-only.
		Collections.questionnaire(AGENDA, "Agenda", "", q(1, "Zona?", 3),
				q(AGENDA, 2, "Appuntamento?", 18, 0, 0, "", condizione, "CLIENTI|||FORNITORI&ATTIVITA", "FORNITORI", "", "", "", ""),
				q(3, "Esito?", 3));
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		f.getDAOTabGenDef().insertRecord(def("CLIENTI", "Clienti", "Città"), false);
		f.getDAOTabGenDef().insertRecord(def("FORNITORI", "Fornitori", ""), false);
		f.getDAOTabGenDef().insertRecord(def("ATTIVITA", "Attività", ""), false);
		f.getDAOTabGen().insertRecord(tg("CLIENTI", "C1", "Rossi Spa", "Milano"), false);
		f.getDAOTabGen().insertRecord(tg("CLIENTI", "C2", "Bianchi Srl", "Roma"), false);
		f.getDAOTabGen().insertRecord(tg("FORNITORI", "F1", "Verdi", ""), false);
		f.getDAOTabGen().insertRecord(tg("ATTIVITA", "A1", "Visita", ""), false);
		// E1 runs from 10:00 to 11:00 on the 10th over Rossi Spa and Visita, in azure with a note.
		// End date and time come before the key, and start date and time come after the record
		// keys.
		f.getDAOCalendarData().insertRecord(new CalendarData("#ff0099cc", "portare listino", "", "", "", "", month + "10", "1100", "E1", "C1|A1", month + "10", "1000", "CLIENTI|ATTIVITA", "Rossi Spa|Visita", 0, 0, 0, 0), false);
		// E2 runs from 08:00 to 09:00 on the 10th; the 1 after the descriptions is the reported
		// flag, stored as flag1.
		f.getDAOCalendarData().insertRecord(new CalendarData("#ffcc0000", "", "", "", "", "", month + "10", "0900", "E2", "C2|-", month + "10", "0800", "CLIENTI|-", "Bianchi Srl|-", 1, 0, 0, 0), false);
		// E3 starts on the 11th at 22:00 and ends on the 13th at 00:00.
		f.getDAOCalendarData().insertRecord(new CalendarData("#ff669900", "", "", "", "", "", month + "13", "0000", "E3", "F1|-", month + "11", "2200", "FORNITORI|-", "Verdi|-", 0, 0, 0, 0), false);
		FrmQuestion fq = Collections.open(runner);
		// The first question is plain text, so Next reaches the calendar. The assertion makes
		// every test fail early if the calendar view did not appear.
		menu(runner, fq, R.string.nextMenu);
		assertNotNull(fq.findViewById(R.id.calendarView));
		return fq;
	}

	private static TabGenDef def(String name, String desc, String desc2) {
		// The key field is labelled Nome, and desc2 labels the second field; it is empty for
		// tables with one field.
		return new TabGenDef(name, desc, 0, 0, 0, "", "", 1, "Nome", desc2, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	private static TabGen tg(String tab, String key, String v1, String v2) {
		return new TabGen(tab, key, v1, v2, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	private static String text(FrmQuestion f, int id) {
		return text(f.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Keys of the events listed under the day, in list order. */
	private static String listed(FrmQuestion f) {
		ListView lv = (ListView) f.findViewById(R.id.eventList);
		StringBuilder sb = new StringBuilder();
		// Joins the CalendarEvent keys with spaces; an empty list gives "".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((CalendarEvent) lv.getAdapter().getItem(i)).key).append(' ');
		return sb.toString().trim();
	}

	/** The list row of the event, laid out as the list shows it. */
	private static View row(FrmQuestion f, String key) {
		ListView lv = (ListView) f.findViewById(R.id.eventList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((CalendarEvent) lv.getAdapter().getItem(i)).key.equals(key)) {
				// A fresh row from the adapter is not attached to the list, so it is measured at
				// 480 pixels wide with free height to lay out its children before its views are
				// read.
				View row = lv.getAdapter().getView(i, null, lv);
				row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
				return row;
			}
		}
		// Names the keys listed, so a failing test shows what was there.
		throw new AssertionError("no row " + key + " in " + listed(f));
	}

	private static View grid(FrmQuestion f) {
		// The month grid is the first child of the month view.
		return ((ViewGroup) f.findViewById(R.id.month)).getChildAt(0);
	}

	/** Index of this month's day in the grid, which starts on the locale's first day of the week. */
	private static int cell(int day) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Leading blank cells come first. With Monday as the first weekday (2) and the 1st on a
		// Wednesday (4), (4 - 2 + 7) % 7 = 2, so day 10 is index 2 + 9 = 11, in row 1 and column
		// 4. Adding 7 keeps the difference positive when the month's first weekday number is below
		// the locale's.
		return (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7 + day - 1;
	}

	private static void touch(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// One move halfway between start and end x turns the gesture into a swipe. Equal x values
		// send only down and up, which is a tap.
		if (x1 != x2) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private void tapDay(FrmQuestion f, int day) {
		View g = grid(f);
		// Centre of the day's cell in a grid of 7 columns and 6 rows. For index 11 on a
		// 700-pixel-wide grid, x = (4 + 0.5) * 700 / 7 = 450.
		float x = (cell(day) % 7 + 0.5f) * g.getWidth() / 7, y = (cell(day) / 7 + 0.5f) * g.getHeight() / 6;
		touch(g, x, y, x, y);
		runner.settle();
	}

	/** Colours the grid paints as filled rectangles inside the cell of this month's day. */
	private static List<Integer> marks(FrmQuestion f, int day) {
		View g = grid(f);
		float left = (cell(day) % 7) * g.getWidth() / 7f, top = (cell(day) / 7) * g.getHeight() / 6f;
		float right = left + g.getWidth() / 7f, bottom = top + g.getHeight() / 6f;
		List<Integer> colors = new ArrayList<>();
		// Draws the grid into an off-screen canvas that records, instead of painting, the colour
		// of each filled rectangle lying strictly inside the cell, in drawing order. Only this
		// drawRect overload is caught, and rectangles reaching the cell border are left out.
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint p) {
				if (l > left && r < right && t > top && b < bottom && p.getStyle() == Paint.Style.FILL) colors.add(p.getColor());
			}
		});
		return colors;
	}

	/** Taps a menu item as the action bar does: its own click listener first. */
	private void invoke(MenuItem item) {
		((MenuItemImpl) item).invoke();
		runner.settle();
	}

	private static MenuItem newEventItem(FrmQuestion f) {
		// Returns null unless the first action item is visible and titled Nuovo Evento, so
		// readOnlyHidesCreationAndEditing can assert that it is absent.
		return f.mnuQuestionAction1.isVisible() && "Nuovo Evento".contentEquals(f.mnuQuestionAction1.getTitle()) ? f.mnuQuestionAction1 : null;
	}

	/** The showing dialog that holds a view with this id. */
	private static Dialog shown(int id) {
		// Looks through every dialog shown during the test and keeps only those still open,
		// because several can be up at once, such as the event editor under a lookup. Returns null
		// when none holds the id.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	private void pickListItem(int index) {
		((AlertDialog) AppRunner.dialog()).getListView().performItemClick(null, index, 0);
		runner.settle();
	}

	/** Taps the lookup row with this description. */
	private void pickLookup(String description) {
		// The lookup dialog is found by its result layout; each child row carries its description
		// in itemValue.
		ViewGroup result = (ViewGroup) shown(R.id.linearLayoutResult).findViewById(R.id.linearLayoutResult);
		for (int i = 0; i < result.getChildCount(); i++) {
			TextView rb = (TextView) result.getChildAt(i).findViewById(R.id.itemValue);
			if (rb.getText().toString().equals(description)) {
				rb.performClick();
				runner.settle();
				return;
			}
		}
		throw new AssertionError("no lookup row " + description);
	}

	private void setTime(Dialog editor, int buttonId, int hour, int minute) {
		editor.findViewById(buttonId).performClick();
		// Expects the time picker opened by the button to be the dialog on top.
		TimePickerDialog picker = (TimePickerDialog) AppRunner.dialog();
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		runner.settle();
	}

	/** Month view: the month's title, marks in the events' colours, day lists by start, next and previous month. */
	@Test
	public void monthViewMarksDaysListsTheDayAndMoves() throws Exception {
		FrmQuestion f = openCalendar("");
		GregorianCalendar now = new GregorianCalendar();
		String title = new SimpleDateFormat("MMMM yyyy").format(now.getTime());
		// Month name in the default locale, with its first letter in upper case.
		assertEquals(title.substring(0, 1).toUpperCase() + title.substring(1), text(f, R.id.currentMonth));

		// Day 10 holds E2 and then E1, in the order they start, so red comes before azure. E3
		// marks the 11th and 12th but not the 13th, where it ends at midnight.
		assertEquals(List.of(RED, AZURE), marks(f, 10));
		assertEquals(List.of(GREEN), marks(f, 11));
		assertEquals(List.of(GREEN), marks(f, 12));
		assertEquals(List.of(), marks(f, 13));

		tapDay(f, 10);
		now.set(Calendar.DAY_OF_MONTH, 10);
		assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy").format(now.getTime()), text(f, R.id.date));
		// Listed by start: E2 at 08:00 before E1 at 10:00.
		assertEquals("E2 E1", listed(f));
		View e2 = row(f, "E2");
		assertEquals("08:00 - 09:00", text(e2, R.id.time));
		assertEquals("Bianchi Srl", text(e2, R.id.itemValueReported));
		// E2 is reported, so its reported layout shows the description and the not-reported layout
		// is gone.
		assertEquals(View.GONE, e2.findViewById(R.id.layoutNotReported).getVisibility());
		assertEquals(RED, ((ColorDrawable) e2.findViewById(R.id.eventColor).getBackground()).getColor());
		View e1 = row(f, "E1");
		assertEquals("Rossi Spa", text(e1, R.id.itemValue));
		assertEquals("Visita", text(e1, R.id.other));
		assertEquals("portare listino", text(e1, R.id.note));

		// An event ending at midnight is not on the day it ends
		tapDay(f, 12);
		assertEquals("E3", listed(f));
		// Because E3 spans days, each end shows day/month before its time, e.g. 11/MM 22:00 -
		// 13/MM 00:00.
		assertEquals("11/" + month.substring(4) + " 22:00 - 13/" + month.substring(4) + " 00:00", text(row(f, "E3"), R.id.time));
		tapDay(f, 13);
		assertEquals("", listed(f));

		View g = grid(f);
		// Swiping from right to left shows next month. Two swipes from left to right then go back
		// two months, to the month before this one.
		touch(g, g.getWidth() * 0.9f, 50, g.getWidth() * 0.1f, 50);
		GregorianCalendar next = new GregorianCalendar();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertTrue(text(f, R.id.currentMonth), text(f, R.id.currentMonth).equalsIgnoreCase(new SimpleDateFormat("MMMM yyyy").format(next.getTime())));
		touch(g, g.getWidth() * 0.1f, 50, g.getWidth() * 0.9f, 50);
		touch(g, g.getWidth() * 0.1f, 50, g.getWidth() * 0.9f, 50);
		next.add(Calendar.MONTH, -2);
		assertTrue(text(f, R.id.currentMonth), text(f, R.id.currentMonth).equalsIgnoreCase(new SimpleDateFormat("MMMM yyyy").format(next.getTime())));
	}

	/** The three view modes from the buttons and from the action bar's list. */
	@Test
	public void viewModesFromButtonsAndActionBar() throws Exception {
		FrmQuestion f = openCalendar("");
		// These are the calendar frame, the list container and the month title, whose visibility
		// each mode sets.
		View cal = f.findViewById(R.id.cal_frame), list = f.findViewById(R.id.listConteiner), title = f.findViewById(R.id.currentMonth);
		f.findViewById(R.id.calendarPanelButton).performClick();
		assertEquals(View.VISIBLE, cal.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		f.findViewById(R.id.listPanelButton).performClick();
		assertEquals(View.GONE, cal.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, title.getVisibility());
		f.findViewById(R.id.bothPanelButton).performClick();
		assertEquals(View.VISIBLE, cal.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		assertEquals(3, f.getActionBar().getNavigationItemCount());
		// Navigation item 2 shows only the list, 1 shows only the calendar, and 0 shows both.
		f.getActionBar().setSelectedNavigationItem(2);
		runner.settle();
		assertEquals(View.GONE, cal.getVisibility());
		f.getActionBar().setSelectedNavigationItem(1);
		runner.settle();
		assertEquals(View.GONE, list.getVisibility());
		f.getActionBar().setSelectedNavigationItem(0);
		runner.settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, cal.getVisibility());
	}

	/** A row tap selects the event as the answer: Next shows, going back shows it selected, Save stores the ext rows. */
	@Test
	public void selectedEventIsTheAnswer() throws Exception {
		FrmQuestion f = openCalendar("");
		// Next is absent until an event has been chosen.
		assertNull(menuItem(f, R.string.nextMenu));
		tapDay(f, 10);
		row(f, "E1").performClick();
		assertNotNull(menuItem(f, R.string.nextMenu));
		menu(runner, f, R.string.nextMenu);
		assertEquals("Esito?", Collections.question(f));

		menu(runner, f, R.string.previousMenu);
		// After going back, the date header names the 10th; the weekday before the first space is
		// cut off.
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(month + "10")), text(f, R.id.date).substring(text(f, R.id.date).indexOf(' ') + 1));
		// The chosen row is highlighted in E1's azure at alpha 0x40.
		assertEquals(0x400099CC, ((ColorDrawable) row(f, "E1").getBackground()).getColor());
		assertNotNull(menuItem(f, R.string.nextMenu));

		menu(runner, f, R.string.nextMenu);
		menu(runner, f, R.string.save);
		// Saving stores one answersext row per table of the chosen event, numbered by progressivo:
		// CLIENTI C1 with Rossi Spa, then ATTIVITA A1 with Visita. Each row holds start and end as
		// yyyyMMddHHmmss, e.g. month + "10100000" for the 10th at 10:00, followed by the event key
		// and its note.
		assertEquals("1,|CLIENTI|-|C1|,Rossi Spa," + month + "10100000," + month + "10110000,E1,portare listino;"
				+ "2,|ATTIVITA|-|A1|,Visita," + month + "10100000," + month + "10110000,E1,portare listino;",
				rows("SELECT progressivo, keyval, val01, val02, val03, val04, val05 FROM answersext WHERE idq=" + AGENDA + " AND idd=2 ORDER BY progressivo"));
	}

	/** New event: type chooser, lookup, colour, times (start before end), notes; stored with op 1 and modified 1. */
	@Test
	public void newEventIsCreatedAndStored() throws Exception {
		FrmQuestion f = openCalendar("");
		tapDay(f, 10);
		invoke(newEventItem(f));
		String types = runner.describe();
		// The type chooser lists the first-row tables; index 0 opens the lookup on Clienti.
		assertTrue(types, types.contains("Clienti") && types.contains("Fornitori"));
		pickListItem(0);
		String lookup = runner.describe();
		assertTrue(lookup, lookup.contains("Rossi Spa") && lookup.contains("Bianchi Srl"));
		pickLookup("Rossi Spa");

		Dialog editor = shown(R.id.confirm);
		ViewGroup rows = (ViewGroup) editor.findViewById(R.id.conteiner);
		assertEquals("Clienti", text(rows.getChildAt(0), R.id.selectedType));
		assertEquals("Rossi Spa", text(rows.getChildAt(0), R.id.selectDetailButton));
		// Once Clienti is chosen, the second row offers Attività, the table set under Clienti.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.detailButton).getVisibility());
		assertEquals("Attività", text(rows.getChildAt(1), R.id.selectedType));
		rows.getChildAt(1).findViewById(R.id.selectDetailButton).performClick();
		runner.settle();
		pickLookup("Visita");

		editor.findViewById(R.id.colorChooser).performClick();
		runner.settle();
		ListView colors = ((AlertDialog) AppRunner.dialog()).getListView();
		// Row 1 of the colour list is Verde, the green that E3 uses.
		assertEquals("Verde", text(colors.getAdapter().getView(1, null, colors), R.id.nameColor));
		pickListItem(1);
		assertEquals(GREEN, ((ColorDrawable) editor.findViewById(R.id.colorChooser).getBackground()).getColor());

		setTime(editor, R.id.startTime, 9, 0);
		// An end before the start disables Confirm until a later end is set.
		setTime(editor, R.id.endTime, 8, 30);
		assertFalse(editor.findViewById(R.id.confirm).isEnabled());
		setTime(editor, R.id.endTime, 10, 30);
		assertTrue(editor.findViewById(R.id.confirm).isEnabled());
		((EditText) editor.findViewById(R.id.notes)).setText("chiamare prima");
		editor.findViewById(R.id.confirm).performClick();
		runner.settle();

		assertFalse(editor.isShowing());
		// The new event is stored on the 10th from 09:00 to 10:30, with flag1 0, op 1 and modified
		// 1.
		assertEquals(month + "10,0900," + month + "10,1030,CLIENTI|ATTIVITA,C1|A1,Rossi Spa|Visita,#ff669900,chiamare prima,0,1,1;",
				rows("SELECT startdate, starttime, enddate, endtime, tabname, reckey, tgval, color, custom1, flag1, op, modified FROM calendardata WHERE eventkey NOT LIKE 'E%'"));
		// All seeded keys start with E, so the only row this selects is the created event.
		String key = rows("SELECT eventkey FROM calendardata WHERE eventkey NOT LIKE 'E%'").replace(";", "");
		// The new event starts at 09:00, so it is listed and marked between E2 and E1.
		assertEquals("E2 " + key + " E1", listed(f));
		assertEquals(List.of(RED, GREEN, AZURE), marks(f, 10));
	}

	/** Edit keeps the event's key and reported flag and stores op 2; delete asks, stores op 3 and drops the event. */
	@Test
	public void editAndDeleteEvents() throws Exception {
		FrmQuestion f = openCalendar("");
		tapDay(f, 10);
		row(f, "E2").findViewById(R.id.btnEditEvent).performClick();
		runner.settle();
		Dialog editor = shown(R.id.confirm);
		// In edit mode the colour button reads Modifica Evento and Confirm reads Modifica.
		assertEquals("Modifica Evento", text(editor.getWindow().getDecorView(), R.id.colorChooser));
		assertEquals("Modifica", text(editor.getWindow().getDecorView(), R.id.confirm));
		assertEquals("Bianchi Srl", text(((ViewGroup) editor.findViewById(R.id.conteiner)).getChildAt(0), R.id.selectDetailButton));
		((EditText) editor.findViewById(R.id.notes)).setText("spostato");
		editor.findViewById(R.id.confirm).performClick();
		runner.settle();
		// Only the note changed: colour, times, tables, keys and the reported flag are kept, and
		// op becomes 2.
		assertEquals("#ffcc0000,0800,0900,CLIENTI|-,C2|-,spostato,1,2,1;",
				rows("SELECT color, starttime, endtime, tabname, reckey, custom1, flag1, op, modified FROM calendardata WHERE eventkey='E2'"));
		assertEquals("E2 E1", listed(f));
		assertEquals("spostato", text(row(f, "E2"), R.id.note));
		assertEquals(View.VISIBLE, row(f, "E2").findViewById(R.id.layoutReported).getVisibility());

		row(f, "E1").findViewById(R.id.btnEditEvent).performClick();
		runner.settle();
		shown(R.id.confirm).findViewById(R.id.delete).performClick();
		runner.settle();
		assertTrue(runner.describe(), runner.describe().contains("Conferma Eliminazione"));
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runner.settle();
		assertNull(shown(R.id.confirm));
		// Deletion keeps the row with op 3 and modified 1, while E1 leaves both the list and the
		// grid.
		assertEquals("3,1;", rows("SELECT op, modified FROM calendardata WHERE eventkey='E1'"));
		assertEquals("E2", listed(f));
		assertEquals(List.of(RED), marks(f, 10));
	}

	/** The detail button opens the record on FrmRecordDetail, or says it no longer exists. */
	@Test
	public void detailButtonOpensTheRecord() throws Exception {
		FrmQuestion f = openCalendar("");
		tapDay(f, 10);
		row(f, "E1").findViewById(R.id.detailButton).performClick();
		runner.settle();
		assertTrue(runner.top() instanceof FrmRecordDetail);
		assertTrue(runner.describe(), runner.describe().contains("Rossi Spa") && runner.describe().contains("Milano"));
		runner.top().finish();
		runner.settle();
		assertTrue(runner.top() == f);

		// Removes the record behind E1 while the event still refers to it.
		AppDb.getInstance().getSqliteDb().execSQL("DELETE FROM tabgen WHERE reckey='C1'");
		row(f, "E1").findViewById(R.id.detailButton).performClick();
		runner.settle();
		assertTrue(runner.top() == f);
		assertTrue(runner.describe(), runner.describe().contains("Il record selezionato non esiste più"));
	}

	/** After Edit, a cancelled type chooser (or lookup) and a closed editor, the next event is a new one. */
	@Test
	public void cancelledEditLeavesNoEditModeBehind() throws Exception {
		FrmQuestion f = openCalendar("");
		tapDay(f, 10);
		// Pass 0 cancels the type chooser, and pass 1 picks the first type and cancels its lookup.
		// Each time the editor must stay open, and after it is closed a new event must open in
		// create mode.
		for (int lookup = 0; lookup < 2; lookup++) {
			row(f, "E1").findViewById(R.id.btnEditEvent).performClick();
			runner.settle();
			Dialog editor = shown(R.id.confirm);
			((ViewGroup) editor.findViewById(R.id.conteiner)).getChildAt(0).findViewById(R.id.selectDetailButton).performClick();
			runner.settle();
			if (lookup == 1) {
				pickListItem(0);
				shown(R.id.linearLayoutResult).cancel();
			} else {
				AppRunner.dialog().cancel();
			}
			runner.settle();
			assertTrue(editor.isShowing());
			editor.cancel();
			runner.settle();

			invoke(newEventItem(f));
			// Cancelling the type chooser still leaves an editor, titled Nuovo Evento with Delete
			// hidden.
			AppRunner.dialog().cancel();
			runner.settle();
			Dialog created = shown(R.id.confirm);
			assertEquals("Nuovo Evento", text(created.getWindow().getDecorView(), R.id.colorChooser));
			assertEquals(View.GONE, created.findViewById(R.id.delete).getVisibility());
			created.cancel();
			runner.settle();
		}
	}

	/** Read-only: no new event and no edit buttons; otherwise the list's add button opens the editor. */
	@Test
	public void readOnlyHidesCreationAndEditing() throws Exception {
		FrmQuestion f = openCalendar("|RO|");
		tapDay(f, 10);
		assertNull(newEventItem(f));
		assertEquals(View.GONE, f.findViewById(R.id.addEvent).getVisibility());
		assertEquals(View.GONE, row(f, "E1").findViewById(R.id.btnEditEvent).getVisibility());
		// Read-only still lets a row tap choose the answer.
		row(f, "E1").performClick();
		assertNotNull(menuItem(f, R.string.nextMenu));
	}

	@Test
	public void addButtonOpensTheEditor() throws Exception {
		FrmQuestion f = openCalendar("");
		// Even without a tapped day, the add button shows the table list, which includes
		// Fornitori, along with the event editor.
		assertEquals(View.VISIBLE, f.findViewById(R.id.addEvent).getVisibility());
		f.findViewById(R.id.addEvent).performClick();
		runner.settle();
		assertTrue(runner.describe(), runner.describe().contains("Fornitori"));
		assertNotNull(shown(R.id.confirm));
	}
}
