/*
 * Runs full syncs against StandInServer and checks both sides. Most tests log in through
 * openQuestionScreen and add a pending collection. They may change server files or local params,
 * then tap the drawer's synchronize button and wait with settleAfterSync. The assertions read what
 * the server received for mario, local table counts, the newest sync log entry, and side effects:
 * alarm sound, vibration, joined photo segments, sent GPS rows, update info, and the sync that
 * saving starts under synctype 1. Only questionScreenWithCollection sets db; the tracking and
 * synctype tests use AppDb directly.
 */
package com.belsaro.smartcrm.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.GridView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGpsService;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncLog;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.AnswerGroup;
import com.belsaro.smartcrm.android.model.PhotoToSend;
import com.belsaro.smartcrm.android.model.Questionnaire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Full sync from the question screen's drawer against the sync server stand-in, and its protocol branches. */
@RunWith(RobolectricTestRunner.class)
public class SyncProcessTest {

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;
	private ADAOFactory db;

	@Before
	public void setUp() throws Exception {
		srv = new StandInServer();
	}

	@After
	public void tearDown() {
		srv.stop();
		AppRunner.shutDown();
	}

	/** The questionnaire screen after the login sync, with a collection of the agenda waiting to be sent. */
	private Activity questionScreenWithCollection() throws Exception {
		// Opening the screen runs the login sync, so the rows added after it are the ones the
		// drawer sync must send.
		Activity q = srv.openQuestionScreen(runner);
		assertTrue(runner.describe(), q instanceof FrmQuestion);
		db = AppDb.getInstance().getDAOFactory();
		// Group 5 of questionnaire 10027, with start and end timestamps. The answer below is
		// question 1 of the same group.
		db.getDAOAnswersGroups().insertRecord(new AnswerGroup(10027, 5, "20250310100000", "20250310101500"), true);
		db.getDAOAnswers().insertRecord(new Answer(10027, 5, 1, "Rossi Srl", "20250310100500"), true);
		return q;
	}

	private void syncFromDrawer(Activity q) throws Exception {
		q.findViewById(R.id.synchronize).performClick();
		StandInServer.settleAfterSync(runner);
	}

	private String lastSyncLog() {
		// Entry 0 is taken as the newest sync. Message and error are joined so either can be
		// matched, and an empty log throws.
		AppSyncLog.LogSync l = AppSyncLog.getInstance().getLogs().get(0);
		return l.getMessage() + " " + l.getError();
	}

	@Test
	public void syncFromDrawerSendsTheCollectionAndLoadsEveryTable() throws Exception {
		Activity q = questionScreenWithCollection();
		// Questionnaire 99 exists only on the device, so its fate shows whether the sync emptied
		// the table before loading.
		db.getDAOQuestionnaires().insertRecord(new Questionnaire(99, "Vecchio", "it", 1), false);
		List<MediaPlayer> players = new ArrayList<>();
		// Every media player reports 300 ms of media with no preparation delay, so the alarm plays
		// through within the test; each created player is collected.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));

		syncFromDrawer(q);

		assertTrue(lastSyncLog(), lastSyncLog().startsWith(q.getString(R.string.msgSyncEndOk)));
		// Each sent row is one V= line holding the inserted values in column order, split by |?|.
		assertTrue(srv.receivedText("mario", "answers.txt").contains("V=10027|?|5|?|1|?|Rossi Srl|?|20250310100500\n"));
		assertTrue(srv.receivedText("mario", "answersgroups.txt").contains("V=10027|?|5|?|20250310100000|?|20250310101500\n"));
		// After a successful send, the local answers and groups are emptied.
		assertEquals(0, db.getDAOAnswers().getRecordCount());
		assertEquals(0, db.getDAOAnswersGroups().getRecordCount());
		// DELETE_ALL emptied the tables first: the old questionnaire is gone
		assertNull(db.getDAOQuestionnaires().getRecord(99));
		// These counts are exactly what the server's table files hold, with nothing kept from the
		// device.
		assertEquals(2, db.getDAOQuestionnaires().getRecordCount());
		assertEquals(2, db.getDAOQuestionnairesExt().getRecordCount());
		assertEquals(1, db.getDAOQuestionnairesGroups().getRecordCount());
		assertEquals(3, db.getDAOQuestions().getRecordCount());
		assertEquals(1, db.getDAOQuestionsActions().getRecordCount());
		assertEquals(2, db.getDAOAnswersItems().getRecordCount());
		assertEquals(4, db.getDAOTabGen().getRecordCount());	// two CMD_TABGEN steps of two rows
		assertEquals(1, db.getDAOTabGenFirstSegment().getRecordCount());
		assertEquals(1, db.getDAOTabGenExt().getRecordCount());
		assertEquals(2, db.getDAOTabGenDef().getRecordCount());
		assertEquals(1, db.getDAOTabGenAcq().getRecordCount());
		assertEquals(1, db.getDAOCalendarData().getRecordCount());
		// The server's configtable also sets the splash image parameter.
		assertEquals("immagini/splash.png", AppParams.getInstance().getStringValue("guicustomsplashimage"));
		// the AVVISI rows belong to an alarm table (tabgendef flag1 1): the alarm sounds and the device vibrates
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());	// played through, then released
		// The vibrator shadow records the alarm's 2000 ms vibration.
		assertEquals(2000, shadowOf((Vibrator) q.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// the drawer's agenda (first row) opens with the questionnaire and ext row that the server sent
		((GridView) q.findViewById(R.id.questionnairesMainList)).performItemClick(null, 0, 0);
		Collections.settle(runner);
		assertEquals("Cliente visitato", Collections.question((FrmQuestion) q));
	}

	@Test
	public void withoutDeleteAllTheServerRowsAreAddedToTheLocalOnes() throws Exception {
		Activity q = questionScreenWithCollection();
		db.getDAOQuestionnaires().insertRecord(new Questionnaire(99, "Vecchio", "it", 1), false);
		// Turns off DELETE_ALL and makes the server send tabgen rows three per step.
		srv.write("server.properties", "deleteall=0\ntabgenrowsperstep=3\n");

		syncFromDrawer(q);

		assertNotNull(db.getDAOQuestionnaires().getRecord(99));
		// The local questionnaire 99 survives beside the server's two: 3 in all.
		assertEquals(3, db.getDAOQuestionnaires().getRecordCount());
		assertEquals(4, db.getDAOTabGen().getRecordCount());	// steps of three rows: 31, then 30
	}

	@Test
	public void refusedLoginKeepsTheCollectionOnTheDevice() throws Exception {
		Activity q = questionScreenWithCollection();
		// A changed password makes the server refuse the sync login.
		AppParams.getInstance().setValue("serverpwd", "cambiata");

		syncFromDrawer(q);

		assertTrue(lastSyncLog(), lastSyncLog().contains(q.getString(R.string.msgSyncLoginError)));
		// The answer stays pending, and the server's answers file is empty.
		assertEquals(1, db.getDAOAnswers().getRecordCount());
		assertEquals("", srv.receivedText("mario", "answers.txt"));
	}

	@Test
	public void dataTheDeviceCannotLoadLeavesEverythingAsItWas() throws Exception {
		Activity q = questionScreenWithCollection();
		// The questionnaires file has a word on its RO line where the other table files have a
		// number, so loading it fails.
		srv.write("tables/questionnaires.txt", "T=questionnaires\nTF=idq|?|descrizione|?|lang|?|enable\nRO=uno\nV=10029|?|Nuovo|?|it|?|1\n");

		syncFromDrawer(q);

		assertTrue(lastSyncLog(), lastSyncLog().contains(q.getString(R.string.msgSyncLoadDataError)));
		// the exception's stack trace stays in its one entry
		for (AppSyncLog.LogSync l : AppSyncLog.getInstance().getLogs()) assertNotNull(l.getStringDateTime(), l.getError());
		// the transaction is discarded: DELETE_ALL and the rows before the bad one are undone
		assertEquals(2, db.getDAOQuestionnaires().getRecordCount());
		assertEquals(4, db.getDAOTabGen().getRecordCount());
		assertEquals(1, db.getDAOAnswers().getRecordCount());
	}

	@Test
	public void photosGoToTheServerInSegmentsAndArriveWhole() throws Exception {
		Activity q = questionScreenWithCollection();
		byte[] photo = new byte[70000];
		// The fixed seed 3 gives the same 70000 bytes on every run.
		new Random(3).nextBytes(photo);
		try (FileOutputStream fos = q.openFileOutput("foto_10027_5_3.jpg", Context.MODE_PRIVATE)) {
			fos.write(photo);
		}
		// The pending row points at the file just written to app storage.
		db.getDAOPhotoToSend().insertRecord(new PhotoToSend(10027, 5, 3, "foto_10027_5_3.jpg"), true);
		AppParams.getInstance().setValue("mediasegmentfilesizekb", 20);	// 70000 bytes: four segments

		syncFromDrawer(q);

		// The file the server joined is byte-for-byte the original.
		assertTrue(java.util.Arrays.equals(photo, srv.received("mario", "media/foto_10027_5_3.jpg")));
		assertEquals(1, new File(srv.data, "received/mario/media").list().length);	// the segments were joined
		// Once the photo is sent, both its pending row and its local file are removed.
		assertEquals(0, db.getDAOPhotoToSend().getRecordCount());
		assertFalse(new File(q.getFilesDir(), "foto_10027_5_3.jpg").exists());
	}

	@Test
	public void trackingKeepsFixesFiveMetresApartAndSendsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not run services itself. The service is created here, its binder
		// answers any bindService for AppGpsService, and its start command is delivered by hand
		// below.
		ServiceController<AppGpsService> gps = Robolectric.buildService(AppGpsService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, AppGpsService.class), gps.get().onBind(null));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fixes are simulated on the GPS provider, so that provider must be enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// loctype 2 reaches the app through the login sync's configtable.
		srv.write("tables/configtable.txt", "T=configtable\nTF=paramname|?|paramvalue\nRO=1\nV=loctype|?|2\n");
		Activity q = srv.openQuestionScreen(runner);
		// the sync that brought loctype 2 restarted the tracking service
		android.content.Intent started;
		// Skips other started services until AppGpsService's intent is found; started is null if
		// none was started.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !AppGpsService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
		// The start intent carries the loctype that the sync brought.
		assertEquals(2, started.getIntExtra("loctype", 0));
		gps.withIntent(started).startCommand(0, 1);

		double lat = 45.0;
		for (double metres : new double[] { 0, 10, 2, 8 }) {	// kept: the 10 m and the 8 m steps
			// 111195 m is one degree of latitude on a 6371 km sphere, so each step moves the fix
			// north by that many metres.
			lat += metres / 111195.0;
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(9.0);
			// Each fix reports 5 m accuracy and the current time.
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			// Settling after each fix lets the service handle it before the next one arrives.
			runner.settle();
		}
		syncFromDrawer(q);

		String sent = srv.receivedText("mario", "gpstracker.txt");
		// Counting the \nV= separators gives the number of rows sent, which must be the two kept
		// fixes.
		assertEquals(sent, 2, sent.split("\nV=").length - 1);
		// After sending, the fixes are deleted from the local GPS table.
		assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOGpsData().getRecordCount());
	}

	@Test
	public void aNewerAppOnTheServerAsksForTheUpdate() throws Exception {
		Activity q = questionScreenWithCollection();
		srv.write("resources/app/smartcrm.apk", "pacchetto");
		// With appversion 1.1 and appfile set on the server, the sync marks an update as required.
		srv.write("server.properties", "deleteall=1\nappversion=1.1\nappfile=app/smartcrm.apk\n");

		syncFromDrawer(q);

		assertTrue(App.getInstance().getUpdateAppInfo().isUpdateRequired());
		// The download URL is the server address, then /smartcrmserver/resources/, then the
		// appfile path.
		assertEquals(srv.address() + "/smartcrmserver/resources/app/smartcrm.apk", App.getInstance().getUpdateAppInfo().getDownloadUrl());
	}

	@Test
	public void withSyncType1SavingACollectionSyncs() throws Exception {
		// synctype 1 reaches the app through the login sync.
		srv.write("tables/configtable.txt", "T=configtable\nTF=paramname|?|paramvalue\nRO=1\nV=synctype|?|1\n");
		FrmQuestion q = (FrmQuestion) srv.openQuestionScreen(runner);
		((EditText) Collections.view(q, R.id.txtInput)).setText("Bianchi Spa");
		// Saving the typed answer and confirming the end dialog starts a sync without the drawer.
		Collections.menu(runner, q, R.string.save);
		Collections.dialogButton(runner, DialogInterface.BUTTON_POSITIVE);	// msgFrmQuestionEndOk
		StandInServer.settleAfterSync(runner);

		// The typed value reached the server, and no answer is left locally.
		assertTrue(srv.receivedText("mario", "answers.txt").contains("|?|Bianchi Spa|?|"));
		assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecordCount());
	}
}
