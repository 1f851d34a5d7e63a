/*
 * Registers the device with GCM, or unregisters it, using the project id from the app's string
 * resources; checkDevice failing only shows a toast and registration still goes ahead.
 */
package com.welvivan.gcm;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.welvivan.app.R;
import com.welvivan.app.Util;

/**
 * GCM 의 등록 및 해제를 하는 클래스.
 */
public class GCMConnector
{
	public static void register(Context context)
	{
		try
		{
			GCMRegistrar.checkDevice(context);
		}
		catch (UnsupportedOperationException e)
		{
			Toast.makeText(context, "This device is not support GCM(Google Cloud Messaging)", Toast.LENGTH_SHORT).show();
		}

		// gcm 을 통해서 받은 id
		final String regId = GCMRegistrar.getRegistrationId(context);

		// Both checks test the same regId read above, so exactly one branch runs: an existing id
		// is dropped and requested again, and a missing id is simply requested.
		if (!Util.IsEmpty(regId).equals(""))
		{
			GCMRegistrar.unregister(context.getApplicationContext());
			GCMRegistrar.register(context.getApplicationContext(), Util.getText(context, R.string.PROJECT_ID));
		}

		if (Util.IsEmpty(regId).equals(""))
			GCMRegistrar.register(context.getApplicationContext(), Util.getText(context, R.string.PROJECT_ID));
	}
	
	public static void unregister(Context context)
	{
		GCMRegistrar.unregister(context.getApplicationContext());
	}
}
