/*
 * Runs as an Android service that receives location fixes from the GPS provider, and also the
 * network provider in one mode. It discards fixes whose accuracy is worse than a threshold and
 * keeps the latest accepted fix in static fields. For localization type 2 it also keeps a capped
 * history of records spaced by a minimum distance. onStartCommand reads the parameters from the
 * intent extras and registers listeners, and every fix then passes through processLocation. Each
 * accepted fix restarts a timer that clears the latest fix after locationValidSec. Bound clients
 * read the latest fix or drain the history, and onDestroy unregisters the listeners and clears the
 * shared state.
 */
package com.belsaro.smartcrm.android.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.model.GpsData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AppGpsService extends Service {
	public static final int STATUS_PROVIDER_DISABLE = -1;
	public static final int STATUS_OK = 0;

	/**
	 * Provider tags stored in each GpsData and compared in processLocation; they are separate from
	 * the LocationManager provider names.
	 */
	private static final String PROVIDER_GPS = "GPS";
	private static final String PROVIDER_NETWORK = "NETWORK";

	/** Parameters */
	private int localizationType;
	private int interval;
	/**
	 * Seconds a fix stays valid: the delay of the invalidate timer and the window in which network
	 * fixes are skipped after a GPS fix.
	 */
	private int locationValidSec;
	/**
	 * A fix is accepted only if its accuracy radius, in meters, is at most this value.
	 */
	private int minAccuracyMeters;
	private int minDistanceToSaveRecord;
	private int maxGpsRecordCount;
	private int localizationMode;
	
	/**
	 * Extras keys read in onStartCommand; Bundle.getInt yields 0 for any key that is absent.
	 */
	public static final String KEY_LOCALIZATION_TYPE = "loctype";
	public static final String KEY_LOCALIZATION_INTERVAL_SEC = "locintsec";
	public static final String KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC = "locvalidsec";
	public static final String KEY_LOCALIZATION_POSISITION_ACCURACY_METERS = "locaccurancymeter";
	public static final String MIN_DISTANCE_TO_SAVE_RECORD = "locmindistance";
	public static final String MAX_GPS_RECORD_COUNT = "locmaxreccount";
	public static final String KEY_LOCALIZATION_MODE = "locmode";

	private boolean hideGpsRecords = false;

	/** Location */
	private LocationManager locationManager = null;
	private boolean gpsEnabled;
	private boolean networkEnabled;

	/**
	 * Static, so it is shared by every instance of the service; additions and draining are guarded
	 * by _lock.
	 */
	private static Vector<GpsData> storedRecords = new Vector<GpsData>();

	/**
	 * Reference point for the type 2 distance test; it is updated on every accepted fix, not only
	 * on stored ones.
	 */
	private static Location lastLocation = null;
	private static GpsData lastGpsData = null;
	/**
	 * Guarded by _lockTimer; it holds at most one pending invalidation.
	 */
	private static Timer invalidateTimer = null;

	/**
	 * When the network provider is turned off, the timer starts only if GPS is also off, so the
	 * latest fix survives until locationValidSec after both providers are gone.
	 */
	private LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			processLocation(location, PROVIDER_NETWORK);
		}
		@Override
		public void onProviderDisabled(String provider) {
			Log.println("AppGpsService - onProviderDisabled " + PROVIDER_NETWORK);
			networkEnabled = false;
			
			// Se il GPS e' spento, parte un timer per spegnenre la posizione
			if (gpsEnabled == false)
				startInvalidateTimer();
		}
		@Override
		public void onProviderEnabled(String provider) {
			Log.println("AppGpsService - onProviderEnabled " + PROVIDER_NETWORK);
			networkEnabled = true;

			// Cancello il timer che spegne la posizione
			cancelInvalidateTimer();
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.println("AppGpsService - onStatusChanged " + PROVIDER_NETWORK + ": " + status);
		}
	};

	private LocationListener locationListenerGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			processLocation(location, PROVIDER_GPS);
		}
		@Override
		public void onProviderDisabled(String provider) {
			Log.println("AppGpsService - onProviderDisabled GPS_PROVIDER");
			gpsEnabled = false;
			// Se anche la localizzazione via rete e' spenta, parte un timer
			// per spegnenre la posizione
			if (networkEnabled == false)
				startInvalidateTimer();
		}
		@Override
		public void onProviderEnabled(String provider) {
			Log.println("AppGpsService - onProviderEnabled GPS_PROVIDER");
			gpsEnabled = true;

			// Cancello il timer che spegne la posizione
			cancelInvalidateTimer();
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.println("AppGpsService - onStatusChanged GPS_PROVIDER: " + status);
		}
	};



	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Bundle paramValue = intent.getExtras();
		localizationType = paramValue.getInt(KEY_LOCALIZATION_TYPE);
		interval = paramValue.getInt(KEY_LOCALIZATION_INTERVAL_SEC);
		locationValidSec = paramValue.getInt(KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC);
		minAccuracyMeters = paramValue.getInt(KEY_LOCALIZATION_POSISITION_ACCURACY_METERS);
		
		minDistanceToSaveRecord = paramValue.getInt(MIN_DISTANCE_TO_SAVE_RECORD);
		maxGpsRecordCount = paramValue.getInt(MAX_GPS_RECORD_COUNT);
		localizationMode = paramValue.getInt(KEY_LOCALIZATION_MODE);
		
		Log.println(
				"Strating GPS Service:" 
				+ "\nlocalizationType: \t\t" + localizationType 
				+ "\ninterval: \t\t\t\t" + interval 
				+ "\nlocationValidSec: \t\t" + locationValidSec 
				+ "\nminAccuracyMeters: \t\t" + minAccuracyMeters
				+ "\nminDistanceToSaveRecord: " + minDistanceToSaveRecord 
				+ "\nmaxGpsRecordCount: \t\t" + maxGpsRecordCount
				+ "\nlocalizationMode: \t\t" + localizationMode);

		// Get the location manager
		if (locationManager == null)
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Exceptions are swallowed, so on failure the flag keeps its previous value, which is
		// false on first start.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		// 101: GPS only, 100: GPS and network
		if (localizationMode == 101) {
			// Mode 101 registers only GPS and mode 100 registers both providers; any other mode
			// registers nothing. A minTime and minDistance of 0 deliver every fix, and all
			// filtering happens in processLocation.
			if (gpsEnabled) {
				Log.println("AppGpsService - Start GPS_PROVIDER");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
		} else if (localizationMode == 100) {
			if (gpsEnabled) {
				Log.println("AppGpsService - Start GPS_PROVIDER");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
			if (networkEnabled) {
				Log.println("AppGpsService - Start NETWORK_PROVIDER");
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}
		}
		return STATUS_OK;
	}

	// The local binder
	private final IBinder mBinder = new GpsBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * getService is package-private, so only callers in this package can reach the service
	 * instance through the binder.
	 */
	public class GpsBinder extends Binder {
		AppGpsService getService() {
			return AppGpsService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Annullo il timer se in esecuzione
		cancelInvalidateTimer();

		// Chiudo il manager della posizione
		try {
			// Both listeners are removed whatever mode was used; exceptions are ignored, for
			// example when locationManager was never obtained.
			locationManager.removeUpdates(locationListenerNetwork);
			locationManager.removeUpdates(locationListenerGps);
		} catch (Exception e) {
		}
			
		// Reset last received data
		lastGpsData = null;

		// Remove location history
		try { storedRecords.clear(); } catch (Exception e) { }

		stopSelf();
		Log.println("AppGpsService - Terminated.");
	}

	private static final Object _lockTimer = new Object(); 
	/**
	 * Replaces any pending timer with a new one that clears lastGpsData after locationValidSec *
	 * 1000 ms, so 60 gives 60000 ms. lastLocation is kept, so later distances are still measured
	 * from it.
	 */
	private void startInvalidateTimer() {
		Log.println("AppGpsService - Start invalidate timer.");
		
		synchronized (_lockTimer) {
			if (invalidateTimer != null) {
				try {
					invalidateTimer.cancel();
				} catch (Exception ignore) {
				}
			}

			invalidateTimer = new Timer();
			invalidateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.println("AppGpsService - Invalidate timer executed.");
					// Ends the timer thread after its single run.
					invalidateTimer.cancel();

					// Reset last received data
					lastGpsData = null;
				}
			}, locationValidSec * 1000);
		}
	}

	/**
	 * The cancelled timer stays in the field; startInvalidateTimer always creates a new Timer
	 * rather than reusing it.
	 */
	private void cancelInvalidateTimer() {
		synchronized (_lockTimer) {
			if (invalidateTimer != null) {
				Log.println("AppGpsService - Cancelled invalidate timer.");
				invalidateTimer.cancel();
			}
		}
	}

	private void processLocation(Location location, String provider) {
		// Processio la nuova posizione
		double accuracy = location.getAccuracy();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double altitude = location.getAltitude();
		double speed = location.getSpeed();

		Log.println("AppGpsService - processLocation location: " + location + " provider: " + provider);
		
		// With minAccuracyMeters 50, a fix of 30 m is accepted and a fix of 80 m is dropped,
		// though the trailing log still reports it.
		if (accuracy <= minAccuracyMeters) {
			String nmeaSentence = "LocationType=" + provider;
			
			if (provider.equals(PROVIDER_GPS)) {
				provider = PROVIDER_GPS;
			} else {
				provider = PROVIDER_NETWORK;
			}
			
			// This is the time the fix is processed, not the fix's own time; the network-skip
			// window compares these timestamps.
			long locationTimestamp = System.currentTimeMillis();
			
			GpsData currentGpsData = new GpsData(
					locationTimestamp, latitude, longitude, altitude, speed, 
					hideGpsRecords, accuracy, 
					accuracy, nmeaSentence, null, provider);
			
			// Skip network positions while a recent GPS position is still valid
			if (lastGpsData != null && lastGpsData.getProvider().equals(PROVIDER_GPS) && currentGpsData.getProvider().equals(PROVIDER_NETWORK) 
					&& (currentGpsData.getMillis() - lastGpsData.getMillis()) < (locationValidSec * 1000)) 
			{
				// With locationValidSec 30, a network fix 10 s after a GPS fix is skipped, while
				// one 40 s after it, or any fix after the timer has cleared lastGpsData, is
				// accepted.
				Log.println("AppGpsService - Skipped network position");
				return;
			}
			
			// Type 2: store a record when the distance from the last position is large enough
			if (localizationType == 2) {
				// The first accepted fix only sets lastLocation, so the history starts with the
				// first later fix that is far enough away.
				if (location != null && lastLocation != null) {
					Location locationA = new Location("point A");

					locationA.setLatitude(lastLocation.getLatitude());
					locationA.setLongitude(lastLocation.getLongitude());

					Location locationB = new Location("point B");

					locationB.setLatitude(location.getLatitude());
					locationB.setLongitude(location.getLongitude());

					// Distance in meters computed from latitude and longitude only; altitude is
					// ignored.
					float distance = locationA.distanceTo(locationB);
					if (distance >= minDistanceToSaveRecord) {
						synchronized (_lock) {
							// When the history is full, the oldest record at index 0 is dropped;
							// with a cap of 100, the 101st record evicts the first.
							if (storedRecords.size() < maxGpsRecordCount) {
								storedRecords.add(currentGpsData);
							} else {
								storedRecords.remove(0);
								storedRecords.add(currentGpsData);
							}
						}
					}
				}
			}

			// Set even when the record was not stored, so the next distance is measured from the
			// previous accepted fix rather than the last stored record.
			lastLocation = location;
			lastGpsData = currentGpsData;

			// Cancello e riavvio il timer per invalidare la localizzazione
			cancelInvalidateTimer();
			startInvalidateTimer();
		}
		Log.println("AppGpsService - processLocation accurancy: " + accuracy + "(minaccurancy: " + minAccuracyMeters + ")");
	}

	/**
	 * Null before the first accepted fix, after the invalidate timer has run, and after onDestroy.
	 */
	public GpsData getLastGpsData() {
		return lastGpsData;
	}

	private static final Object _lock = new Object(); 
	/**
	 * Returns a copy of the history and empties it, so a second call returns an empty vector until
	 * new records arrive; it returns null unless localizationType is 2.
	 */
	public Vector<GpsData> getStoredGpsData() {
		Vector<GpsData> vRet = null;

		if (localizationType == 2) {
			synchronized (_lock) {
				if (storedRecords != null) {
					vRet = new Vector<GpsData>();
					int s = storedRecords.size();
					for (int i = 0; i < s; i++) {
						vRet.add(storedRecords.get(i));
					}

					// Remove gps data history
					storedRecords.removeAllElements();
				}
			}
		}

		return vRet;
	}
}
