package com.belsaro.android.lib.gui.widget.imagetouch;

/** Represents an object that needs to be cleaned up. **/
interface IDisposable
{
	/**
	 * Called once the object is no longer needed.
	 */
	public void dispose();
}
