/*
 * Once started, listens for location updates and keeps the best fix it has seen by age and
 * accuracy. For each better fix it asks the server, on a worker thread, for the nearest LBS entry,
 * and when one exists it plays the notification sound and opens PopupMessage. Bound clients talk
 * to it through a Messenger: a register message gets one fresh location back as
 * MSG_CALLBACK_LOCATION, and an unregister message drops the client. Binding removes the
 * continuous listener and stores IS_PAUSE_UPDATE in preferences, and the next update seen by an
 * UpdateLocationListener only clears that flag.
 */
package com.welvivan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.more.LBSMapData;
import com.welvivan.app.navi.PopupMessage;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 背景取得使用者GPS位址，並檢查LBS警報
 **/
public class LocationProviderService extends Service {

	/**
	 * Wraps mIncomingHandler, which field initializers have already set when the constructor runs.
	 * onBind hands out its binder.
	 */
	final Messenger mMessenger;

	private LocationManager mLocManager;
	private LocationListener mLocListener;
	
	private Location mCurrentBestLocation;
    /**
     * 120000 ms, the age gap beyond which isBetterLocation prefers the newer fix.
     */
    private final int TWO_MINUTES = 1000 * 60 * 2;
    private IncomingHandler mIncomingHandler = new IncomingHandler(this);
	/**
	 * The reply Messenger of the last registered client. Only one is kept, and each register
	 * message replaces it.
	 */
	private Messenger mClient;
	
	/**
	 * Preference file and key shared by onBind, which sets the pause flag, and
	 * UpdateLocationListener, which reads and clears it.
	 */
	public static final String LOCATION_SERVICE_DB = "LOCATION_SERVICE_DB";
	public static final String IS_PAUSE_UPDATE = "IS_PAUSE_UPDATE";
    
	/**
	 * 向服務註冊 Client
	 */
	public static final int MSG_REGISTER_CLIENT = 1;

	/**
	 * 向服務解除註冊 Client
	 */
	public static final int MSG_UNREGISTER_CLIENT = 2;
	
	/**
	 * 服務透過通訊物件回應 Client 的狀態
	 */
	public static final int MSG_CALLBACK_LOCATION = 3;

	public LocationProviderService() {
		mMessenger = new Messenger(mIncomingHandler);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The pause flag is stored only when a continuous listener was actually active.
		if(mLocListener != null) {
			getLocationManager().removeUpdates(mLocListener);
			mLocListener = null;
			
			LocalSharePreference sp = new LocalSharePreference(getApplicationContext(), LOCATION_SERVICE_DB);
			sp.addValueEditor(IS_PAUSE_UPDATE, true);
			sp.commit();
		}
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 // Each start command registers the continuous listener again.
		 // startLocationUpdatesListener removes any earlier one first, so listeners do not pile
		 // up.
		 startLocationUpdatesListener();
	     return super.onStartCommand(intent, flags, startId);
	 }

	@Override
	public void onDestroy() {
		// mLocManager is created lazily. If it is still null, no listener was ever registered
		// through it.
		if (mLocManager != null && mLocListener != null) {
			mLocManager.removeUpdates(mLocListener);
			mLocListener = null;
		}
		super.onDestroy();
	}
	
    private Location getLastKnownLocation() {
        // Returns the first non-null cached fix in provider list order, not the newest or the most
        // accurate one. A null or empty provider list gives null.
        List<String> Providers = getLocationManager().getAllProviders();
        if (Providers != null && Providers.size() > 0) {
            for (String provider : Providers) {
            	if(!Util.IsEmpty(provider).equals("")) {
	            	Location location = getLocationManager().getLastKnownLocation(provider);
	                if (location != null) {
	                    return location;
	                }
            	}
            }
        } else {
            return null;
        }

        return null;
    }
    
	/**
	 * 處理來自 Client 的通訊
	 */
	public static class IncomingHandler extends Handler {
		
		private WeakReference<LocationProviderService> mFrag;

		public IncomingHandler(LocationProviderService aFragmet) {
			mFrag = new WeakReference<LocationProviderService>(aFragmet);
		}

	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// Stores where replies go before asking for a location, so the one-shot listener
				// can find the client when a fix arrives.
				mFrag.get().mClient = msg.replyTo;
				mFrag.get().getOnceLocationListener();
				break;
			case MSG_UNREGISTER_CLIENT:
				mFrag.get().mClient = null;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
    /**
     * 取得一次目前使用者的位址資訊，並回傳給已註冊的 Client
     */
    private void getOnceLocationListener() {
        String provider = getBestProvider();
        if (provider != null) {
            // Each register adds a new one-shot listener: 10 s minimum time, 20 m minimum
            // distance. With no provider, the client never gets a reply.
            getLocationManager().requestLocationUpdates(provider, 10000l, 20.0f, new OnceLocationlistener());
        }
    }

	private void startLocationUpdatesListener() {
		String provider = getBestProvider();
		if (provider != null) {
			// Seeds the comparison baseline, so the first live update is judged against the cached
			// fix rather than being accepted outright.
			mCurrentBestLocation = getLastKnownLocation();
			if (mLocListener != null) {
				getLocationManager().removeUpdates(mLocListener);
				mLocListener = null;
			}
			mLocListener = new UpdateLocationListener();
			// Updates arrive at most every 60000 ms and only after at least 20 m of movement.
			getLocationManager().requestLocationUpdates(provider, 1000l * 60, 20.0f, mLocListener);
		}
	}
    
	/**
	 * Worked example with a current fix at t=0 s and accuracy 10 m, and a new fix at t=30 s and
	 * accuracy 50 m. The new fix is not significantly newer, and accuracyDelta is 40, so it is
	 * less accurate. It is still accepted because it is newer, within 200 m, and from the same
	 * provider. From a different provider it would be rejected.
	 */
	private boolean isBetterLocation(Location location) {
		boolean isBetterLocation = false;
		if (mCurrentBestLocation == null) {
			// A new location is always better than no location
			isBetterLocation = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - mCurrentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetterLocation = true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must be worse
				isBetterLocation = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - mCurrentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), mCurrentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isLessAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetterLocation = true;
				}
			}
		}
		return isBetterLocation;
	}
	
	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe: two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private String getBestProvider() {
		Criteria criteria = new Criteria();
		// No requirements are set, so any enabled provider can match. If none is enabled, the
		// fallback takes the first provider from the full list, even a disabled one.
		criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		String bestProvider = getLocationManager().getBestProvider(criteria, true);
		if(bestProvider == null) {
			List<String> providers = getLocationManager().getAllProviders();
			if(providers != null && providers.size() > 0) {
				bestProvider = providers.get(0);
			} else {
				bestProvider = null;
			}
		}
		return bestProvider;
	}
	
	/**
	 * 向伺服器要求目前位置最近的群組，若有則發出通知
	 */
	private void checkLBSAlarm() {
		// The server call runs off the main thread. The reply must carry code "000" and a
		// total_count above 0 before the first item of "data" is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = getNearestLBSData(mCurrentBestLocation);
				if(HttpRequest.getWelvivanAPI2ResultCode(JSONParser.getJSONObject(result)).equals("000")) {
					JSONObject jData = JSONParser.getJSONObject(result);
					String sTotalCount = JSONParser.getJSONString(jData, "total_count");
					if(!sTotalCount.equals("") &&  Integer.parseInt(sTotalCount) > 0) {
						generateNotification(JSONParser.getJSONObject(JSONParser.getJSONArray(
								jData, "data"), 0));
					}
				}
			}
		}).start();
	}
	
	/**
	 * 取得最近群組location列表
	 * @param location
	 * @return 群組列表
	 */
	private String getNearestLBSData(Location location) {
		return WelvivanAPI2.getInstance(getApplicationContext()).getLBSList(location, "50", 1, 1);
	}
	
	/**
	 * 在手機上產生通知，並播放聲音
	 * @param jObjLBSData
	 */
	private void generateNotification(JSONObject jObjLBSData) {
		/*** 播放聲音 ***/
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Sound plays only if both the default notification URI and its Ringtone resolve.
		if (alarmSound != null) {
			final Ringtone r =
	            RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
	        if (r != null) {
	            r.setStreamType(AudioManager.STREAM_NOTIFICATION);
	            r.play();
	        }
		}

		try {	
			// 開啟 PopupMessage 顯示群組位置
            Intent intent = new Intent(getApplicationContext(), PopupMessage.class);    
            intent.putExtra("groupName", JSONParser.getJSONString(jObjLBSData, "gr_nm"));
            // NEW_TASK lets a Service context start an activity. NO_HISTORY keeps the popup out of
            // the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            
            Bundle data = new Bundle();
            // Carries the current coordinates, the entry's coordinates parsed from strings, and a
            // label. The label is gr_nm when the LBS_SEARCH_TYPE preference is "group" and usr_nm
            // otherwise. Any exception skips the popup silently, after the sound has already
            // played.
            data.putSerializable("LBS_MAP_DATA", new LBSMapData(
            		mCurrentBestLocation.getLatitude(), 
            		mCurrentBestLocation.getLongitude(), 
            		Double.parseDouble(JSONParser.getJSONString(jObjLBSData, "latitude")), 
            		Double.parseDouble(JSONParser.getJSONString(jObjLBSData, "longitude")), 
            		new LocalSharePreference(getApplicationContext(), "WELVIVAN_API_DB").getValue("LBS_SEARCH_TYPE", "").equals("group") ? JSONParser.getJSONString(jObjLBSData, "gr_nm") : JSONParser.getJSONString(jObjLBSData, "usr_nm"), 0));
            intent.putExtras(data);
			
            startActivity(intent);
            
		} catch (Exception e) {}
	}

	private LocationManager getLocationManager() {
		if (mLocManager == null) {
			mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocManager;
	}
	
	/**
	 * Sends the first fix it receives to mClient and then unregisters itself, whether or not a
	 * client is set.
	 */
	private class OnceLocationlistener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if(mClient != null) {
				try {
					mClient.send(Message.obtain(null, MSG_CALLBACK_LOCATION, location));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			getLocationManager().removeUpdates(this);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
	private class UpdateLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Consumes the pause flag: the first update after the flag was set is discarded and
			// the flag is reset.
			LocalSharePreference sp = new LocalSharePreference(getApplicationContext(), LOCATION_SERVICE_DB);
			boolean isPauseUpdate = (Boolean) sp.getValue(IS_PAUSE_UPDATE, false);
			if(isPauseUpdate) {
				sp.addValueEditor(IS_PAUSE_UPDATE, false);
				sp.commit();
			} else {
				// Every better fix replaces the baseline and starts a new server check on its own
				// thread.
				if(isBetterLocation(location)) {
					mCurrentBestLocation = location;
					checkLBSAlarm();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
	}

}
