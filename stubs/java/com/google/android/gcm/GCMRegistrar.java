/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's GCM client library (gcm.jar),
 * with only the members the app calls. No push service is rebuilt: register() makes a
 * registration id on the device (a random UUID) and hands it to the app's
 * <package>.GCMIntentService as the REGISTRATION answer a real registration gets, so it
 * reaches onRegistered(); unregister() hands it the "unregistered" answer (onUnregistered).
 * The id is kept where the library keeps it: preferences "com.google.android.gcm", key "regId".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GCMIntentService";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * The library throws UnsupportedOperationException where GCM cannot run (before Android 2.2).
	 */
	public static void checkDevice(Context context) {
		// The library also throws IllegalStateException when the Google Services Framework package
		// is missing. This stub checks only the API level.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		answer.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		deliver(context, answer);
	}

	public static void unregister(Context context) {
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		deliver(context, answer);
	}

	/**
	 * @return the registration id, or "" when the app is not registered
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the library, this stub never clears the stored id when the app's version has
		// changed since it was stored.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static String clearRegistrationId(Context context) {
		String old = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		return old;
	}

	/**
	 * The answer goes the way GCMBroadcastReceiver passes it on: to <package>.GCMIntentService.
	 */
	private static void deliver(Context context, Intent answer) {
		answer.addCategory(context.getPackageName());
		GCMBaseIntentService.runIntentInService(context, answer,
				GCMBroadcastReceiver.getDefaultIntentServiceClassName(context));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
