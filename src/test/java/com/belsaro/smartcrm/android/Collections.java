package com.belsaro.smartcrm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsaro.android.lib.gui.helper.OneAsyncTask;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.model.AnswerItem;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;

import java.lang.reflect.Field;

/**
 * Opens a data collection on FrmQuestion as the app does: the test writes a questionnaire and its
 * questions through the app's DAOs, then the launcher (splash, logintype 3) runs
 * FrmModel.startDataCollectionForm, which opens the agenda questionnaire (idq 10027).
 *
 * <pre>
 * Collections.questionnaire(Collections.AGENDA, "Visita", "", Collections.q(1, "Nome?", 3), Collections.q(2, "Età?", 4));
 * FrmQuestion f = Collections.open(runner);
 * Collections.menu(runner, f, R.string.nextMenu);
 * </pre>
 */
public class Collections {

	public static final int AGENDA = FrmModel.AGENDA_IDQ;

	/** A question of the agenda questionnaire with idd, text and tipo; qorder is the idd, the rest empty. */
	public static Question q(int idd, String desc, int tipo) {
		return q(AGENDA, idd, desc, tipo, 0, 0, "", "", "", "", "", "", "", "");
	}

	/** A question with the fields the rules read (valdef, azionep2 and azioneelsep2 empty). */
	public static Question q(int idq, int idd, String desc, int tipo, int idri, int required, String condizioneval, String condizione,
			String condizionep1, String condizionep2, String azione, String azioneelse, String azionep1, String azioneelsep1) {
		return new Question(idq, idd, desc, tipo, idri, idd, "", required, condizioneval, condizione, condizionep1, condizionep2,
				azione, azioneelse, azionep1, "", azioneelsep1, "");
	}

	/** Inserts an enabled questionnaire, its ext row (custom5 = flags such as |DF|, img empty) and its questions. */
	public static void questionnaire(int idq, String desc, String flags, Question... questions) throws Exception {
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		f.getDAOQuestionnaires().insertRecord(new Questionnaire(idq, desc, "it", 1), false);
		f.getDAOQuestionnairesExt().insertRecord(new QuestionnaireExt(idq, "", 0, 0, 0, "", flags), false);
		for (Question q : questions) {
			f.getDAOQuestions().insertRecord(q, false);
		}
	}

	/** Inserts the answer items of list idri: descriptions in order, idi 1, 2, ..., varreturn = description. */
	public static void items(int idri, String... descs) throws Exception {
		for (int i = 0; i < descs.length; i++) {
			AppDb.getInstance().getDAOFactory().getDAOAnswersItems().insertRecord(new AnswerItem(descs[i], descs[i], i + 1, idri, i + 1), false);
		}
	}

	/** The rows of a query on the app's database: columns joined by ",", each row ended by ";". */
	public static String rows(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(sql, a);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(c.getString(i));
			sb.append(';');
		}
		c.close();
		return sb.toString();
	}

	/** Starts the app with logintype 3 (no login screen) and runs until FrmQuestion waits for the user. */
	public static FrmQuestion open(AppRunner runner) {
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/smartcrmserver/syncserver");
		AppParams.getInstance().setValue("remotelogin", 0);
		AppParams.getInstance().setValue("serveruser", "mario");
		AppParams.getInstance().setValue("logintype", 3);
		return (FrmQuestion) runner.start();
	}

	/** The question text the user sees (the flipper's shown child). */
	public static String question(FrmQuestion f) {
		ViewGroup shown = (ViewGroup) ((ViewFlipper) f.findViewById(R.id.mainViewFlipper)).getCurrentView();
		TextView txt = (TextView) shown.getChildAt(0);
		return txt.getVisibility() == View.VISIBLE ? txt.getText().toString() : "";
	}

	/** The view with this id in the question the user sees (the flipper's shown child). */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(FrmQuestion f, int id) {
		return (T) ((ViewFlipper) f.findViewById(R.id.mainViewFlipper)).getCurrentView().findViewById(id);
	}

	/** Taps a button of the dialog in front (DialogInterface.BUTTON_POSITIVE ...) and runs until the screen waits. */
	public static void dialogButton(AppRunner runner, int which) {
		((android.app.AlertDialog) AppRunner.dialog()).getButton(which).performClick();
		settle(runner);
	}

	/** The visible options-menu item with this title, or null. */
	public static MenuItem menuItem(Activity a, int titleId) {
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && a.getString(titleId).contentEquals(item.getTitle())) {
				return item;
			}
		}
		return null;
	}

	/** Taps the visible menu item with this title (Avanti, Indietro, Salva, ...) and runs until the screen waits. */
	public static void menu(AppRunner runner, Activity a, int titleId) {
		MenuItem item = menuItem(a, titleId);
		if (item == null) {
			throw new AssertionError("no visible menu item " + a.getString(titleId));
		}
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle(runner);
	}

	/**
	 * Runs until the screen waits and the app's one-at-a-time task (next, back, save, goto) has
	 * given back its slot, which it does 500 ms after its wait dialog closes; a tap before that is
	 * dropped by the app, as on a device.
	 */
	public static void settle(AppRunner runner) {
		runner.settle();
		try {
			Field busy = OneAsyncTask.class.getDeclaredField("aTaskIsExecuting");
			busy.setAccessible(true);
			for (int i = 0; i < 100 && (Boolean) busy.get(null); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
