/*
 * Stops playback through the ServerAudioInfo singleton when an outgoing call starts or an incoming
 * call starts ringing. The off-hook and idle phone states are received but change nothing.
 */
package com.welvivan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvivan.app.media.ServerAudioInfo;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * This string equals TelephonyManager.ACTION_PHONE_STATE_CHANGED.
     */
    private final String CALL_RECEIVED = "android.intent.action.PHONE_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

            if (ServerAudioInfo.getInstance().isAudioPlaying(context)) {
            	ServerAudioInfo.getInstance().stopAudio(context);
            }

        } else if (intent.getAction().equals(CALL_RECEIVED)) {
            // Used in incoming calls
            if (bundle != null) {
                // "state" is the value of TelephonyManager.EXTRA_STATE. Each branch compares it
                // against one of the phone state constants.
                if (bundle.getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                	if(ServerAudioInfo.getInstance().isAudioPlaying(context))
                		ServerAudioInfo.getInstance().stopAudio(context);
                } else if (bundle.getString("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    // --- incoming call answered ---
                } else if (bundle.getString("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                }
            }
        }
    }
}
