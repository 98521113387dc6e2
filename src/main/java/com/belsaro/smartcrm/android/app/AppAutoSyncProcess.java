/*
 * Singleton that schedules a repeating wake-up alarm whose broadcast reaches
 * AppAutoSyncProcessAlarmBroadcastReceiver, which calls syncNowHelper to try a sync.
 * startSyncProcess always cancels the previous alarm before scheduling from stored parameters.
 * Cancelling works by rebuilding an equal PendingIntent (same receiver class, request code 0),
 * which AlarmManager matches to the scheduled one.
 */
package com.belsaro.smartcrm.android.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsaro.android.lib.log.Log;

import java.util.Date;

/**
 * Gestore del processo di auto sync
 */

public class AppAutoSyncProcess {

	private static AppAutoSyncProcess me = null;

	private AppAutoSyncProcessListener aspl = null;
	private int intervalSec = 0;

	public static AppAutoSyncProcess getInstance() {
		if (me==null) me = new AppAutoSyncProcess();
		return me;
	}

	private AppAutoSyncProcess() { _init(true); }

	private void _init(boolean created) {
		Log.println("AutoSyncProcess - "+(created?"Created":"Initialized")+" succesfuly.");
	}

	public void stopSyncProcess() {
		Log.println("AutoSyncProcess - Stopping.");
		Context context = App.getInstance();
		Intent intent = new Intent(context, AppAutoSyncProcessAlarmBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public void startSyncProcess(AppAutoSyncProcessListener aspl) {
		this.aspl = aspl;
		stopSyncProcess();
		int sT = AppParams.getInstance().getIntValue("synctype");
		int sI = AppParams.getInstance().getIntValue("syncinterval");
		// intervalSec is recorded only for sync types 1 or 2, while the alarm below is scheduled
		// from sI whatever the type.
		if (sT==1||sT==2) this.intervalSec = sI;
		if(sI>0) {
			// For sI = 300 this is 300000 ms, so the first sync fires five minutes from now and
			// then every five minutes. sI must stay at or below 2147483 for the product to fit an
			// int.
			int millis = sI*1000;
			Context context = App.getInstance();
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, AppAutoSyncProcessAlarmBroadcastReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			am.setRepeating(AlarmManager.RTC_WAKEUP,(System.currentTimeMillis()+millis),millis, pi);
			Log.println("AutoSyncProcess - Scheduled: "+sI);
		} else {
			Log.println("AutoSyncProcess - not started (Sync interval is 0).");
		}
	}

	/**
	 * Package-private and reached from the alarm receiver. Each call is logged, but a sync starts
	 * only when the data-collection status is 2. The listener is notified only when startSync
	 * reports that it started, and exceptions from the listener are ignored.
	 */
	void syncNowHelper() {
		AppSyncLog lsu = AppSyncLog.getInstance();
		lsu.addSyncLog(lsu.new LogSync(true, "Auto syncnow.", ""));
		try {
			if (AppDataCollection.getInstance().getDataCollectionStatus()!=2) return;
			Log.println("AutoSyncProcess - Starting sync... ("+(new Date())+")");
			AppSyncProcess aSP = AppSyncProcess.getInstance();
			boolean started = aSP.startSync(App.getInstance());
			if(started) {
				Log.println("AutoSyncProcess - SyncProcess started.");
				if(aspl!=null) try { aspl.onAutoSyncProcessStarted(); } catch (Exception E) {}
			}
		} catch (Exception E) { Log.printException(this,E); }
	}
}
