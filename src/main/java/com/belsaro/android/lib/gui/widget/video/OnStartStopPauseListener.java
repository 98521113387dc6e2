/*
 * Callbacks fired by AdvancedVideoView just before it starts, pauses or stops playback.
 */
package com.belsaro.android.lib.gui.widget.video;

public interface OnStartStopPauseListener {
	public void onMediaStart();
	public void onMediaPause();
	public void onMediaStop();
}
