/*
 * Holds barcode-capture settings in a serializable key-value table that starts from defaults set
 * in the constructor. Values are Boolean or String, and the typed getters catch cast and unboxing
 * failures and fall back in the cases noted below. The KEY_ constants are the only keys given
 * defaults.
 */
package com.google.zxing.client.android;

import java.io.Serializable;
import java.util.Hashtable;

public class CapturePreferences implements Serializable
{
	private static final long	serialVersionUID		= 3846534338280756895L;

	public static final String	KEY_DECODE_1D			= "preferences_decode_1D";
	public static final String	KEY_DECODE_QR			= "preferences_decode_QR";
	public static final String	KEY_DECODE_DATA_MATRIX	= "preferences_decode_Data_Matrix";
	public static final String	KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";
	public static final String	KEY_PLAY_BEEP			= "preferences_play_beep";
	public static final String	KEY_VIBRATE				= "preferences_vibrate";
	public static final String	KEY_COPY_TO_CLIPBOARD	= "preferences_copy_to_clipboard";
	public static final String	KEY_FRONT_LIGHT_MODE	= "preferences_front_light_mode";
	public static final String	KEY_BULK_MODE			= "preferences_bulk_mode";
	public static final String	KEY_REMEMBER_DUPLICATES	= "preferences_remember_duplicates";
	public static final String	KEY_SUPPLEMENTAL		= "preferences_supplemental";
	public static final String	KEY_AUTO_FOCUS			= "preferences_auto_focus";
	public static final String	KEY_INVERT_SCAN			= "preferences_invert_scan";
	public static final String	KEY_SEARCH_COUNTRY		= "preferences_search_country";
	public static final String	KEY_DISABLE_CONTINUOUS_FOCUS = "preferences_disable_continuous_focus";
	public static final String	KEY_FRONT_CAMERA_MODE	= "preferences_front_camera_mode";

	/**
	 * Maps each key to a Boolean or a String; Hashtable rejects null keys and values, so setString
	 * with a null value throws NullPointerException.
	 */
	private Hashtable			hsPrefs					= null;

	public CapturePreferences()
	{
		hsPrefs = new Hashtable();
		// Booleans are autoboxed here, and getBoolean relies on these entries being Boolean
		// objects.
		hsPrefs.put(CapturePreferences.KEY_DECODE_1D, true);
		hsPrefs.put(CapturePreferences.KEY_DECODE_QR, true);
		hsPrefs.put(CapturePreferences.KEY_DECODE_DATA_MATRIX, true);
		hsPrefs.put(CapturePreferences.KEY_CUSTOM_PRODUCT_SEARCH, "");
		hsPrefs.put(CapturePreferences.KEY_PLAY_BEEP, true);
		hsPrefs.put(CapturePreferences.KEY_VIBRATE, true);
		hsPrefs.put(CapturePreferences.KEY_COPY_TO_CLIPBOARD, true);
		// The front-light mode is kept as text rather than as a Boolean.
		hsPrefs.put(CapturePreferences.KEY_FRONT_LIGHT_MODE, "OFF");
		hsPrefs.put(CapturePreferences.KEY_BULK_MODE, false);
		hsPrefs.put(CapturePreferences.KEY_REMEMBER_DUPLICATES, true);
		hsPrefs.put(CapturePreferences.KEY_SUPPLEMENTAL, true);
		hsPrefs.put(CapturePreferences.KEY_AUTO_FOCUS, true);
		hsPrefs.put(CapturePreferences.KEY_INVERT_SCAN, false);
		hsPrefs.put(CapturePreferences.KEY_SEARCH_COUNTRY, true);
		hsPrefs.put(CapturePreferences.KEY_DISABLE_CONTINUOUS_FOCUS, false);
		hsPrefs.put(CapturePreferences.KEY_FRONT_CAMERA_MODE, false);
	}

	public String getString(String key, String defaultValue)
	{
		String sRet = defaultValue;

		try
		{
			// A key with no entry returns an empty string, not defaultValue; defaultValue comes
			// back only when the stored value is not a String (such as a Boolean) or when the key
			// is null, because both throw and are caught.
			sRet = (String) hsPrefs.get(key);
			if (sRet != null)
			{
				sRet = sRet.trim();
			}
			else
			{
				sRet = "";
			}
		}
		catch (Exception e)
		{
		}

		return sRet;
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		boolean bRet = defaultValue;
		try
		{
			// A missing key gives null, whose unboxing throws and is caught, so defaultValue is
			// returned; a String value fails the cast and returns defaultValue in the same way.
			bRet = (Boolean) hsPrefs.get(key);
		}
		catch (Exception e)
		{
		}
		return bRet;
	}

	public void setString(String key, String value)
	{
		hsPrefs.put(key, value);
	}

	public void setBoolean(String key, boolean value)
	{
		hsPrefs.put(key, value);
	}
}
