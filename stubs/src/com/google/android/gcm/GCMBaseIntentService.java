// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that hands registration and
// message intents to the subclass's onRegistered / onError / onMessage. onUnregistered and onDeletedMessages
// are declared for the subclass to override; this stand-in never unregisters nor deletes messages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	/** The sender ids are not used: no Google service checks them. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** For errors worth retrying; returning true asks for a retry. This stand-in never schedules one. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(GCMRegistrar.TAG, "Ignoring intent with action " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (regId != null) {
			GCMRegistrar.storeRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (error != null) {
			onError(context, error);
		}
	}
}
