package com.belsaro.android.lib.gui.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card-flip animations for a ViewAnimator: the old child folds away and the new one unfolds.
 */
public class AnimationFactory {

	private static final long FLIP_DURATION = 300;

	public enum FlipDirection {
		LEFT_RIGHT,
		RIGHT_LEFT
	}

	/**
	 * Sets the flip as the animator's out and in animations, so the next change of the displayed
	 * child runs it.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir, final FlipAnimationListener listener) {
		float pivot = (dir == FlipDirection.LEFT_RIGHT) ? 0.0f : 1.0f;

		Animation outAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation.setDuration(FLIP_DURATION);

		Animation inAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f - pivot, Animation.RELATIVE_TO_SELF, 0.5f);
		inAnimation.setDuration(FLIP_DURATION);
		inAnimation.setStartOffset(FLIP_DURATION);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				listener.onAnimationStart();
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onAnimationEnd();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
	}
}
