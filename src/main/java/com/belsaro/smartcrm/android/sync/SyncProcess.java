/*
 * Runs one data sync, login or device-registration pass by creating a Sync in the matching mode
 * and registering itself as that run's listener. It turns each progress or error callback into a
 * localized message for every registered SyncProcessListener. A data sync starts with startSync,
 * which first copies buffered GPS points into the database. The Sync then calls back
 * onSCLStartSync, which opens a database transaction, and onSCLEndSync, which commits or discards
 * it. The static SYNC_ACTIVE flag is shared by all instances and rejects a second startSync until
 * an end callback clears it.
 */
package com.belsaro.smartcrm.android.sync;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncLog;
import com.belsaro.smartcrm.android.dao.DAOGpsData;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.ResourcesDownloader;
import com.belsaro.smartcrm.android.model.GpsData;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Abstract only for updateAppRequired, so subclasses decide how to react when the server asks for
 * a newer app.
 */
public abstract class  SyncProcess implements SyncClientListener, SyncClientLoginListener, SyncClientCmRegisterListener {

	/**
	 * Static, so it guards across every instance: set by startSync, cleared by onSCLEndSync,
	 * onSCLLEndSync and onSCLREndSync.
	 */
	private static boolean SYNC_ACTIVE = false;

	private Context context = null;
	private Sync sc = null;
	/**
	 * Overwritten by each data-sync error callback; onSCLEndSync appends it to the failure summary
	 * and log entry.
	 */
	private String lastErrorMsg = "";
	/**
	 * Listeners are notified in insertion order; addSyncProcessListener keeps each one at most
	 * once.
	 */
	private Vector<SyncProcessListener> vSpl = null;
	/**
	 * Holds the player created by the most recent playAlarm; its completion callback releases it.
	 */
	private MediaPlayer mp = null;


	public SyncProcess(Context context) {
		super();
		this.context = context;
		vSpl = new Vector<>();		
	}

	/**
	 * Rejects the call while SYNC_ACTIVE is set, then sets it before any other step; only an end
	 * callback from the Sync clears it again.
	 */
	public void startSync() throws Exception {
		if (SYNC_ACTIVE) throw new Exception("SyncProcecc already run");
		SYNC_ACTIVE = true;

		// Salva i dati GPS se presenti
		if (AppParams.getInstance().getIntValue("loctype") == 2) {				
			// Runs only when the loctype parameter equals 2: points buffered in AppGpsProcess are
			// written through the DAO before the Sync starts. A null vector skips the copy, and
			// then no message is shown.
			AppGpsProcess gpsP = AppGpsProcess.getInstance();
			Vector<GpsData> vGpsData = gpsP.getStoredGpsData();		
			if (vGpsData != null) {
				showMessage(context.getResources().getString(R.string.msgSyncStoringGpsData));
				
				DAOGpsData dao = AppDb.getInstance().getDAOFactory().getDAOGpsData();
				for (int i=0, s=vGpsData.size(); i<s; i++) {
					dao.massiveInsertOrReplaceRecord(vGpsData.get(i), true);
				}
			}
		}

		// Replaces any earlier Sync held in sc; this instance receives the data-sync callbacks
		// below.
		sc = new Sync(context, Sync.SyncMode.MODE_SYNCDATA);
		sc.setSyncClientListener(this);
		sc.start();
	}

	/**
	 * Login and registration runs neither check nor set SYNC_ACTIVE, but their end callbacks clear
	 * it.
	 */
	public void startLogin() {
		sc = new Sync(context, Sync.SyncMode.MODE_LOGIN);
		sc.setSyncClientLoginListener(this);
		sc.start();
	}

	public void startCmRegister() {
		sc = new Sync(context, Sync.SyncMode.MODE_CMREGISTER);
		sc.setSyncClientCmRegisterListener(this);
		sc.start();
	}

	/**
	 * Removing first, then adding, moves an already registered listener to the end, so it is never
	 * held twice and is notified last.
	 */
	public void addSyncProcessListener(SyncProcessListener spl) {
		if (vSpl.contains(spl)) vSpl.remove(spl);
		vSpl.add(spl);		
	}

	public void removeSyncProcessListener(SyncProcessListener spl) {
		if (vSpl.contains(spl)) vSpl.remove(spl);		
	}

	public String getLastErrorMessage() {
		return this.lastErrorMsg;
	}

	/**
	 * Null entries are skipped; messages reach listeners in registration order.
	 */
	private void showMessage(String msg) {
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessShowMessage(msg);
			}
		}
	}

	/**
	 * Vibration and sound each catch and log their own failures, so an error in one does not stop
	 * the other or reach the caller.
	 */
	private void playAlarm(boolean vibrate) {
		// Vibration
		if (vibrate) {
			try {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 2000 ms.
				v.vibrate(2000L);	
			} catch (Exception EVibrate) {
				Log.printException(this, EVibrate);
			}
		}
		// Riproduci suono allarme 
		try {								
			mp = MediaPlayer.create(context, R.raw.alarm);
			mp.start();
			// The listener is attached after start; on completion the player releases itself. The
			// parameter shadows the field of the same name.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}})	;
		} catch (Exception EPlaySound) {
			Log.printException(this, EPlaySound);
		}

	}

	/**
	 * Called from onSCLEndSync only when the run succeeded and the server requested an update,
	 * after listeners have been told the sync ended.
	 */
	public abstract void updateAppRequired(String appDownloadUrl);

	/**
	 * Opens the transaction that onSCLEndSync later commits or discards, so the writes made during
	 * the run are applied together or not at all.
	 */
	@Override
	public void onSCLStartSync() {
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessStartSync();
			}
		}
		showMessage( context.getResources().getString(R.string.msgSyncStart));

		AppDb.getInstance().getSqliteDb().beginTransaction();
	}

	@Override
	public void onSCLStartConnect() {
		showMessage(context.getResources().getString(R.string.msgSyncConnecting) );
	}

	/**
	 * Each error callback below shows its localized message and stores it as lastErrorMsg. The
	 * failure summary therefore names the last error reported before the run ended.
	 */
	@Override
	public void onSCLConnectError() {
		showMessage(context.getResources().getString(R.string.msgSyncConnectError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncConnectError);
	}

	@Override
	public void onSCLLoginError() {
		showMessage(context.getResources().getString(R.string.msgSyncLoginError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncLoginError);
	}

	@Override
	public void onSCLStartUpload() {
		showMessage(context.getResources().getString(R.string.msgSyncStartUpload));
	}

	@Override
	public void onSCLUploadPhoto(String message) {
		showMessage(context.getResources().getString(R.string.msgSyncUploadPhoto) + " " + message);
	}

	@Override
	public void onSCLUploadError() {
		showMessage(context.getResources().getString(R.string.msgSyncUploadError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncUploadError);
	}

	@Override
	public void onSCLServerLoadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncServerLoadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncServerLoadDataError);
	}

	@Override
	public void onSCLServerUnloadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncServerUnloadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncServerUnloadDataError);
	}

	@Override
	public void onSCLStartDownload() {
		showMessage(context.getResources().getString(R.string.msgSyncStartDownload));
	}

	@Override
	public void onSCLDownloadError() {
		showMessage(context.getResources().getString(R.string.msgSyncDownloadError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncDownloadError);
	}

	public void onStartUnpackingData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartUnpackingData));
	}

	@Override
	public void onSCLStartLoadData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartLoadData));
	}

	@Override
	public void onSCLLoadData(String tableName, int recNum) {
		// Example: table orders with 120 records gives the localized text followed by " orders
		// 120".
		showMessage(context.getResources().getString(R.string.msgSyncLoadData) + " " + tableName + " " + recNum );
	}

	@Override
	public void onSCLLoadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncLoadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncLoadDataError);
	}

	@Override
	public void onSCLStartUnloadData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartUnloadData));
	}

	@Override
	public void onSCLUnloadData(String tableName, int recNum) {
		// Same format as onSCLLoadData, but with two spaces before the count.
		showMessage(context.getResources().getString(R.string.msgSyncClientUnloadData) + " " + tableName + "  " + recNum  );
	}

	@Override
	public void onSCLUnloadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncClientUnloadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncClientUnloadDataError);
	}

	/**
	 * Logs the exception and also records its full stack trace in the sync log as an unsuccessful
	 * entry titled Exception, with msg appended in brackets, e.g. the trace text followed by "
	 * [timeout]". It neither shows a message nor sets lastErrorMsg.
	 */
	@Override
	public void onSCLExceptionMessage(Exception E, String msg) {
		Log.printException( "SyncProcess.onSCLExceptionMessage", E);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		E.printStackTrace(pw);
		AppSyncLog lsu = AppSyncLog.getInstance();
		lsu.addSyncLog( lsu.new LogSync(false, "Exception", sw.toString() + " [" + msg + "]") );
	}

	/**
	 * Finishes a data sync by closing the transaction, then on success clearing local answer and
	 * GPS tables and starting resource downloads. It writes a sync-log entry, notifies listeners,
	 * may request an app update, and clears SYNC_ACTIVE last.
	 */
	@Override
	public void onSCLEndSync( boolean doneOk, boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, boolean isSendedAllData, Vector<String> vOfTableReceived ) {

		String errorMsg = "";
		AppSyncLog lsu = AppSyncLog.getInstance();

		//////////
		//
		// Sincronizzazione OK: Elimina i dati da DB (riscrivo tutto)
		//
		if (doneOk) {
			// The commit comes before the deletes below, which therefore run outside the sync
			// transaction. Parameters are reloaded before the configuration checks below read
			// them.
			AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
			AppDb.getInstance().getSqliteDb().endTransaction();
			showMessage(context.getResources().getString(R.string.msgSyncCompletamento) );

			// Each delete has its own try, so one failing table does not stop the others; failures
			// are only logged with a tag numbered 1 to 4.
			try{ AppDb.getInstance().getDAOFactory().getDAOAnswers(		).deleteAll(); } catch (Exception E) { Log.printException( "SyncProcess.onSCLEndSync(1)", E); }
			try{ AppDb.getInstance().getDAOFactory().getDAOAnswersExt(	).deleteAll(); } catch (Exception E) { Log.printException( "SyncProcess.onSCLEndSync(2)", E); }
			try{ AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().deleteAll(); } catch (Exception E) { Log.printException( "SyncProcess.onSCLEndSync(3)", E); }
			try{ AppDb.getInstance().getDAOFactory().getDAOGpsData(		).deleteAll(); } catch (Exception E) { Log.printException( "SyncProcess.onSCLEndSync(4)", E); }

			AppParams.getInstance().reload();
			
			App.getInstance().setRefreshQuestionnairesCounterRequired(true);
						
			/*
			 * Per scaricare gli splash e le icone personalizzate occorre che sia stata ricevuto la tabella 
			 * Configtable con i dati necessari
			 */
			if ( vOfTableReceived.contains(AppDb.TABLE_CONFIGTABLE.name) ) {
				// Riavvio localizzazione tracciabilità
				AppGpsProcess gpsP = AppGpsProcess.getInstance();
				// Location tracking and server time are refreshed only when this run received the
				// configuration table.
				gpsP.restartLocation();

				// Imposta i riferimenti per l'ora del server
				AppDateTime appDtTm = AppDateTime.getInstance();
				appDtTm.refresh();				

				// Scarica lo splash personalizzato se richiesto
				String customSplash = AppParams.getInstance().getStringValue( "guicustomsplashimage" );
				// An empty value means no custom splash; a non-empty one is handed to
				// ResourcesDownloader.getMediaOnThread.
				if (customSplash.length()>0) {
					ResourcesDownloader ig = new ResourcesDownloader(context);
					ig.getMediaOnThread( customSplash, false, null);
				}

				// Scarica il logo personalizzato se richiesto
				String customLogo = AppParams.getInstance().getStringValue( "guicustomiconlogoimage" );
				if (customLogo.length()>0) {
					ResourcesDownloader ig = new ResourcesDownloader(context);
					ig.getMediaOnThread( customLogo, false, null);
				}				
			}		    

			// Scarica le immagini di sfondo dei questionari
			try {
				// Background images are fetched for every questionnaire extension record, whether
				// or not the configuration table arrived. Any exception, such as a failed cast,
				// ends the loop and is only logged.
				Vector<QuestionnaireExt> vQExt = (Vector<QuestionnaireExt>) AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().getRecord();
				for (QuestionnaireExt ext : vQExt) {

					String customBackground = ext.getBackgroudImage();
					if (customBackground.length()>0) {
						ResourcesDownloader ig = new ResourcesDownloader(context);
						ig.getMediaOnThread( customBackground, false, null);
					}		    


				}
			} catch (Exception EQExt) {
				Log.printException( this, EQExt);
			}


			showMessage(context.getResources().getString(R.string.msgSyncEndOk));

			// The success log entry uses the end-of-sync text with an empty detail.
			lsu.addSyncLog( lsu.new LogSync( doneOk, context.getResources().getString(R.string.msgSyncEndOk) ,""));

			// When played, the alarm always vibrates as well; a failed sync never plays it.
			if (playAlarm) playAlarm( true );

		} else {
			//////////
			//
			// Sincronizzazione NO OK: Elimina transazione corrente, non voglio salvare nulla
			//
			AppDb.getInstance().getSqliteDb().endTransaction();


			// The endTransaction above runs without setTransactionSuccessful, so every write of
			// this run is discarded. The summary is the failure text, a blank line, then "- " and
			// the last stored error, e.g. the upload error message.
			errorMsg = context.getResources().getString(R.string.msgSyncEndNoOk)  + "\n\n- " + lastErrorMsg;
			showMessage(errorMsg);

			// The log entry keeps the last error as its detail.
			lsu.addSyncLog( lsu.new LogSync( doneOk, context.getResources().getString(R.string.msgSyncEndNoOk) ,lastErrorMsg));
		}

		// Comunica alla GUI la fine del processo
		if (vSpl!=null) {
			// Listeners hear of the end only after the database work and the log entry, for both
			// outcomes.
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessEndSync(doneOk);
			}
		}

		// Verifica necessità di eseguire l'update
		if (isRequestedToUpdateApp && doneOk) {
			// An update request after a failed run is ignored.
			updateAppRequired( appDownloadUrl );
		}

		// Cleared last, so a new startSync is rejected until all the steps above have run.
		SYNC_ACTIVE = false;
	}

	/**
	 * Login callbacks only forward progress: start shows a message, connect tells listeners a run
	 * began, and end reports the login result.
	 */
	@Override
	public void onSCLLStartSync() {
		showMessage( context.getResources().getString(R.string.msgSyncStart));
	}

	@Override
	public void onSCLLEndSync(boolean logged) {
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessEndLogin( logged );
			}
		}
		// Clears the shared flag even though startLogin never set it.
		SYNC_ACTIVE = false;
	}

	@Override
	public void onSCLLStartConnect() {
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessStartSync();
			}
		}
		showMessage(context.getResources().getString(R.string.msgSyncConnecting) );
	}

	@Override
	public void onSCLLConnectError() {
		showMessage(context.getResources().getString(R.string.msgSyncConnectError));
	}
	
	/**
	 * Login upload, download and login-error events are ignored here; listeners are not told of
	 * them.
	 */
	@Override
	public void onSCLLStartUpload() {
	}

	@Override
	public void onSCLLUploadError() {
	}
	
	@Override
	public void onSCLLStartDownload() {
	}

	@Override
	public void onSCLLDownloadError() {
	}	
	
	@Override
	public void onSCLLLoginError() {
	}

	/**
	 * Login and registration exceptions are only logged, not written to the sync log.
	 */
	@Override
	public void onSCLLExceptionMessage(Exception E, String msg) {
		Log.printException( "SyncProcess.onSCLLExceptionMessage", E);
	}

	/**
	 * Registration callbacks log start and end to the debug log and forward the connect as a
	 * start. They pass the result to onSyncProcessEndRegister and ignore every error event.
	 */
	@Override
	public void onSCLRStartSync() {
		Log.println("SyncProcess.onSCLRStartSync()");
	}

	@Override
	public void onSCLREndSync(boolean registered) {
		Log.println("SyncProcess.onSCLREndSync(): " + registered);
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessEndRegister( registered );
			}
		}
		// Clears the shared flag, though startCmRegister does not set it.
		SYNC_ACTIVE = false;
	}

	@Override
	public void onSCLRStartConnect() {
		if (vSpl!=null) {
			for (int i=0; i<vSpl.size(); i++ ) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl!=null)  spl.onSyncProcessStartSync();
			}
		}
	}

	@Override
	public void onSCLRConnectError() {
	}
	
	@Override
	public void onSCLRStartUpload() {
	}
	
	@Override
	public void onSCLRUploadError() {
	}
	
	@Override
	public void onSCLRStartDownload() {
	}
	
	@Override
	public void onSCLRDownloadError() {
	}	
	
	@Override
	public void onSCLRRegisterError() {
	}

	@Override
	public void onSCLRExceptionMessage(Exception E, String msg) {
		Log.printException( "SyncProcess.onSCLRExceptionMessage", E);
	}		
}
