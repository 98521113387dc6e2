/*
 * Callbacks a GUI implements to receive SyncProcess progress text, the start of any run, and the
 * result of a sync, registration or login.
 */
package com.belsaro.smartcrm.android.sync;

public interface SyncProcessListener {
	
	public abstract void onSyncProcessShowMessage(String msg);

	public abstract void onSyncProcessStartSync();
	public abstract void onSyncProcessEndSync(boolean syncOk);
	
	public abstract void onSyncProcessEndRegister( boolean registered );
	
	public abstract void onSyncProcessEndLogin( boolean logged );

}
