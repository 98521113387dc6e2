/*
 * Drives the questionnaire form through Robolectric, one screen-level scenario per test: each test
 * defines a questionnaire with the Collections helpers, opens the form through the shared
 * AppRunner, then types into inputs, taps menu items and answers dialogs just as a user would. The
 * checks read the shown question, the widgets, the spoken text, toasts and the rows written to the
 * answers, draft and group tables. AppRunner also settles posted work and describes the screen.
 * Its state is torn down after every test. Parameters set through AppParams apply only to the test
 * that sets them.
 */
package com.belsaro.smartcrm.android.gui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.belsaro.smartcrm.android.Collections.AGENDA;
import static com.belsaro.smartcrm.android.Collections.dialogButton;
import static com.belsaro.smartcrm.android.Collections.menu;
import static com.belsaro.smartcrm.android.Collections.menuItem;
import static com.belsaro.smartcrm.android.Collections.q;
import static com.belsaro.smartcrm.android.Collections.rows;
import static com.belsaro.smartcrm.android.Collections.question;
import static com.belsaro.smartcrm.android.Collections.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppGpsService;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.QuestionAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FrmQuestionTest {

	/**
	 * A new runner per test, since JUnit builds a fresh instance of the class for each test
	 * method.
	 */
	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		// Static shutdown after every test, so that singletons such as AppDb and AppParams start
		// empty for the next test.
		AppRunner.shutDown();
	}

	/**
	 * Sets the text straight on the shared input field without key events, so any limit the form
	 * applies shows up only when the value is read back or saved.
	 */
	private static void type(FrmQuestion f, String text) {
		EditText txt = view(f, R.id.txtInput);
		txt.setText(text);
	}

	/**
	 * Cuts the screen description down to the part that starts at the dialog heading. If no dialog
	 * is open, indexOf returns -1 and substring throws, so call this only while a dialog is shown.
	 */
	private String dialogText() {
		return runner.describe().substring(runner.describe().indexOf("Finestra di dialogo"));
	}

	/** Each basic type answered on its panel, then Save stores the answers and the agenda starts again. */
	@Test
	public void basicTypesAreAnsweredAndStored() throws Exception {
		AppParams.getInstance().setValue("loctype", 0);
		// Eight questions with ids 1 to 8, one for each basic panel. The short q(id, text, type)
		// form and the long form both add to the AGENDA questionnaire.
		Collections.questionnaire(AGENDA, "Visita", "",
				q(AGENDA, 1, "Cliente?", 3, 0, 0, "", "", "", "", "0|5", "", "", ""),
				q(2, "Note?", 30),
				q(AGENDA, 3, "Quanti pezzi?", 4, 0, 0, "", "", "1|10", "", "", "", "", ""),
				q(4, "Sconto?", 5),
				q(5, "Grazie per le risposte.", 49),
				q(AGENDA, 6, "Ordine confermato?", 2, 100, 0, "", "", "", "", "", "", "", ""),
				q(AGENDA, 7, "Colori?", 1, 101, 0, "", "", "", "", "", "", "", ""),
				new Question(AGENDA, 8, "Quantità per articolo?", 10, 102, 8, "", 0, "", "|TO|", "", "", "", "", "", "", "", ""));
		// The item lists 100, 101 and 102 are the ones questions 6, 7 and 8 pass as their fourth
		// argument.
		Collections.items(100, "Sì", "No");
		Collections.items(101, "Rosso", "Verde", "Blu");
		Collections.items(102, "Penne", "Matite");
		FrmQuestion f = Collections.open(runner);

		assertEquals("Cliente?", question(f));
		type(f, "Rossi Mario");
		// With the "0|5" argument, the typed two-word value is expected to read back as its first
		// five characters.
		assertEquals("Rossi", ((EditText) view(f, R.id.txtInput)).getText().toString());
		menu(runner, f, R.string.nextMenu);
		assertEquals("Note?", question(f));
		// The embedded newline comes back as a space in the saved row for question 2 (see the
		// expected rows below).
		type(f, "Passare\ngiovedì");
		menu(runner, f, R.string.nextMenu);
		type(f, "7");
		menu(runner, f, R.string.nextMenu);
		type(f, "2.5");
		menu(runner, f, R.string.nextMenu);
		// Question 5 only shows text. It gets no row in the answers table, so the expected rows go
		// from idd 4 straight to 6.
		assertEquals("Grazie per le risposte.", question(f));
		menu(runner, f, R.string.nextMenu);

		LinearLayout items = view(f, R.id.scrollLinearQuestionConteiner_01);
		assertEquals("Ordine confermato?", question(f));
		RadioButton si = items.getChildAt(0).findViewById(R.id.itemValue);
		RadioButton no = items.getChildAt(1).findViewById(R.id.itemValue);
		// The choices act as a single-choice group: clicking the second one clears the first. The
		// stored value "|2" is the 1-based position of the chosen item.
		si.performClick();
		no.performClick();
		assertFalse(si.isChecked());
		assertTrue(no.isChecked());
		menu(runner, f, R.string.nextMenu);

		// The first and third checkboxes are ticked, which gives the stored value "1||3".
		items = view(f, R.id.scrollLinearQuestionConteiner_02);
		((CheckBox) items.getChildAt(0).findViewById(R.id.itemValue)).performClick();
		((CheckBox) items.getChildAt(2).findViewById(R.id.itemValue)).performClick();
		menu(runner, f, R.string.nextMenu);

		assertEquals("Quantità per articolo?", question(f));
		// Question 8 is the last one, so the form offers no Next item here, only Save.
		assertNull(menuItem(f, R.string.nextMenu));
		LinearLayout grid = view(f, R.id.listLayoutResult);
		// Two increments give the first item a quantity of 2, and the second item is typed as 3.
		// The total reads 5, and the stored value is "102-1{2}|2{3}", that is the list id followed
		// by item{quantity} pairs.
		Button inc = grid.getChildAt(0).findViewById(R.id.btnInc);
		inc.performClick();
		inc.performClick();
		((EditText) grid.getChildAt(1).findViewById(R.id.itemValue)).setText("3");
		assertEquals("Totale: 5", ((TextView) view(f, R.id.txtSum)).getText().toString());
		menu(runner, f, R.string.save);

		assertTrue(runner.describe(), dialogText().contains(f.getString(R.string.msgFrmQuestionEndOk)));
		// rows joins the columns with commas and ends each row with ";". Every answer carries
		// modified = 1.
		assertEquals("1,Rossi,1;2,Passare giovedì,1;3,7,1;4,2.5,1;6,|2,1;7,1||3,1;8,102-1{2}|2{3},1;",
				rows("SELECT idd, val, modified FROM answers WHERE idq=? ORDER BY idd", AGENDA));
		// A single answers-group row is written for the saved collection.
		assertEquals("1;", rows("SELECT modified FROM answersgroups WHERE idq=?", AGENDA));

		// Confirming the end dialog starts the agenda questionnaire again from an empty first
		// question that has no Previous.
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Cliente?", question(f));
		assertEquals("", ((EditText) view(f, R.id.txtInput)).getText().toString());
		assertNull(menuItem(f, R.string.previousMenu));
	}

	/** Time, date and date-time pickers give hh:mm, the date, and date|time. */
	@Test
	public void timeAndDateAnswers() throws Exception {
		// The first question starts from the default "09:30". The second is a combined date and
		// time question.
		Collections.questionnaire(AGENDA, "Visita", "",
				new Question(AGENDA, 1, "Ora?", 6, 0, 1, "09:30", 0, "", "", "", "", "", "", "", "", "", ""),
				new Question(AGENDA, 2, "Giorno e ora?", 8, 0, 2, "", 1, "", "", "", "", "", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		android.widget.TimePicker tp = view(f, R.id.tmInput);
		assertEquals(9, (int) tp.getCurrentHour());
		// Only the hour changes, so the minutes from the default are kept and give "14:30".
		tp.setCurrentHour(14);
		menu(runner, f, R.string.nextMenu);
		assertEquals("14:30", AppDataCollection.getInstance().getAnswerValueOfQuestion(1));
		android.widget.DatePicker dp = view(f, R.id.dtInput);
		dp.updateDate(2024, 4, 17);
		((android.widget.TimePicker) view(f, R.id.tmInput)).setCurrentHour(8);
		((android.widget.TimePicker) view(f, R.id.tmInput)).setCurrentMinute(5);
		menu(runner, f, R.string.save);
		// The stored value ends with "|08:05": the time after the pipe, with hour 8 and minute 5
		// padded to two digits.
		assertTrue(rows("SELECT val FROM answers WHERE idd=2").matches(".*2024.*\\|08:05;"));
	}

	/** Next stops on a required empty answer and on a value out of range; Prev walks back through the visited questions. */
	@Test
	public void nextStopsOnRequiredAndRangePrevWalksBack() throws Exception {
		// Only question 1 passes 1 where the others pass 0, and it is the one that blocks Next
		// while empty. Question 2 takes the range "1|10".
		Collections.questionnaire(AGENDA, "Visita", "",
				q(AGENDA, 1, "Cliente?", 3, 0, 1, "", "", "", "", "", "", "", ""),
				q(AGENDA, 2, "Quanti pezzi?", 4, 0, 0, "", "", "1|10", "", "", "", "", ""),
				q(3, "Note?", 3));
		FrmQuestion f = Collections.open(runner);
		assertNull(menuItem(f, R.string.previousMenu));

		menu(runner, f, R.string.nextMenu);
		assertTrue(dialogText().contains(f.getString(R.string.msgFrmQuestionAnswerRequired)));
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Cliente?", question(f));

		type(f, "Rossi");
		menu(runner, f, R.string.nextMenu);
		type(f, "50");
		menu(runner, f, R.string.nextMenu);
		// 50 is above 10. The message prints both limits as doubles, "1.0" and "10.0".
		assertTrue(dialogText().contains(f.getString(R.string.msgFrmQuestionAnswerInvalidValue) + " min : 1.0 max : 10.0"));
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Quanti pezzi?", question(f));
		type(f, "7");
		menu(runner, f, R.string.nextMenu);
		assertEquals("Note?", question(f));

		// Previous follows the visited path back and refills each question with the answer already
		// given.
		menu(runner, f, R.string.previousMenu);
		assertEquals("Quanti pezzi?", question(f));
		assertEquals("7", ((EditText) view(f, R.id.txtInput)).getText().toString());
		menu(runner, f, R.string.previousMenu);
		assertEquals("Cliente?", question(f));
		assertEquals("Rossi", ((EditText) view(f, R.id.txtInput)).getText().toString());
		assertNull(menuItem(f, R.string.previousMenu));
	}

	/** Functional questions route the collection: MSGBLOCK stops with its text, GOTO jumps, ALWAYS ENDQOK saves. */
	@Test
	public void functionalQuestionsRouteTheCollection() throws Exception {
		// Type 50 marks a functional question with no visible text. Each rule reads a source (Q_1
		// is question 1's answer), a test, a value and an action with its argument.
		Collections.questionnaire(AGENDA, "Visita", "",
				q(1, "Cliente?", 3),
				q(AGENDA, 2, "", 50, 0, 0, "Q_1", "CONTAINS", "", "sospeso|chiuso", "MSGBLOCK", "", "Cliente chiuso", ""),
				q(AGENDA, 3, "", 50, 0, 0, "Q_1", "IFEQUAL", "diretto", "", "GOTO", "", "5", ""),
				q(4, "Motivo?", 3),
				q(AGENDA, 5, "", 50, 0, 0, "V_x", "ALWAYS", "", "", "ENDQOK", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		// "chiuso" matches one of the CONTAINS values "sospeso|chiuso", so MSGBLOCK shows its text
		// and the form stays on question 1.
		type(f, "chiuso");
		menu(runner, f, R.string.nextMenu);
		assertTrue(dialogText().contains("Cliente chiuso"));
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Cliente?", question(f));

		// IFEQUAL "diretto" jumps to question 5, skipping question 4. Its ALWAYS ENDQOK then saves
		// at once, so only the answer to question 1 is stored and the agenda restarts.
		type(f, "diretto");
		menu(runner, f, R.string.nextMenu);
		assertEquals("Cliente?", question(f));
		assertTrue(dialogText().contains(f.getString(R.string.msgFrmQuestionEndOk)));
		assertEquals("1,diretto;", rows("SELECT idd, val FROM answers"));
		dialogButton(runner, BUTTON_POSITIVE);

		// "altro" matches neither rule, so the collection falls through to question 4.
		type(f, "altro");
		menu(runner, f, R.string.nextMenu);
		assertEquals("Motivo?", question(f));
	}

	/** A SAVE_AND_CLOSE question action shows in the action bar and saves the collection at once. */
	@Test
	public void saveAndCloseActionSavesAtOnce() throws Exception {
		Collections.questionnaire(AGENDA, "Visita", "", q(1, "Cliente?", 3), q(2, "Note?", 3));
		// The action gets the title "Salva e chiudi" and is tied to questionnaire AGENDA. It is
		// expected as the first options-menu item.
		AppDb.getInstance().getDAOFactory().getDAOQuestionsActions().insertRecord(new QuestionAction("SAVE_AND_CLOSE", "", "",
				"", "", "", "", "", "", "", "", "", "", "Salva e chiudi", "", 1, 1, AGENDA), false);
		FrmQuestion f = Collections.open(runner);
		MenuItem action = shadowOf(f).getOptionsMenu().getItem(0);
		assertTrue(action.isVisible());
		assertEquals("Salva e chiudi", action.getTitle().toString());
		type(f, "Rossi");
		// The action is fired through onMenuItemSelected, and settle then runs the posted save.
		// Question 2 is never reached, so only one answer row exists.
		f.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, action);
		Collections.settle(runner);
		assertTrue(dialogText().contains(f.getString(R.string.msgFrmQuestionEndOk)));
		assertEquals("1,Rossi;", rows("SELECT idd, val FROM answers"));
	}

	/** With the confirm parameter the save asks first; yes stores this collection (not the agenda one started after it). */
	@Test
	public void saveAsksToConfirmFirst() throws Exception {
		// With requestsaveinterviewconfirm set to 1, Save first shows a confirm dialog and writes
		// nothing until it is accepted.
		AppParams.getInstance().setValue("requestsaveinterviewconfirm", 1);
		Collections.questionnaire(AGENDA, "Visita", "", q(1, "Cliente?", 3));
		FrmQuestion f = Collections.open(runner);
		type(f, "Rossi");
		menu(runner, f, R.string.save);
		assertTrue(dialogText().contains(f.getString(R.string.msqFrmQuestionConfirmDataCollection)));
		assertEquals("", rows("SELECT val FROM answers"));
		dialogButton(runner, BUTTON_POSITIVE);
		assertTrue(dialogText().contains(f.getString(R.string.msgFrmQuestionEndOk)));
		assertEquals("1,Rossi;", rows("SELECT idd, val FROM answers"));
		// The second positive button closes the end dialog, which leaves a new empty collection.
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("", ((EditText) view(f, R.id.txtInput)).getText().toString());
	}

	/** Drafts: the menu saves a draft with its note (row and file) and starts the agenda again, the drawer counts it; home asks to abort or save a draft. */
	@Test
	public void draftFromMenuAndAbortFromActionBar() throws Exception {
		// The "|DF|" flag on the questionnaire goes with the draft menu item that the test uses.
		Collections.questionnaire(AGENDA, "Visita", "|DF|", q(1, "Cliente?", 3), q(2, "Note?", 3));
		FrmQuestion f = Collections.open(runner);
		// The draft item is not shown while the form has just opened.
		assertNull(menuItem(f, R.string.saveDraftMenu));
		type(f, "Rossi");
		menu(runner, f, R.string.nextMenu);
		type(f, "urgente");

		menu(runner, f, R.string.saveDraftMenu);
		assertTrue(dialogText().contains(f.getString(R.string.addDraftNote)));
		((EditText) AppRunner.dialog().findViewById(R.id.txtValue)).setText("da finire");
		dialogButton(runner, BUTTON_POSITIVE);
		// A draft row holds the questionnaire id, the typed note, a numeric file name ending in
		// ".draft" and modified = 1. The file of that name must exist in the app files directory,
		// and no answer rows are written.
		String draft = rows("SELECT idq, descrizione, custom1, modified FROM questionnairesdrafts");
		assertTrue(draft, draft.matches(AGENDA + ",da finire,\\d+\\.draft,1;"));
		assertTrue(new File(App.getInstance().getFilesDir(), draft.split(",")[2]).exists());
		assertEquals("", rows("SELECT val FROM answers"));
		assertEquals("Cliente?", question(f));
		type(f, "Bianchi");
		menu(runner, f, R.string.nextMenu);

		// The action-bar home id is sent straight to the form. Its dialog offers to abort or to
		// save a draft.
		f.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		Collections.settle(runner);
		assertTrue(dialogText().contains(f.getString(R.string.msgAbortOrDraftDataCollection)));
		// The positive button aborts: the agenda restarts, no answers are stored, and the drawer
		// count below stays at the single earlier draft.
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Cliente?", question(f));
		assertEquals("", rows("SELECT val FROM answers"));

		GridView list = (GridView) f.panelSmartCRMSlidingMenu.findViewById(R.id.questionnairesMainList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(f.getString(R.string.lbldrafts) + " 1", ((TextView) row.findViewById(R.id.txtCountBozze)).getText().toString());
	}

	/** The drawer: user, questionnaires with draft counts; a tap starts that questionnaire; close asks to exit; config opens the settings. */
	@Test
	public void drawerListsQuestionnairesAndStartsOne() throws Exception {
		Collections.questionnaire(AGENDA, "Agenda", "", q(1, "Cliente?", 3));
		Collections.questionnaire(200, "Ordini", "|GA|", q(200, 1, "Articolo?", 3, 0, 0, "", "", "", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		// The drawer header shows the name of the logged-in user.
		assertEquals("mario", ((TextView) f.panelSmartCRMSlidingMenu.findViewById(R.id.txtUsername)).getText().toString());
		GridView list = (GridView) f.panelSmartCRMSlidingMenu.findViewById(R.id.questionnairesMainList);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter order is not fixed here, so the position of "Ordini" is looked up before
		// tapping it.
		int ordini = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listValue)).getText().toString().equals("Ordini") ? 0 : 1;

		// With the GPS provider off, tapping questionnaire 200 (flagged "|GA|") only shows the
		// GPS-required toast and leaves the agenda question open.
		shadowOf((android.location.LocationManager) f.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		list.performItemClick(null, ordini, 0);
		Collections.settle(runner);
		assertEquals(f.getString(R.string.msgGpsAntennaRequiredErrror), ShadowToast.getTextOfLatestToast());
		assertEquals("Cliente?", question(f));

		shadowOf((android.location.LocationManager) f.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		list.performItemClick(null, ordini, 0);
		Collections.settle(runner);
		assertEquals("Articolo?", question(f));
		assertEquals("Ordini", f.getActionBar().getSubtitle().toString());

		// The config entry opens SettingsActivity on top. Finishing it and settling brings the
		// form back before the close check.
		f.panelSmartCRMSlidingMenu.findViewById(R.id.config).performClick();
		runner.settle();
		assertTrue(runner.top() instanceof SettingsActivity);
		runner.top().finish();
		runner.settle();

		// Close asks to exit, and the positive button finishes the form.
		f.panelSmartCRMSlidingMenu.findViewById(R.id.close).performClick();
		assertTrue(dialogText().contains(f.getString(R.string.exitDialog)));
		dialogButton(runner, BUTTON_POSITIVE);
		assertTrue(f.isFinishing());
	}

	/** The summary page lists the |P| answers; its goto link asks and goes back to that question. */
	@Test
	public void summaryListsFlaggedAnswersAndGoesBack() throws Exception {
		// Only question 1 carries the "|P|" flag. Question 3 is the summary page.
		Collections.questionnaire(AGENDA, "Visita", "",
				q(AGENDA, 1, "Cliente?", 3, 0, 0, "", "|P|", "", "", "", "", "", ""),
				q(2, "Interno?", 3),
				q(3, "Riepilogo", 48));
		FrmQuestion f = Collections.open(runner);
		type(f, "Rossi");
		menu(runner, f, R.string.nextMenu);
		type(f, "segreto");
		menu(runner, f, R.string.nextMenu);

		WebView web = view(f, R.id.webViewSummary);
		String page = new String(java.nio.file.Files.readAllBytes(new File(f.getFilesDir(), "tmp_summary.html").toPath()), "UTF-8");
		assertEquals("file://" + new File(f.getFilesDir(), "tmp_summary.html").getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("Rossi"));
		assertFalse(page.contains("segreto"));
		assertTrue(page.contains("htmlsummary.goToQuestion(1)"));

		// Stands in for the page's JavaScript call by invoking the registered "htmlsummary" bridge
		// through reflection. setAccessible lets the call go through even if the bridge class is
		// not public.
		Object bridge = shadowOf(web).getJavascriptInterface("htmlsummary");
		Method goTo = bridge.getClass().getMethod("goToQuestion", int.class);
		goTo.setAccessible(true);
		goTo.invoke(bridge, 1);
		Collections.settle(runner);
		// The bridge asks for confirmation first. Accepting it reopens question 1 with its earlier
		// answer.
		assertTrue(dialogText().contains(f.getString(R.string.msgGotoQuestion) + " \"Cliente?\"?"));
		dialogButton(runner, BUTTON_POSITIVE);
		assertEquals("Cliente?", question(f));
		assertEquals("Rossi", ((EditText) view(f, R.id.txtInput)).getText().toString());
	}

	/** interviewtimeout aborts the open collection with its message and starts the agenda again. */
	@Test
	public void timeoutAbortsTheCollection() throws Exception {
		// The value 1 for interviewtimeout, followed by a 1.2 s real sleep and a settle, lets the
		// timeout fire. It then shows its toast and clears the typed answer.
		AppParams.getInstance().setValue("interviewtimeout", 1);
		Collections.questionnaire(AGENDA, "Visita", "", q(1, "Cliente?", 3));
		FrmQuestion f = Collections.open(runner);
		type(f, "Conti");
		Thread.sleep(1200);
		runner.settle();
		assertEquals(f.getString(R.string.msgDataCollectionTimeout), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) view(f, R.id.txtInput)).getText().toString());
	}

	/** With speakalerts on, an alert is spoken. */
	@Test
	public void alertsAreSpoken() throws Exception {
		AppParams.getInstance().setValue("speakalerts", 1);
		// Question 1 is required, so saving it empty raises the required-answer alert. With
		// speakalerts at 1, that alert is also spoken through TextToSpeech.
		Collections.questionnaire(AGENDA, "Visita", "", q(AGENDA, 1, "Cliente?", 3, 0, 1, "", "", "", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		menu(runner, f, R.string.save);
		android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull(tts);
		assertEquals(f.getString(R.string.msgFrmQuestionAnswerRequired), shadowOf(tts).getLastSpokenText());
	}

	/** The GPS indicator shows GPS while the GPS provider gives fixes, and no position before. */
	@Test
	public void gpsIndicatorFollowsTheFixes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The GPS service is built and bound by hand, so the application's bindService gets this
		// instance's binder.
		ServiceController<AppGpsService> gps = Robolectric.buildService(AppGpsService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppGpsService.class), gps.get().onBind(null));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppParams.getInstance().setValue("loctype", 1);
		AppGpsProcess.getInstance().startLocation();
		Intent started;
		// Skips other started services until the AppGpsService intent appears. If none is found,
		// getNextStartedService returns null and the loop throws.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!AppGpsService.class.getName().equals(started.getComponent().getClassName()));
		gps.withIntent(started).startCommand(0, 1);
		Collections.questionnaire(AGENDA, "Agenda", "", q(1, "Nome?", 3));
		FrmQuestion f = Collections.open(runner);
		TextView info = (TextView) f.findViewById(R.id.textInfoGps);
		// The indicator updates on a timer, so each check sleeps 1.2 s and then settles. Before
		// any fix it shows the no-position text, padded with spaces.
		Thread.sleep(1200);
		runner.settle();
		assertEquals(" Nessuna posizione ", info.getText().toString());

		// One GPS fix with accuracy 5 and the current time switches the indicator to " GPS ".
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.0);
		l.setLongitude(9.0);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		Thread.sleep(1200);
		runner.settle();
		assertEquals(" GPS ", info.getText().toString());
	}
}
