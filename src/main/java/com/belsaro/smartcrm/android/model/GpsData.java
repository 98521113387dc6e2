/*
 * Holds one position sample: a timestamp, coordinates, speed, accuracies, a provider tag and a
 * mutable extra-info buffer whose first character is the crash flag. isCrashEvent and
 * setCrashEvent read and write only that first character. getLocationString renders the fields as
 * key=value pairs joined by '&', and toString returns that same text.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class GpsData implements ModelInterface, Serializable {
	
	private static final long serialVersionUID = 917190974207531867L;
	public final static String PROVIDER_GPS = "GPS";
	public final static String PROVIDER_NETWORK = "NETWORK";
	
	// GPS data
	private long millis;
	private double latitude;
	private double longitude;
	private double altitude;
	private double speed;
	private boolean hidden;
	private String nmeaSentence;
	private double horizontalAccuracy;
	
	// Localization data
	private double verticalAccuracy;
	private String provider;
	
	// External info
	private StringBuffer extraInfo;
	
	
	public GpsData(long millis, double latitude, double longitude, double altitude, double speed, boolean hidden, double horizontalAccuracy, double verticalAccuracy, String nmeaSentence, String extraInfo, String provider) {
		this.millis = millis;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.hidden = hidden;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
		this.nmeaSentence = nmeaSentence;
		this.provider = provider;
		// A null extra info becomes "-", so position 0 exists and reads as not crashed; an empty
		// string gives an empty buffer, which setCrashEvent handles.
		if (extraInfo == null)
			this.extraInfo = new StringBuffer("-"); // First char is the crash info
		else
			this.extraInfo = new StringBuffer(extraInfo);
	}

	public boolean isCrashEvent() {
		// Only the first character counts: "C12" gives true, while "-C" or an empty buffer gives
		// false.
		return (extraInfo.length()>0 && extraInfo.charAt(0)=='C') ? true : false;
	}
	
	public void setCrashEvent(boolean crashEvent) {
		char c = (crashEvent) ? 'C' : '-';
		// setCharAt(0) would throw on an empty buffer, so the flag is appended instead; any
		// characters after position 0 are left unchanged.
		if (extraInfo.length() == 0) 
			extraInfo.append(c);
			else
				extraInfo.setCharAt(0, c);  
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @return the horizontalAccuracy
	 */
	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the millis
	 */
	public long getMillis() {
		return millis;
	}

	/**
	 * @return the nmeaSentence
	 */
	public String getNmeaSentence() {
		return nmeaSentence;
	}

	/**
	 * @return the speed
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * @return the verticalAccuracy
	 */
	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}

	/**
	 * @return the extraInfo
	 */
	public String getExtraInfo() {
		// Returns a String copy of the buffer, so callers cannot change the crash flag through it.
		return extraInfo.toString();
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	public String getLocationString() {
		// dir, dm, lm and lms are always 0; sms carries speed and acc carries horizontal accuracy.
		// Vertical accuracy, provider and hidden are left out, e.g.
		// "lat=45.0&lng=9.0&alt=0.0&dir=0&sms=1.5&...".
		String lastLocationString = "lat="+getLatitude()+"&lng="+getLongitude()+"&alt="+getAltitude()+"&dir=0&sms="+getSpeed()+"&dm=0&dt="+getMillis()+"&lm=0&lms=0&acc="+getHorizontalAccuracy();
		return lastLocationString;
	}
	
	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}

	/**
	 * To String. Restituisce i dati di localizzazione.
	 */
	public String toString() {
		return getLocationString();
	}
	

}
