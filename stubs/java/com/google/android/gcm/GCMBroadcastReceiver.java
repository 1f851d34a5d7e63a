/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library (gcm.jar).
 * Declared in the manifest for com.google.android.c2dm.intent.RECEIVE and REGISTRATION; it passes
 * what it receives on to the app's <package>.GCMIntentService, as the library does. No push
 * service sends here: a test delivers a message itself by sending the RECEIVE intent.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getGCMIntentServiceClassName(context));
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return getDefaultIntentServiceClassName(context);
	}

	static String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + GCMRegistrar.DEFAULT_INTENT_SERVICE_CLASS_NAME;
	}
}
