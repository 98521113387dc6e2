package com.belsaro.smartcrm.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.sync.SyncProcess;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

/**
 * Singleton that owns the current SyncProcessImpl. syncNow is set when a sync or login starts and
 * cleared by the end callbacks below.
 */
public class AppSyncProcess implements SyncProcessListener {

	private static AppSyncProcess me  = null;
	private SyncProcessImpl sp = null;
	private boolean syncNow = false;

	private AppSyncProcess(){
		syncNow = false;
	}

	public static AppSyncProcess getInstance(){
		if (me == null){
			me = new AppSyncProcess();
		}
		return me;
	}


	/**
	 * Avvia sincronizzazione
	 */
	public boolean startSync(Context context, SyncProcessListener... listeners) {
		boolean bRet = false;

		// Sync and login share the syncNow flag, so neither can start while the other is running.
		if (!syncNow) {
			// Each start replaces sp. Listeners added through addSyncProcessListener went to the
			// previous instance and are not carried over.
			sp = new SyncProcessImpl(context);
			// Registered before starting so the end callbacks that clear syncNow reach this
			// instance, and so do the callers' listeners however soon the sync ends.
			sp.addSyncProcessListener(this);
			for (SyncProcessListener spl : listeners) sp.addSyncProcessListener(spl);
			try {
				// Set before the thread starts, so an end that comes at once clears it. After an
				// exception syncNow is false again and a new start is allowed.
				syncNow = true;
				sp.startSync();
				bRet = true;
			} catch (Exception E) {
				syncNow = false;
				Log.printException(this, E);
			}
		}
		else{
			Log.println("AppSyncProcess.startSync - Can't start (sync now).");
		}

		return bRet;
	}

	/**
	 * Effettua login
	 */
	public boolean startLogin(Context context, SyncProcessListener... listeners){
		boolean bRet = false;

		if (!syncNow) {
			sp = new SyncProcessImpl(context);
			sp.addSyncProcessListener(this);
			for (SyncProcessListener spl : listeners) sp.addSyncProcessListener(spl);
			try {
				syncNow = true;
				sp.startLogin();
				bRet = true;
			} catch (Exception E) {
				syncNow = false;
				Log.printException(this, E);
			}
		}
		else{
			Log.println("AppSyncProcess.startLogin - Can't start (login now).");
		}

		return bRet;
	}

	/**
	 * Effettua registrazione PUSH notifications
	 */
	public boolean startCmRegister(Context context, SyncProcessListener... listeners) {
		boolean bRet = false;
		
		// Shares the syncNow flag with sync and login; sp is replaced only when none is running.
		if (!syncNow) {
			sp = new SyncProcessImpl(context);
			sp.addSyncProcessListener(this);
			for (SyncProcessListener spl : listeners) sp.addSyncProcessListener(spl);
			try {
				syncNow = true;
				sp.startCmRegister();
				bRet = true;
			} catch (Exception E) {
				syncNow = false;
				Log.printException(this, E);
			}
		}
		else{
			Log.println("AppSyncProcess.startCmRegister - Can't start (sync now).");
		}
		
		return bRet;
	}

	/**
	 * Ritorna stato di sincronizzazione. (true: Sync in esecuzione)
	 */
	public boolean isSyncNow(){
		return (syncNow);
	}


	/**
	 * Inserisce listener
	 */
	public void addSyncProcessListener(SyncProcessListener spl){
		// Does nothing until a start call has created sp.
		if (sp != null)
			sp.addSyncProcessListener(spl);
	}

	/**
	 * Rimuove listener
	 */
	public void removeSyncProcessListener(SyncProcessListener spl){
		if (sp != null)
			sp.removeSyncProcessListener(spl);
	}



	/**
	 * Classe di gestione del processo di sincronizzazione
	 */
	private class SyncProcessImpl extends SyncProcess {

		private Context context = null;

		public SyncProcessImpl(Context context) {
			super(context);
		}

		@Override
		public void updateAppRequired(String appDownloadUrl) {
			Log.println("AppUpdateRequired ; "+appDownloadUrl);
			App.getInstance().setUpdateAppRequired(true, appDownloadUrl);
		}

	}

	@Override
	public void onSyncProcessStartSync() {
		Log.println("AppSyncProcess - Sync process started.");
	}

	@Override
	public void onSyncProcessEndSync(boolean done) {
		syncNow = false;
		// The app's sync-required flag is cleared whatever the value of done.
		App.getInstance().setSynRequired(false);
		Log.println("AppSyncProcess - Sync process terminated.");
	}

	@Override
	public void onSyncProcessEndLogin(boolean logged) {
		syncNow = false;
		Log.println("AppSyncProcess - Login process terminated.");
	}
	
	@Override
	public void onSyncProcessEndRegister(boolean registered) {
		syncNow = false;
		Log.println("AppSyncProcess - Register process terminated.");
	}

	@Override
	public void onSyncProcessShowMessage(String msg) {
	}


}
