/*
 * A VideoView that tells one optional listener when start, pause or stopPlayback is called,
 * notifying it before delegating to VideoView so the listener runs while the earlier playback
 * state still holds.
 */
package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AdvancedVideoView extends VideoView {

	/**
	 * Null until set, and each override checks it, so the view works with no listener at all.
	 */
	private OnStartStopPauseListener mStartStopPauseListener = null;
	
	public AdvancedVideoView(Context context) {
		super(context);
	}
	
	public AdvancedVideoView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public AdvancedVideoView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns the notifications off.
	 */
	public void setOnStartStopPauseListener(OnStartStopPauseListener listener) {
		mStartStopPauseListener = listener;
	}
	
	@Override
	public void start() {
		if (mStartStopPauseListener != null) {
			mStartStopPauseListener.onMediaStart();
		}
		super.start();
	}
	
	@Override
	public void stopPlayback() {
		if (mStartStopPauseListener != null) {
			mStartStopPauseListener.onMediaStop();
		}
		super.stopPlayback();
	}
	
	@Override
	public void pause() {
		if (mStartStopPauseListener != null) {
			mStartStopPauseListener.onMediaPause();
		}
		super.pause();
	}
}
