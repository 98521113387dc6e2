package com.belsaro.smartcrm.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration and push messages through the GCM stand-in, with the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		srv = new StandInServer();
	}

	@After
	public void tearDown() {
		srv.stop();
		AppRunner.shutDown();
	}

	/** Runs the intent service with the intent, as Android does with a started service. */
	private void deliver(Intent intent) throws InterruptedException {
		// startCommand is called with start id 1 on a freshly created service, like a first start
		// by Android.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// The 300 ms sleep gives the service's work time before the looper is settled.
		Thread.sleep(300);
		runner.settle();
	}

	@Test
	public void theRegistrationMadeAtStartReachesTheServer() throws Exception {
		// App start asked the GCM stand-in to register; its registration intent waits for the service
		Intent reg = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), reg.getComponent().getClassName());
		// The account is set before delivery because the registration is sent to the server for
		// that user.
		srv.useAs("mario", "rossi");

		deliver(reg);
		// Polls the flag for up to 50 × 100 ms, five seconds, because the upload to the server can
		// end after deliver returns.
		for (int i = 0; i < 50 && AppParams.getInstance().getIntValue("cmregisteredtomdcserver") != 1; i++) Thread.sleep(100);

		String id = reg.getStringExtra("registration_id");
		assertEquals(id, AppParams.getInstance().getStringValue("cmregisterid"));
		// The same id must appear in the app's parameters and, followed by a newline, in the file
		// the server received for mario.
		assertEquals(id + "\n", srv.receivedText("mario", "cmregister.txt"));
		assertEquals(1, AppParams.getInstance().getIntValue("cmregisteredtomdcserver"));
	}

	@Test
	public void aPushMessageShowsANotificationAndSyncs() throws Exception {
		srv.useAs("mario", "rossi");
		// setPackage limits resolution to the app, so the lookup below tests the app's manifest
		// entry.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("displaymessage", "Nuovi clienti");
		ResolveInfo ri = app.getPackageManager().resolveService(push, 0);
		assertNotNull("the manifest routes the push to the service", ri);
		assertEquals(GCMIntentService.class.getName(), ri.serviceInfo.name);

		deliver(push);
		StandInServer.settleAfterSync(runner);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push's displaymessage becomes the ticker text of notification 1.
		assertEquals("Nuovi clienti", shadowOf(nm).getNotification(1).tickerText.toString());
		// The push also ran a sync, and the first log entry records it as done.
		assertTrue(AppSyncLog.getInstance().getLogs().get(0).isSyncDone());
	}

	@Test
	public void aPushDuringACollectionMarksTheSyncRequired() throws Exception {
		// Leaves the question screen in front after the sync that a new user starts.
		srv.openQuestionScreen(runner);
		int logs = AppSyncLog.getInstance().getLogs().size();

		// A push with an empty message, delivered while a collection is open.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("displaymessage", ""));

		assertTrue(App.getInstance().isSyncRequired());
		// The unchanged log size shows that no sync ran; the push only marked one as required.
		assertEquals(logs, AppSyncLog.getInstance().getLogs().size());
	}
}
