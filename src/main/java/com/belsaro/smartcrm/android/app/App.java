/*
 * Application subclass that sets a static self-reference, starts the shared singletons, measures
 * the screen diagonal and handles push registration on startup. It also holds process-wide flags
 * that other code sets and reads through its accessors, and shutDown releases the started
 * services.
 */
package com.belsaro.smartcrm.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

public class App extends Application {

	/**
	 * Null until onCreate runs; code that calls App.getInstance(), such as AppAutoSyncProcess,
	 * depends on this being set first.
	 */
	private static App me = null;

	private boolean refreshQuestionnairesCounterRequired = false;
	private boolean adminUserLogged = false;
	private int externalIdq = 0;
	private double screenInches = 0;
	
	private boolean updateAppRequired = false;
	private String updateAppDownloadUrl = "";
	
	private boolean syncRequired = false;
	private boolean closing = false;
	
	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public static App getInstance() {
		return me;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before _init so that anything reached during initialization can already obtain
		// the Application context.
		me = this;
		
		Log.println("MDC APPLICATION - onCreate()");
		// Any exception is only printed, so the app keeps running but every step after the failing
		// one is skipped.
		try {
			_init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void _init() throws Exception {

		Log.println("APP Initializing");
		
		// Turns off persistent HTTP connections for the platform's URL connection stack; it is set
		// before any sync code opens a connection.
		System.setProperty("http.keepAlive", "false");
		
		// setta il vendor corrente
		AppVendorCustomization.getInstance().setCurrentVendors(1);
		
		// setta i params di default per le chiavi non ancora settate
		AppParams.getInstance().setDefaultValuesIfAreBlanck();

		// attiva il singleton del database
		AppDb.getInstance();

		// attiva il singleton del datetime
		AppDateTime.getInstance();
		
		// attiva il singleton del log del sync
		AppSyncLog.getInstance().clear();

		// attiva il singleton del process tts
		AppTtsProcess.getInstance();
		
		// Apertura AppGpsProcess
		AppGpsProcess gpsP = AppGpsProcess.getInstance();
		// Location updates run for the whole process lifetime until shutDown stops them.
		gpsP.startLocation();
		
		// dimensione dello schermo
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// widthPixels is divided by a float dpi, so the division is in floating point and gives
		// the width in inches, squared here.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        // The diagonal in inches. With 720x1280 at 320 dpi:
        // sqrt(2.25²+4²) = 4.59.
        screenInches = Math.sqrt(x+y);
        // x and y are logged as squared sides, not as the raw width and height.
        Log.println("Screen inches: "+x+" "+y+" "+screenInches);

		
		// These GCMRegistrar checks throw when the device or manifest lacks GCM support, which
		// aborts the rest of _init.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device has no registration yet, so an asynchronous registration is
		// requested. Otherwise the existing id is sent to the server once.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID"); // senderId
		} else {
			
			// Any value of zero or less counts as not yet sent. The flag becomes 1 only when
			// registration succeeds, so a failed attempt is retried on the next launch.
			int sendedToMdcServer = AppParams.getInstance().getIntValue("cmregisteredtomdcserver");
			if(sendedToMdcServer<=0) {
				AppSyncProcess aps = AppSyncProcess.getInstance();
				aps.startCmRegister(this, new SyncProcessListener() {
		    		public void onSyncProcessStartSync() {}
		    		public void onSyncProcessEndRegister(boolean succeded) { if(succeded) AppParams.getInstance().setValue("cmregisteredtomdcserver", 1); }
		    		public void onSyncProcessEndLogin(boolean succeded) {}
		    		public void onSyncProcessEndSync(boolean succeded) {}
		    		public void onSyncProcessShowMessage(String msg) {}
		    	});
			}
		}

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.println("MDC APPLICATION - onLowMemory()");
	}


	public boolean isRefreshQuestionnairesCounterRequired() {
		return refreshQuestionnairesCounterRequired;
	}

	public void setRefreshQuestionnairesCounterRequired(
			boolean refreshQuestionnairesCounterRequired) {
		this.refreshQuestionnairesCounterRequired = refreshQuestionnairesCounterRequired;
	}

	public boolean isAdminUserLogged() {
		return adminUserLogged;
	}

	public void setAdminUserLogged(boolean adminUserLogged) {
		this.adminUserLogged = adminUserLogged;
	}

	public int getExternalIdq() {
		return externalIdq;
	}

	public void setExternalIdq(int externalIdq) {
		this.externalIdq = externalIdq;
	}
	
	public void setUpdateAppRequired(boolean updateAppRequired, String updateAppDownloadUrl) { 
		this.updateAppRequired = updateAppRequired;
		this.updateAppDownloadUrl = updateAppDownloadUrl;
		Log.println("setUpdateAppRequired "+updateAppRequired+" url "+updateAppDownloadUrl);
	}
	
	/**
	 * Returns a new snapshot on each call, so a later setUpdateAppRequired does not change an
	 * object already handed out.
	 */
	public UpdateAppInfo getUpdateAppInfo() { return new UpdateAppInfo(updateAppRequired,updateAppDownloadUrl); }

	public void setSynRequired(boolean syncRequired) { this.syncRequired = syncRequired; }
	public boolean isSyncRequired() { return syncRequired; }
	
	public double getScreenInches() { return screenInches; }

	/**
	 * Non-static inner class, so every instance is tied to an enclosing App.
	 */
	public class UpdateAppInfo {

		private boolean updateRequired = false;
		private String downloadUrl = "";

		public UpdateAppInfo(boolean updateRequired, String downloadUrl) {
			this.updateRequired = updateRequired;
			this.downloadUrl = downloadUrl;
		}

		public boolean isUpdateRequired() { return updateRequired; }		  
		public String getDownloadUrl() { return downloadUrl; }
	}

	/**
	 * Each release step has its own try so a failure in one does not skip the rest. The database
	 * is closed last, after the GPS and auto-sync alarm are stopped. Exceptions here are discarded
	 * without logging.
	 */
	public void shutDown()
	{
		Log.println("MDC APPLICATION - shutDown()");

		try{ AppTtsProcess.getInstance().shutdown(); }catch(Exception E){}
		try{ AppGpsProcess gpsP = AppGpsProcess.getInstance(); gpsP.stopLocation(); gpsP.shutdown(); }catch(Exception E){}
		try{ AppAutoSyncProcess.getInstance().stopSyncProcess(); }catch(Exception E){}
		try{ AppDb.getInstance().close(); }catch(Exception E){}
	}
	
	public String getVersionStr() {
		String str = "";
		try {
			// Reads the version of the package named here rather than getPackageName(). On any
			// failure the exception is logged and an empty string is returned.
			PackageInfo pi = this.getPackageManager().getPackageInfo("com.belsaro.smartcrm.android.gui", 0);
			str = pi.versionName;
		} catch (Exception E) { Log.printException(this,E); }
		return str;
	}
}
