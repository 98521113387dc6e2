/*
 * Receives GuiGpsWatcher's once-a-second reports, called on the watcher's own thread.
 */
package com.belsaro.smartcrm.android.gui.helper;

public interface GuiGpsWatcherListener {
	public void onGpsWatcherNotification(boolean isPosAvailable, String locationMode, boolean isGpsPosition, boolean isNetworkPosition);
}
