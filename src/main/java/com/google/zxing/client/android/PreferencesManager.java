/*
 * Keeps one process-wide CapturePreferences behind a lazily created singleton.
 */
package com.google.zxing.client.android;

public final class PreferencesManager
{
	private static PreferencesManager me = null;

	private CapturePreferences cptPrefs = null;

	private PreferencesManager()
	{
	}

	public static PreferencesManager getInstance()
	{
		if (me == null)
		{
			me = new PreferencesManager();
		}
		return me;
	}

	public CapturePreferences getCapturePreferences()
	{
		// Created with defaults on first use, and created again after setCapturePreferences(null).
		if (cptPrefs == null)
		{
			cptPrefs = new CapturePreferences();
		}
		return cptPrefs;
	}

	public void setCapturePreferences(CapturePreferences cptPrefs)
	{
		this.cptPrefs = cptPrefs;
	}
}
