/*
 * Callback with a single method signalling that data collection timed out.
 */
package com.belsaro.smartcrm.android.app;

public interface AppDataCollectionListener {
	public void onDataCollectionTimeout();
}
