/*
 * Contract for curves mapping elapsed time within a duration onto values offset from start.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

interface Easing 
{
	public double 	easeOut	(double time, double start, double end, double duration);
	public double 	easeIn	(double time, double start, double end, double duration);
	public double 	easeInOut	(double time, double start, double end, double duration);
}
