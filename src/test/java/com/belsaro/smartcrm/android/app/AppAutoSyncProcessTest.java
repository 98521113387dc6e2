package com.belsaro.smartcrm.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.gui.FrmDataCollectionChoice;
import com.belsaro.smartcrm.android.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Vector;

/** Automatic sync set up by the configtable that the sync server stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class AppAutoSyncProcessTest {

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;

	@After
	public void tearDown() {
		srv.stop();
		AppRunner.shutDown();
	}

	/**
	 * Counts the log entries whose message is the app's own msgSyncEndOk text, resolved through
	 * the Context so it matches the active resources.
	 */
	private int syncsDone(Context c) {
		int n = 0;
		Vector<AppSyncLog.LogSync> logs = AppSyncLog.getInstance().getLogs();
		for (AppSyncLog.LogSync l : logs) if (l.getMessage().equals(c.getString(R.string.msgSyncEndOk))) n++;
		return n;
	}

	@Test
	public void theServerIntervalSchedulesTheAlarmAndTheAlarmSyncs() throws Exception {
		srv = new StandInServer();
		// Two configtable rows, synctype 2 and syncinterval 60; the later asserts expect 60 back
		// from AppParams and a 60000 ms alarm interval.
		srv.write("tables/configtable.txt", "T=configtable\nTF=paramname|?|paramvalue\nRO=1\nV=synctype|?|2\nRO=1\nV=syncinterval|?|60\n");
		srv.useAs("mario", "rossi");
		Application app = RuntimeEnvironment.getApplication();
		// the dashboard, an auto-sync screen: its sync menu syncs
		Activity dash = runner.start(new Intent(app, FrmDataCollectionChoice.class));
		dash.onOptionsItemSelected(Collections.menuItem(dash, R.string.syncMenu));
		// assertSame requires that, once the sync's progress screen closes, the very same
		// dashboard instance is in front again.
		assertSame(dash, StandInServer.settleAfterSync(runner));
		assertEquals(60, AppParams.getInstance().getIntValue("syncinterval"));

		// back in front after the sync, the dashboard has scheduled the alarm with the server's interval
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(60000, alarm.getIntervalMs());

		// Sending the alarm's PendingIntent does what the system would do when the alarm fires.
		alarm.operation.send();
		assertSame(dash, StandInServer.settleAfterSync(runner));

		// The menu sync and the alarm sync each add one successful end.
		assertEquals(2, syncsDone(app));
		// This fixes the log's order: the alarm's receipt must be the third entry.
		assertEquals("Received alarm.", AppSyncLog.getInstance().getLogs().get(2).getMessage());
	}
}
