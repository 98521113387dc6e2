package com.belsaro.smartcrm.android.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.gui.FrmStartSplash;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final int NOTIFICATION_CANCEL_TIMEOUT_MS = 15000;// 15 secondi

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Evento di registrazione al servizio GCM di Google effettuata
	 * con successo.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.println("Device registered: regId = " + registrationId);
		
		// Imposto i parametri di default per la registrazione e registro a piattaforma
		AppParams.getInstance().setValue("cmregisterid", registrationId);
		AppParams.getInstance().setValue("cmregisteredtomdcserver", 0);

		AppSyncProcess aps = AppSyncProcess.getInstance();
		aps.startCmRegister(context, new SyncProcessListener() {
			@Override public void onSyncProcessStartSync() {}
			@Override public void onSyncProcessEndSync(boolean bResult) {}
			@Override public void onSyncProcessEndLogin(boolean bResult) {}
			@Override public void onSyncProcessShowMessage(String msg) {}
			@Override
			public void onSyncProcessEndRegister(boolean bResult) {
				if (bResult == true) {
					AppParams.getInstance().setValue("cmregisteredtomdcserver", 1);
				}
			}
		});
	}

	/**
	 * Evento di deregistrazione dal servizio GCM di Google effettuata
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.println("Device unregistered");
	}

	/**
	 * Evento di ricezione di un messaggio proveniente dal server.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.println("Received message");
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		// Push message to display
		String message = intent.getExtras().getString("displaymessage");
		if (message == null) {
			message = "";
		} else {
			message = message.trim();
		}
		if (message.equals("")) {
			message = "Ulltima notifica di aggiornamento " + sdf.format(new Date());
		}
		
		generateNotification(context, message);
		
		// Avvio subito la sincronizzazione se la raccolta dati è in corso
		if (AppDataCollection.getInstance().getDataCollectionStatus() == 2) {
			Log.println("AutoSyncProcess - Starting sync... (" + new Date() + ")");
			AppSyncProcess aSP = AppSyncProcess.getInstance();
			if (aSP.startSync(App.getInstance()) == true ) {
				Log.println("AutoSyncProcess - SyncProcess started.");
			}
		} else {
			// Set APP session -> syn
			App.getInstance().setSynRequired(true);
		}
		
	}

	/**
	 * Deleted message event
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.println("Received deleted messages notification");
	}

	/**
	 * Gere l'evento di errore intercorso durante la comunicazione con il server piattaforma
	 * per la registrazione e/o la ricezione di messaggi CloudMessage.
	 */
	@Override
	public void onError(Context context, String errorid) {
		Log.println("Received error: " + errorid);
	}

	/**
	 * Gestisce l'evento di errore intercorso durante la comunicazione con il server piattaforma
	 * per l'impossibilità dello stesso a ricevere richieste o messaggi dall'applicazione.
	 * L'operazione potrebbe andare a buon fine se ritentata in seguito.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorid) {
		Log.println("Received recoverable error: " + errorid);
		return super.onRecoverableError(context, errorid);
	}
	
	/**
	 * @param context
	 * @return class name of the current top activity of the android system
	 */
	private String getCurrentTopActivityClassName(Context context) {
		String ret = "NOT_FOUND";
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
		int countList = 0;
		for(ActivityManager.RunningTaskInfo task: taskInfo){
			if (!task.topActivity.getPackageName().equals("com.belsaro.smartcrm.android.gui") ){
				countList++;
			} else {
				if (countList > 0) {
					ret = task.topActivity.getClassName();
				} else {
					ret = "IS_FOREGROUND";
				}
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Create a notification to be shown in the status bar.
	 */
	private void generateNotification(Context context, String messageToDisplay) {
		String currentScreenClassName = getCurrentTopActivityClassName(context);
		int icon = R.drawable.notification_icon_mdc;
		long when = System.currentTimeMillis();
        Notification n = new Notification(icon, messageToDisplay, when);
        
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String title = context.getString(R.string.appName);

        Intent notificationIntent = null;

        // Devo scegliere come mostrare il messaggio in base a se sono dentro l'app o meno!
        if (currentScreenClassName.equals("NOT_FOUND")) {
        	// Firts start from starter
        	notificationIntent = new Intent(context, FrmStartSplash.class);
        } else if (currentScreenClassName.equals("IS_FOREGROUND")) {
        	// Intent Empty. Dont go to foreground.
        	notificationIntent = new Intent("");
        } else {
        	Class cl = null;
        	try { cl = Class.forName(currentScreenClassName); } catch (Exception e) {}
        	if (cl != null) {
            	notificationIntent = new Intent(context, cl);
        	} else {
             	// Intent Empty. Dont go to foreground.
            	notificationIntent = new Intent("");
        	}
        }
        
        if (notificationIntent != null) {
	        // set intent, so it does not start a new activity
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        n.setLatestEventInfo(context, title, messageToDisplay, intent);
	        n.flags |= Notification.FLAG_AUTO_CANCEL;

	        notificationManager.notify(1, n);
	        
	        // Thread che elimina automaticamente la notifica dopo 15 secondi
	        Thread t = new Thread() {
	        	@Override
	        	public void run() {
	        		try {
	        			Thread.sleep(NOTIFICATION_CANCEL_TIMEOUT_MS);
	        			notificationManager.cancel(1);
	        		} catch (Exception e) {}
	        	}
	        };
	        t.start();
        }
	}

}
