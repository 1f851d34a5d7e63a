/*
 * Receives GCM callbacks, turns incoming pushes into system notifications and registers the
 * device's GCM id with the Welvivan push server. A new registration id is saved to the C2DM_INFO
 * preferences in onRegistered, and a worker thread then sends it to the server, which returns a
 * push_idx that is stored beside it. A tapped notification starts GCMActionService with a "type"
 * extra. After a successful server registration, BROADCAST_NOTIFICATION_RETURN is broadcast so
 * NotificationReceiver can go on. When the server answers "305", the code logs in through Config
 * and tries once more.
 */
package com.welvivan.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * GCM 메시지를 핸들링하는 서비스
 * 
 * <code>gcm.jar</code> 에서 지원하는 GCMBaseIntentService 를 상속받아,
 * 각 서비스(진행중 또는 오프라인 일 때) 마다 다르게 실행되는 메소드를 재정의
 */
public class GCMIntentServiceInheritance extends GCMBaseIntentService
{
	/**
	 * c2dm 작업을 한 후 반환되는 값들을 설정(등록되는 id, push_idx)
	 */

	// 공통적으로 Welvivan 에 저장되어야 하는 정보.
	public static String C2DM_INFO = "C2DM_INFO";

	// 발급받은 registration_id
	public static String REGISTRATION_ID = "rg_id";

	// welvivan 에서 등록되는 idx 값.
	public static String PUSH_IDX = "push_idx";

	// welvivan 로그인 사용자 id
	public static String USER_ID = "user_id";

	public GCMIntentServiceInheritance()
	{
		super("GCMIntentServiceInheritance");
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		Log.d("test", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// The "msg" extra holds a JSON object with "title", "msg" and "scheme" fields; if parsing
		// fails partway, any fields read before the failure keep their values and the rest stay
		// null.
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// GCM 서버에서 발송한 파라미터 값 가져오기
			String title = null;
			String msg = (String) extras.get("msg");
			String tagUrl = null;
			if (msg != null)
			{
				try
				{
					JSONObject jObj = new JSONObject(msg);
					title = jObj.getString("title");
					msg = jObj.getString("msg");
					tagUrl = jObj.getString("scheme");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// notification 선택 시 실행할 서비스 인탠트.
				Intent intentToActivity = null;

				// 채널 공지의 푸시일 경우
				if (tagUrl != null && tagUrl.startsWith("vp://app.welvivan.com/new_content"))
				{
					LocalSharePreference pref = new LocalSharePreference(getApplicationContext(), "SHARE_MORE_INFO");

					// Defaults to true, so channel notices are shown unless the setting has been
					// stored as false.
					boolean checkValue = (Boolean) pref.getValue("NOTIFICATION_CHECKED", true);
					if (checkValue)
					{
						intentToActivity = new Intent();
						intentToActivity.setClass(context, GCMActionService.class);
						intentToActivity.putExtra("type", "channelNotification");
					}
				}
				// 채팅 메시지의 푸시일 경우
				else if (tagUrl != null && tagUrl.startsWith("vp://app.welvivan.com/chat"))
				{
					intentToActivity = new Intent();
					intentToActivity.setClass(context, GCMActionService.class);
					intentToActivity.putExtra("type", "messageNotification");
					intentToActivity.putExtra("title", title);
				}

				// 알림 설정이 켜진 경우만 notification 을 띄워준다.
				// intentToActivity 가 null 일 경우 notification 을 발생시키지 않음.
				if (intentToActivity != null)
				{
					// Pushes whose scheme is neither new_content nor chat leave the intent null
					// and show nothing.
					generateNotification(context, msg, title, intentToActivity);
				}

			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		addRegistrationID(context, registrationId);
		
        // The id has to be stored first, because the runnable reads REGISTRATION_ID back from
        // preferences rather than taking it as an argument.
        new Thread(register).start();
	}

	/**
	 * c2dm 서버에서 등록이 해제될 경우
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{

	}
	/**
	 * Notificatoin 을 발생하게 하는 메소드
	 */
	private void generateNotification(Context context, String message, String title, Intent intentToActivity)
	{
		// 1. Notification 생성
		Notification notification = new Notification(R.drawable.gcm_icon, title, System.currentTimeMillis());
		// 3. Notification 내용 설정
		notification.setLatestEventInfo(context, title, message, PendingIntent.getService(context, 0, intentToActivity, PendingIntent.FLAG_UPDATE_CURRENT));
		// The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so a tap always
		// delivers the latest push's type and title extras to GCMActionService.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 4. NotificationManager를 이용해 Notification으로 알림
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means each new push replaces the previous notification instead of
		// stacking.
		notificationManager.notify(1, notification);

		// 5. 무음 설정 확인 및 방동에 따른 경고음.
		Uri ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The notification sound is played by hand on the notification stream, and only when a
		// default notification ringtone exists.
		if (ringURI != null)
		{
			Ringtone ring = RingtoneManager.getRingtone(context, ringURI);
			if (ring != null)
			{
				ring.setStreamType(AudioManager.STREAM_NOTIFICATION);
				ring.play();
			}
		}

	}
	
	/**
	 * Runs off the main thread because it performs network calls; a login is done first when no
	 * group-login cookie is stored.
	 */
	private Runnable register = new Runnable()
	{
		public void run()
		{
			String gLoginResult = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
			
			if(Util.IsEmpty(gLoginResult).equals(""))
			{
				// 로그인 쿠키가 없으면 새로 로그인 시킴
				Config.loginByGroupAPI(getApplicationContext()); 
			}
			
			LocalSharePreference share = new LocalSharePreference(getApplicationContext(), C2DM_INFO);
			// 핸드폰에서 C2DM 으로 서버에 등록한 registration_id
			String rg_id = (String)share.getValue(REGISTRATION_ID, "");

			// welvivan 에서 내려온 push_idx
			String push_idx = (String)share.getValue(PUSH_IDX, "");

			String resultString = null;
			try
			{
				resultString = registerNotificationToWelvivan(rg_id, push_idx);

				// A null response ends the attempt without a toast, while an exception shows the
				// failure toast.
				if (resultString == null)
				{
					return;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showFailConnectionToast();
				return;
			}

			try
			{
				JSONObject resultObj = new JSONObject(resultString);
				// Result code "000" saves the push_idx the server returned, so later calls send it
				// and NotificationReceiver sees the device as registered.
				if(HttpRequest.getWelvivanAPI2ResultCode(resultObj).equals("000"))
				{
				
					share.addValueEditor(PUSH_IDX, resultObj.getString(PUSH_IDX));
					share.commit();
					
					Intent i_return = new Intent();
					i_return.setAction(NotificationReceiver.BROADCAST_NOTIFICATION_RETURN);
					getApplicationContext().sendBroadcast(i_return);
				}
				else if(HttpRequest.getWelvivanAPI2ResultCode(resultObj).equals("305"))
				{
					// A "305" result triggers a fresh login and exactly one retry; if the retry is
					// not "000", a failure toast is shown.
					Config.loginByGroupAPI(getApplicationContext());
					try
					{
						resultString = registerNotificationToWelvivan(rg_id, push_idx);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						showFailConnectionToast();
						return;
					}
					
					resultObj = new JSONObject(resultString);
					if(HttpRequest.getWelvivanAPI2ResultCode(resultObj).equals("000"))
					{
						share.addValueEditor(PUSH_IDX, resultObj.getString(PUSH_IDX));
						share.commit();
						
						Intent i_return = new Intent();
						i_return.setAction(NotificationReceiver.BROADCAST_NOTIFICATION_RETURN);
					    getApplicationContext().sendBroadcast(i_return);
					}
					else
					{
						showFailConnectionToast();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 서버에서 푸시 등록을 실제 등록하는 func
	 * @throws Exception 
	 */
	private String registerNotificationToWelvivan(String registration_id, String push_idx) throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", "1");
		params.put("udid", registration_id);

		// The first registration sends no push_idx, and the server returns one; later calls
		// include the stored value, for example push_idx=42 together with udid and is_gcm=true.
		if (!push_idx.equals(""))
			params.put(PUSH_IDX, push_idx);
		params.put("is_gcm", "true");

		String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
		Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
		String result = HttpRequest.getString(getApplicationContext(), URL.PUSH_REGISTER, HttpRequest.Method.POST, params, false, false, cookie);

		try
		{
			JSONObject jObj = new JSONObject(result);
			// A non-"000" result only logs the server's message, and the raw result is still
			// returned for the caller to inspect; JSON errors are rethrown.
			if (!HttpRequest.getWelvivanAPI2ResultCode(jObj).equals("000"))
			{
				JSONObject resultOBj = jObj.getJSONObject("result");
				Log.e(this.getClass().getName(), resultOBj.getString("msg"));
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return result;
	}

	/**
	 * 핸드폰에 등록 될 때 발생하는 id 값을 저장.
	 */
	private void addRegistrationID(Context context, final String rg_id)
	{

		LocalSharePreference share = new LocalSharePreference(context, C2DM_INFO);
		share.addValueEditor(REGISTRATION_ID, rg_id);
		share.commit();
	}

	/**
	 * 연결 실패 토스트를 메인 스레드에서 띄움.
	 */
	private void showFailConnectionToast()
	{
		// This is called from the registration thread, so the toast is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getApplicationContext(), R.string.fail_connection, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
