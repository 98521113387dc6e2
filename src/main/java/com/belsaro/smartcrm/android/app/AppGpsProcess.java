/*
 * Singleton that starts and stops the location service with intervals, accuracy and limits read
 * from app settings, and binds to it to read the last or stored GPS records. startLocation always
 * stops and unbinds any running service first, then starts and binds it only when the localization
 * type is not none. Binding is asynchronous, so gpsS is set only once onServiceConnected runs, and
 * the getters can return null until then. Unbinding and disconnection both clear the connection
 * and service fields, so the next getter call binds again.
 */
package com.belsaro.smartcrm.android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.model.GpsData;

import java.util.Vector;

public class AppGpsProcess{
	
	public static AppGpsProcess me = null;
	
	private AppGpsService gpsS = null;
	private ServiceConnection gpsSConnection = null;

	
	/**
	 * Classe per la gestione della localizzazione
	 */
	private AppGpsProcess(){
		_init(true);
	}
	
	private void _init(boolean create){
		Log.println("AppGpsProcess - "+(create?"Created":"Initialized")+" succesfuly.");
	}
	
	/**
	 * Created lazily on the first call; every later call returns the same instance.
	 */
	public static AppGpsProcess getInstance(){
		if(me==null){
			me = new AppGpsProcess();
		}
		return me;
	}

	
	public boolean isGpsProviderEnabled(){
		boolean bRet = false;
		if( ((LocationManager)App.getInstance().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
			bRet = true;
		}
		return bRet;
	}
	
	
	public void startLocation(){

		//Ferma un eventuale servizio già avviato per ripartire
		//con i parametri di localizzazione correnti
		stopLocation();
		
		Log.println("AppGpsProcess - Starting...");
		
		if(AppParams.getInstance().getIntValue("loctype") != AppGlobalConstant.LOCALIZATION_TYPE_NONE){

			Bundle paramValue = new Bundle();
			paramValue.putInt("loctype",AppParams.getInstance().getIntValue("loctype"));
			paramValue.putInt("locmode",AppParams.getInstance().getIntValue("locmode"));
			// The setting key "locints" is passed to the service under the different key
			// "locintsec".
			paramValue.putInt("locintsec",AppParams.getInstance().getIntValue("locints"));
			paramValue.putInt("locvalidsec",AppParams.getInstance().getIntValue("locpositionvalidsec"));
			paramValue.putInt("locaccurancymeter",AppParams.getInstance().getIntValue("locpositionaccuracymeters"));
			paramValue.putInt("locmindistance",AppGlobalConstant.MIN_DISTANCE_TO_SAVE_RECORD);
			paramValue.putInt("locmaxreccount",AppGlobalConstant.MAX_GPS_RECORD_COUNT);

			Intent intent = new Intent(App.getInstance(), AppGpsService.class);
			intent.putExtras(paramValue);
			// The service is both started and then bound, so it keeps running after unbinding
			// until stopLocation calls stopService.
			App.getInstance().startService(intent);
			
			getGpsService();
		}else{
			Log.println("AppGpsProcess - not started (localization type is none).");
		}
	}
	
	
	public void stopLocation(){
		Log.println("AppGpsProcess - Stopping.");
		unboundService();
		Intent intent = new Intent(App.getInstance(), AppGpsService.class);
		App.getInstance().stopService(intent);
	}
	
	
	public void restartLocation() {
		stopLocation();
		startLocation();
	}
	
	
	public void shutdown(){
		unboundService();
	}
	
	
	/**
	 * Any exception from unbindService is ignored, and both fields are cleared regardless, so
	 * getGpsService will create a fresh connection.
	 */
	private void unboundService(){
		if(gpsSConnection!=null){
			try {
				App.getInstance().unbindService(gpsSConnection);
			} catch (Exception e) {}
			gpsSConnection = null;
			gpsS = null;
		}
	}


	private void getGpsService(){

		// A non-null connection means a bind was already requested, even if gpsS is still null, so
		// no second bind is issued.
		if(gpsSConnection==null){

			gpsSConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					Log.println("AppGpsProcess - Connecting to GpsService.");
					gpsS = ((AppGpsService.GpsBinder)service).getService();
					Log.println("AppGpsProcess -  GPSService connected. (" + (gpsS!=null) + ")");
				}

				public void onServiceDisconnected(ComponentName className) {
					Log.println("AppGpsProcess -  GPSService disconnected.");
					gpsS = null;
					// Clearing the connection lets the next getGpsService call bind again.
					gpsSConnection = null;
				}
			};

			Intent intent = new Intent(App.getInstance(), AppGpsService.class);
			App.getInstance().bindService(intent, gpsSConnection, Context.BIND_AUTO_CREATE);

		}

	}


	public GpsData getLastGpsData(){
		GpsData lastGpsData = null;
		// Binds on demand; the first call after binding usually returns null because the service
		// arrives later through the callback.
		getGpsService();
		if(gpsS!=null){
			lastGpsData = gpsS.getLastGpsData();
		}
		return lastGpsData;
	}
	
	
	public Vector<GpsData> getStoredGpsData(){
		getGpsService();
		return gpsS!=null?gpsS.getStoredGpsData():null;
	}
	
	
	
}
