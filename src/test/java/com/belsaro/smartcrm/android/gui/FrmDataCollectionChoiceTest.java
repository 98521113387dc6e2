/*
 * Exercises the dashboard that lists questionnaires and their groups. The rows come straight from
 * data() into the database, and settings are set through AppParams before each screen opens. The
 * tests follow the user's paths: a group tap flips to its sub list and Back flips back, a
 * questionnaire tap opens the question screen, and a long press lists saved drafts and resumes
 * one. The options menu starts the sync, the sync log, the about box and the configuration. One
 * test syncs with StandInServer, which announces a newer app file, then checks the download, the
 * install request and the group the sync delivered.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.QuestionnairesGroups;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FrmDataCollectionChoiceTest {

	/** An 8x8 red PNG, as the server sends questionnaire icons (Base64). */
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mM4wMDwHx9mGBkKAIu/b8GbLdMjAAAAAElFTkSuQmCC";

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/** Group "Vendite" (Ordini, and Resi which is disabled) and the ungrouped "Visite clienti" with drafts enabled. */
	static void data() throws Exception {
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		f.getDAOQuestionnaires().insertRecord(new Questionnaire(101, "Visite clienti", "it", 1), false);
		f.getDAOQuestionnaires().insertRecord(new Questionnaire(102, "Ordini", "it", 1), false);
		f.getDAOQuestionnaires().insertRecord(new Questionnaire(103, "Resi", "it", 0), false);
		f.getDAOQuestionnairesExt().insertRecord(new QuestionnaireExt(101, ICON, 0, 0, 0, "", "|DF|"), false);
		f.getDAOQuestionnairesGroups().insertRecord(new QuestionnairesGroups("Vendite", "", "", "102|103", ICON, 0, 0, 0, 1), false);
		f.getDAOQuestions().insertRecord(new Question(101, 1, "Nome del cliente?", 3, 0, 1, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
		f.getDAOQuestions().insertRecord(new Question(101, 2, "Esito della visita?", 3, 0, 2, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
		f.getDAOQuestions().insertRecord(new Question(102, 1, "Codice articolo?", 3, 0, 1, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
	}

	/** Starts the dashboard as its launcher entry does. */
	private FrmDataCollectionChoice openDashboard() {
		// The launcher action and category mark a start from the home screen.
		// resumeOpensTheAgendaAfterGroups starts without the category and expects different
		// behaviour.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FrmDataCollectionChoice.class.getName());
		return (FrmDataCollectionChoice) runner.start(intent);
	}

	@Test
	public void launcherEntryStaysTheSplash() {
		// The package's launch entry must still name the splash screen, even though these tests
		// start the dashboard directly.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(FrmStartSplash.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void dashboardShowsGroupsAndQuestionnairesAndOpensThem() throws Exception {
		data();
		// The portrait column count comes from this setting, and the grid must report the same 2.
		AppParams.getInstance().setValue("guicustomdashboardcolumncountportrait", 2);
		FrmDataCollectionChoice dash = openDashboard();
		GridView main = (GridView) dash.findViewById(R.id.questionnairesAndGroupsMainList);
		ViewFlipper flip = (ViewFlipper) dash.findViewById(R.id.viewFlipper);
		assertEquals(2, main.getNumColumns());
		// There are two top-level cells: the group and the ungrouped questionnaire 101.
		// Questionnaires inside a group stay off this level, so "Ordini" must not appear, and
		// "Bozze: 0" is the draft counter.
		assertEquals(2, main.getAdapter().getCount());
		String screen = runner.describe();
		assertTrue(screen, screen.contains("Vendite") && screen.contains("Visite clienti") && screen.contains("Bozze: 0"));
		assertFalse(screen, screen.contains("Ordini"));
		ImageView icon = (ImageView) main.getChildAt(1).findViewById(R.id.listImage);
		// Position 1 is the questionnaire cell. Its icon bitmap is 64 pixels wide, so the
		// dashboard scales up the small Base64 icon when it builds it.
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// A group flips to its enabled questionnaires, Back flips back
		main.performItemClick(null, 0, 0);
		// The flipper's child 1 is the sub list, and child 0 is the main grid.
		assertEquals(1, flip.getDisplayedChild());
		GridView sub = (GridView) dash.findViewById(R.id.questionnairesSubList);
		// Only one of the group's two members is listed, because questionnaire 103 is disabled.
		assertEquals(1, sub.getAdapter().getCount());
		// Settle before reading the screen, so the sub list's rows are part of the description.
		runner.settle();
		assertTrue(runner.describe(), runner.describe().contains("Ordini"));
		// Back while the sub list shows returns to the main grid instead of leaving the dashboard.
		dash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, flip.getDisplayedChild());

		// A questionnaire opens FrmQuestion over the dashboard on its first question
		main.performItemClick(null, 1, 0);
		Activity q = runner.settle();
		assertTrue(q instanceof FrmQuestion);
		// The tap sets the current questionnaire in the shared AppDataCollection before the
		// question screen shows its first question.
		assertEquals(101, AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq());
		assertTrue(runner.describe(), runner.describe().contains("Nome del cliente?"));
		// Closing asks for confirmation. The positive button leaves the question screen, and the
		// dashboard is on top again.
		q.findViewById(R.id.close).performClick();
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertSame(dash, runner.settle());
	}

	@Test
	public void resumeOpensTheAgendaAfterGroups() throws Exception {
		data();
		// Adds questionnaire 10027 with one question. Starting the dashboard without the launcher
		// category then goes straight to the question screen for it, so FrmQuestion is on top
		// right after start.
		AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().insertRecord(new Questionnaire(10027, "Agenda", "it", 1), false);
		AppDb.getInstance().getDAOFactory().getDAOQuestions().insertRecord(new Question(10027, 1, "Appuntamento?", 3, 0, 1, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
		runner.start(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), FrmDataCollectionChoice.class.getName()));
		assertTrue(runner.top() instanceof FrmQuestion);
		assertEquals(10027, AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq());
	}

	@Test
	public void longPressResumesADraft() throws Exception {
		data();
		AppDataCollection dc = AppDataCollection.getInstance();
		// Builds one draft through the data-collection API: start questionnaire 101, move to its
		// second question, and store the draft under a label. The stored row's datetime is read
		// back to predict the label the dialog shows.
		dc.startNewDataCollection(101, AppDateTime.getInstance().getCurrentTimeStamp());
		dc.nextQuestion();
		dc.storeDraftDataCollection("Cliente Rossi");
		QuestionnaireDraft stored = (QuestionnaireDraft) AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().getRecord().get(0);
		String dt = stored.getDatetime();

		FrmDataCollectionChoice dash = openDashboard();
		assertTrue(runner.describe(), runner.describe().contains("Bozze: 1"));
		GridView main = (GridView) dash.findViewById(R.id.questionnairesAndGroupsMainList);
		// Calls the long-click listener directly for position 1, the questionnaire with drafts
		// enabled.
		main.getOnItemLongClickListener().onItemLongClick(main, null, 1, 0);
		String shown = runner.describe();
		// The expected label reorders the stored datetime. Characters 6-7, 4-5 and 0-3 become
		// day/month/year, and characters 8-9 and 10-11 become hour:minute. The test therefore
		// assumes the stored value starts with year, month, day, hour and minute digits.
		assertTrue(shown, shown.contains("Bozza del " + dt.substring(6, 8) + "/" + dt.substring(4, 6) + "/" + dt.substring(0, 4) + " - " + dt.substring(8, 10) + ":" + dt.substring(10, 12)));
		assertTrue(shown, shown.contains("Cliente Rossi"));

		AlertDialog dlg = (AlertDialog) AppRunner.dialog();
		((RadioButton) dlg.findViewById(R.id.itemValue)).performClick();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity q = runner.settle();
		assertTrue(q instanceof FrmQuestion);
		// Resuming returns to the question the draft was saved on, the second one, and the draft
		// row is deleted, so none are left.
		assertEquals("Esito della visita?", AppDataCollection.getInstance().getCurrentQuestion().getDesc());
		assertTrue(runner.describe(), runner.describe().contains("Esito della visita?"));
		assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().getRecord().size());
	}

	@Test
	public void longPressWithoutDraftsSaysSo() throws Exception {
		data();
		FrmDataCollectionChoice dash = openDashboard();
		GridView main = (GridView) dash.findViewById(R.id.questionnairesAndGroupsMainList);
		main.getOnItemLongClickListener().onItemLongClick(main, null, 1, 0);
		AlertDialog dlg = (AlertDialog) AppRunner.dialog();
		assertTrue(runner.describe(), runner.describe().contains(dash.getString(R.string.msgNoDraftFound)));
		// With no drafts the dialog shows only the message, and its OK button is hidden.
		assertFalse(dlg.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
	}

	@Test
	public void menuOpensSyncSyncLogAboutAndConfig() throws Exception {
		// Points the sync at port 1 on the loopback address. The test expects this sync to fail,
		// and that failure later shows in the sync log.
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/smartcrmserver/syncserver");
		FrmDataCollectionChoice dash = openDashboard();

		dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.syncMenu));
		// peek reads the queued start without removing it, so the following settle can still run
		// the progress screen.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(FrmShowSyncProgress.class.getName(), sync.getComponent().getClassName());
		// The progress form closes itself on its next check after the failed sync
		runner.settle();
		// The first settle runs the progress screen. By the second it has closed itself, and the
		// dashboard is on top again.
		assertSame(dash, runner.settle());

		dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.labelSyncHistory));
		Activity log = runner.settle();
		assertTrue(log instanceof FrmLogSync);
		// The failed sync's end message appears in the log.
		assertTrue(runner.describe(), runner.describe().contains(dash.getString(R.string.msgSyncEndNoOk)));
		log.finish();
		runner.settle();

		dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.aboutMenu));
		assertTrue(runner.describe(), runner.describe().contains("Ver. 1.0"));
		// The about box is dismissed before the next menu choice.
		AppRunner.dialog().dismiss();

		dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.configMenu));
		assertTrue(runner.settle() instanceof FrmConfig);
	}

	@Test
	public void announcedUpdateIsDownloadedAndInstalled() throws Exception {
		StandInServer srv = new StandInServer();
		try {
			// The server announces version 1.1 and the path of the app file. The file content is
			// plain text, which is enough to check that the bytes are copied unchanged.
			srv.write("server.properties", "appversion=1.1\nappfile=app/smartcrm.apk\n");
			srv.write("resources/app/smartcrm.apk", "PK-nuova-versione");
			srv.useAs("mario", "rossi");
			FrmDataCollectionChoice dash = openDashboard();
			// The dashboard's sync brings the announcement; back in front, the dashboard opens the update
			dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.syncMenu));
			// The sync needs its own settling helper, which lets the dashboard come back to the
			// front and open the update.
			StandInServer.settleAfterSync(runner);
			boolean progressShown = false;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView lbl = (TextView) d.findViewById(R.id.lblValue);
				// Several dialogs may have been shown. Any one whose label reads the download text
				// plus the quoted local name counts. The local name is mdc.apk, not the
				// smartcrm.apk named on the server.
				progressShown |= lbl != null && lbl.getText().toString().equals(dash.getString(R.string.downloadAppUpd) + " \"mdc.apk\"");
			}
			assertTrue(progressShown);
			File file = new File(dash.getFilesDir(), "mdc.apk");
			assertTrue(file.exists());
			// The bytes are read as UTF-8 and compared whole, so the saved file must hold exactly
			// what was served.
			assertEquals("PK-nuova-versione", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			Intent install = null;
			// Drains every queued activity start and keeps the last ACTION_VIEW one, which is the
			// install request. Other starts, such as the sync progress screen, are skipped.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
			}
			assertNotNull(install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(file.getAbsolutePath(), install.getData().getPath());
			// After the install request the update flag is cleared.
			assertFalse(App.getInstance().getUpdateAppInfo().isUpdateRequired());
			assertSame(dash, runner.top());

			// the group the server sent opens with its two questionnaires
			((GridView) dash.findViewById(R.id.questionnairesAndGroupsMainList)).performItemClick(null, 0, 0);
			// The same sync delivered a group with two questionnaires.
			assertEquals(2, ((GridView) dash.findViewById(R.id.questionnairesSubList)).getAdapter().getCount());
		} finally {
			srv.stop();
		}
	}
}
