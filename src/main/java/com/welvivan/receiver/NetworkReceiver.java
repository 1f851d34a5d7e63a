/*
 * Keeps the global connectivity flags in Common current from system broadcasts. On a connectivity
 * change it records whether any network exists, then whether mobile, Wi-Fi and WiMAX are each
 * connected, and then fires the single static callback. On an airplane-mode change it reads the
 * system setting instead.
 */
package com.welvivan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.welvivan.app.Common;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * 連接WIFI、3G...任一種網路
     **/
    private NetworkInfo ni;
    /**
     * cm and ni are scratch fields, overwritten on every broadcast.
     */
    private ConnectivityManager cm;
    
    /**
     * Static, so every receiver instance shares one listener. Each call to the setter replaces it,
     * and passing null stops the notifications.
     */
    private static NetworkConnectedCallBack onNetworkConnectedCallBack;
    
    public static void setNetworkConnectedCallBack(NetworkConnectedCallBack callBack) {
    	onNetworkConnectedCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A broadcast without EXTRA_NO_CONNECTIVITY defaults to false, which means it is
            // treated as connected.
            Common.NETWORK_NOT_CONNECTED = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // When there is no connectivity, the three per-type flags keep their previous values.
            if (Common.NETWORK_NOT_CONNECTED == false) {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni == null)
                    Common.NETWORK_3G = false;
                else
                    Common.NETWORK_3G = ni.isAvailable() ? ni.isConnected() : ni.isAvailable();
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (ni == null)
                    Common.NETWORK_WIFI = false;
                else
                    Common.NETWORK_WIFI = ni.isAvailable() ? ni.isConnected() : ni.isAvailable();
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                if (ni == null)
                    Common.NETWORK_WIMAX = false;
                else
                    Common.NETWORK_WIMAX = ni.isAvailable() ? ni.isConnected() : ni.isAvailable();

                // The callback fires on every connectivity broadcast that does not report "no
                // connectivity", even when all three type flags are false.
                if(onNetworkConnectedCallBack != null && Common.NETWORK_NOT_CONNECTED == false) {
                	onNetworkConnectedCallBack.onNetworkConnected();
                }
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            // The flag is true only when the setting equals 1. A missing setting counts as 0.
            Common.NETWORK_AIRPLAIN = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }
    }
    
    public interface NetworkConnectedCallBack {
    	public void onNetworkConnected();
    }
}
