/*
 * Callback that AppAutoSyncProcess invokes after an alarm-triggered sync has actually started.
 */
package com.belsaro.smartcrm.android.app;

public interface AppAutoSyncProcessListener {
	public void onAutoSyncProcessStarted();
}
