// Stand-in for the GCM client library's GCMRegistrar: with no Google service behind it, register() makes a
// registration id locally and delivers it to the app's GCMBaseIntentService subclass as a registration intent.
// The id is kept in the app's own SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PREF_REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** Passes: this stand-in needs no Google services on the device. */
	public static void checkDevice(Context context) {
	}

	/** Passes: this stand-in needs no receiver or permission declared in the manifest. */
	public static void checkManifest(Context context) {
	}

	/** The id stored by the last registration delivered to the app, or "" if there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PREF_REGISTRATION_ID, "");
	}

	/**
	 * Makes a new registration id and starts the app's intent service with it. Does nothing (but log) when
	 * the app has no GCMBaseIntentService subclass to deliver to.
	 */
	public static void register(Context context, String... senderIds) {
		String serviceClass = findIntentServiceClassName(context);
		if (serviceClass == null) {
			Log.w(TAG, "No GCMBaseIntentService subclass found in " + context.getPackageName() + "; registration not delivered");
			return;
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), serviceClass);
		intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
		context.startService(intent);
	}

	static void storeRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PREF_REGISTRATION_ID, regId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A service declared in the app's manifest that extends GCMBaseIntentService; failing that, the
	 * conventional name &lt;package&gt;.GCMIntentService if such a class exists.
	 */
	private static String findIntentServiceClassName(Context context) {
		String pkg = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					if (isIntentService(context, service.name)) {
						return service.name;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall through to the conventional name
		}
		String conventional = pkg + ".GCMIntentService";
		return isIntentService(context, conventional) ? conventional : null;
	}

	private static boolean isIntentService(Context context, String className) {
		try {
			Class<?> c = Class.forName(className, false, context.getClassLoader());
			return GCMBaseIntentService.class.isAssignableFrom(c);
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
