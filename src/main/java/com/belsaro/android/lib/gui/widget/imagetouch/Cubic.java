/*
 * Cubic easing curves: each method divides time by duration and returns start plus end scaled by a
 * cubic of that fraction, so end acts as the distance covered.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

class Cubic implements Easing {

	public Cubic() {
	}

	@Override
	public double easeOut(double time, double start, double end, double duration) {
	return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
	// Time 2.5 of 10 gives 0.5, so the result is end/2*0.125 + start.
	if ((time /= duration/2) < 1) return end/2*time*time*time + start;
	return end / 2 * ((time -= 2) * time * time + 2) + start;
	}
}
