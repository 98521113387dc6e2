/*
 * Receives the repeating alarm set by AppAutoSyncProcess, records it in the sync log, then calls
 * syncNowHelper to attempt a sync.
 */
package com.belsaro.smartcrm.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppAutoSyncProcessAlarmBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppSyncLog lsu = AppSyncLog.getInstance();
		lsu.addSyncLog(lsu.new LogSync(true, "Received alarm.", ""));
		AppAutoSyncProcess.getInstance().syncNowHelper();
	}
}
