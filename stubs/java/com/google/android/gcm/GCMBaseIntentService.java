/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's GCM client library (gcm.jar),
 * with only the members the app uses. As in the library, the app's GCMIntentService gets the
 * REGISTRATION answers (registration_id -> stored, onRegistered; unregistered -> cleared,
 * onUnregistered; error -> onError) and the RECEIVE messages (onMessage). No push service is
 * rebuilt: GCMRegistrar makes the answers on the device, and messages come only from a test.
 * The library's wake lock and retry with back-off are left out.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String TAG = "GCMBaseIntentService";

	private static int sCounter = 0;

	protected GCMBaseIntentService(String... senderIds) {
		super(getName(senderIds));
	}

	private static synchronized String getName(String[] senderIds) {
		StringBuilder name = new StringBuilder("GCMIntentService-");
		if (senderIds != null) {
			for (int i = 0; i < senderIds.length; i++) {
				if (i > 0) {
					name.append(',');
				}
				name.append(senderIds[i]);
			}
		}
		return name.append('-').append(++sCounter).toString();
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			String messageType = intent.getStringExtra(GCMRegistrar.EXTRA_SPECIAL_MESSAGE);
			if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(messageType)) {
				// the library's default onDeletedMessages only logs
				Log.i(TAG, "Received deleted messages notification");
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);

		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
			return;
		}
		if (unregistered != null) {
			String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, oldRegistrationId);
			return;
		}
		// An error goes straight to onError here. The library first retries SERVICE_NOT_AVAILABLE
		// with back-off when onRecoverableError allows it.
		if (error != null) {
			onError(context, error);
		}
	}

	/**
	 * What GCMBroadcastReceiver does with an intent: start the given service with it.
	 */
	static void runIntentInService(Context context, Intent intent, String className) {
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
