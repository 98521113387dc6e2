package com.belsaro.android.lib.gui.animation;

/**
 * Told when a flip transition starts and ends.
 */
public interface FlipAnimationListener {
	public void onAnimationStart();
	public void onAnimationEnd();
}
