/*
 * Runs a background thread that, about once a second, reads the last position from AppGpsProcess
 * and tells a listener whether a position exists and which provider produced it. The GPS process
 * is attached only when the "loctype" parameter is non-zero; otherwise the loop just sleeps.
 * startGpsWatcher sets the run flag and then starts the thread. stopGpsWatcher clears the flag,
 * and the loop ends after its current sleep. The listener is called on this worker thread.
 */
package com.belsaro.smartcrm.android.gui.helper;

import android.content.Context;

import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.model.GpsData;

public class GuiGpsWatcher extends Thread {

	private final static int WATCH_INTERVAL_MILLIS = 1000;

	private AppGpsProcess gpsP = null;
	/**
	 * Volatile so that a stop requested from another thread is seen by the loop.
	 */
	private volatile boolean continueWatch = false;
	private GuiGpsWatcherListener ggwl = null;

	public GuiGpsWatcher(Context ctx) {
		int iType = AppParams.getInstance().getIntValue("loctype");
		if (iType != 0) {
			gpsP = AppGpsProcess.getInstance();
		}
	}
	
	public void setGuiGpsWatcherListener(GuiGpsWatcherListener ggwl) {
		this.ggwl = ggwl;
	}
	
	/**
	 * Start thread operation
	 */
	public void startGpsWatcher() {
		continueWatch = true;
		// A Thread can be started only once, so a stopped watcher cannot be restarted; a new
		// instance is needed.
		this.start();
	}
	
	
	/**
	 * Stop thread operation
	 */
	public void stopGpsWatcher() {
		continueWatch = false;
	}
	
	@Override
	public void run() {
		while (continueWatch) {
			// GPS Watch
			if (gpsP != null) {
				GpsData gpsData = gpsP.getLastGpsData();

				boolean isGpsPosition = false;
				boolean isNetworkPosition = false;
				if (gpsData != null) {
					// Providers are matched by exact name; any other provider still reports a
					// position as available, with both flags false.
					if (gpsData.getProvider().equals("GPS")) isGpsPosition = true;
					else if (gpsData.getProvider().equals("NETWORK")) isNetworkPosition = true;
				}
				
				if (gpsData == null) {
					if (ggwl != null) ggwl.onGpsWatcherNotification(false, "", isGpsPosition, isNetworkPosition);
				} else {
					if (ggwl != null) ggwl.onGpsWatcherNotification(true, gpsData.getProvider(), isGpsPosition, isNetworkPosition);
				}
			}
			try {
				Thread.sleep(WATCH_INTERVAL_MILLIS);
			} catch (InterruptedException e) {}
		}
	}
}
