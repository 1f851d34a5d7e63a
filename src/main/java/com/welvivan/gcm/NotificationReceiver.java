/*
 * Receives app broadcasts about channel, chat and notice pushes and keeps the device's channel
 * subscriptions in step with the Welvivan server. Without a stored push_idx, it starts GCM
 * registration through GCMConnector instead. With a push_idx, only a channel broadcast starts a
 * worker thread. That thread joins the keys held in the "NotiChildDB" preferences, posts them to
 * the server and deletes them locally once the server accepts them. The received type is kept in a
 * static field that other code can read, and the worker resets it to C2DM when it finishes.
 */
package com.welvivan.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver
{
	
	/**
	 * GCM 받았는지를 2차원 단계로 확인하는 process
	 * 
	 * 1. 푸시가 등록이 되었는지 ( PUSH_IDX )
	 * 2. 해당 푸시가 채널, 채팅, 공지 중 어떤 것인지 ( receivedType )
	 */

	// 메시지가 온것인지
	public static String BROADCAST_CHAT_NOTIFICATION;
	
	// 채널 공지가 온것을 확인
	public static String BROADCAST_CH_NOTIFICATION;

	// 전체 공지가 온것을 확인
	public static String BROADCAST_NOTICE_NOTIFICATION;

	// welvivan 에 등록이 다 끝난후.
	public static String BROADCAST_NOTIFICATION_RETURN;

	// 어떤 종류의 GCM 이 왔는지 확인하는 객체.
	private enum RECEIVED_TYPE
	{
		/**
		 * C2DM is the resting value, meaning no particular push is being handled.
		 */
		CHANNELS, CHAT, NOTICE, C2DM;
	}

	/**
	 * Static and shared across receiver instances, so the last broadcast's type stays visible
	 * until setNotificationDefaultType is called.
	 */
	private static RECEIVED_TYPE receivedType = RECEIVED_TYPE.C2DM;

	public static RECEIVED_TYPE getNotificationType()
	{
		return receivedType;
	}

	// 수신 타입을 기본값(C2DM)으로 복구 시킴.
	public static void setNotificationDefaultType()
	{
		receivedType = RECEIVED_TYPE.C2DM;
	}

	private Context mContext;
 
	public Handler mHandler;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
        // Reset on every broadcast so a false REGISTRATION extra from an earlier channel broadcast
        // does not carry over.
        isRegistration = true;
		// Created on the thread that runs onReceive, which is the main thread, so the worker can
		// post its failure toasts through it.
		mHandler = new Handler();

		if (intent.getAction().equals(BROADCAST_CH_NOTIFICATION))
		{
			receivedType = RECEIVED_TYPE.CHANNELS;
		}
		else if (intent.getAction().equals(BROADCAST_CHAT_NOTIFICATION))
		{
			receivedType = RECEIVED_TYPE.CHAT;
		}
		else if (intent.getAction().equals(BROADCAST_NOTICE_NOTIFICATION))
		{
			receivedType = RECEIVED_TYPE.NOTICE;
		}
		
		handleWelvivanRegistration(mContext, intent);

	}

	private void handleWelvivanRegistration(Context context, Intent intent)
	{
		// No push_idx means the server has not registered this device yet, so GCM registration is
		// started and no channel sync happens until that finishes.
		if (getPushIdx(context).equals(""))
		{
			GCMConnector.register(context);
		}
		else
		{
			switch (receivedType)
			{
				case CHANNELS:
				{
					// A missing REGISTRATION extra counts as true; when it is false, an empty
					// channel string is sent and no local keys are removed.
					isRegistration = intent.getBooleanExtra("REGISTRATION", true);
					new Thread(register).start();
					break;
				}
				default:
					break;
			}
		}
	}
	
	 public boolean isRegistration;
	 
	 private Runnable register = new Runnable()
		{
			public void run()
			{
				String gLoginResult = Util.getCookie(mContext, URL.GROUP_LOGIN_FOR_APP);
		        
		        if(Util.IsEmpty(gLoginResult).equals(""))
		        {
		        	// 로그인 쿠키가 없으면 새로 로그인 시킴
		        	Config.loginByGroupAPI(mContext); 
		        }
		        
			    String push_idx = getPushIdx(mContext);
				String resultString = null;
				String allChannels = "";
				// An empty array by default lets removeNotiChannels return at once when nothing
				// was gathered.
				Object[] arrayNotiChannels = new Object[0];
				
				if(isRegistration)
				{
					LocalSharePreference pref = new LocalSharePreference(mContext, "NotiChildDB");
					arrayNotiChannels = pref.getAllKey();

					// Keys are joined with ";" and no trailing separator, so keys "12" and "34"
					// become "12;34".
					for (int i = 0; i < arrayNotiChannels.length; i++)
					{
						allChannels += arrayNotiChannels[i].toString() + (i == arrayNotiChannels.length - 1 ? "" : ";");
					}
				}
				
				try
				{
					resultString = registerChannelsToWelvivan(push_idx, allChannels);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mHandler.post(new Runnable()
					{
						
						public void run()
						{
							Toast.makeText(mContext, R.string.fail_connection, Toast.LENGTH_SHORT).show();
						}
					});
					
					return;
				}
				
				if(resultString != null)
				{
					try
					{
						JSONObject jobj = new JSONObject(resultString);
						// "305" means a login is required, so the code logs in and retries once;
						// if the retry still returns "305", a toast is shown.
						if(HttpRequest.getWelvivanAPI2ResultCode(jobj).equals("305")) //로그인 필요하다고 반환할 때…
						{
							Config.loginByGroupAPI(mContext);
							try
							{
								resultString = registerChannelsToWelvivan(push_idx, allChannels);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								mHandler.post(new Runnable()
								{
									
									public void run()
									{
										Toast.makeText(mContext, R.string.fail_connection, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							jobj = new JSONObject(resultString);
							if(HttpRequest.getWelvivanAPI2ResultCode(jobj).equals("305"))
							{
								mHandler.post(new Runnable()
								{
									
									public void run()
									{
										Toast.makeText(mContext, R.string.fail_connection, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						// Local keys are removed only when the final result is not "305", so
						// channels stay queued for a later attempt while login keeps failing.
						if(!HttpRequest.getWelvivanAPI2ResultCode(jobj).equals("305"))
							removeNotiChannels(arrayNotiChannels);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				NotificationReceiver.setNotificationDefaultType();
			}
		};


	private String registerChannelsToWelvivan(String push_idx, String allChannelIdx) throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", "1");
		params.put(GCMIntentServiceInheritance.PUSH_IDX, push_idx);

		// The channel list is sent only with a non-empty push_idx; from the worker it is always
		// non-empty, because handleWelvivanRegistration checked it first.
		if (!push_idx.equals(""))
			params.put("channels", allChannelIdx);

		String cookieString = Util.getCookie(mContext, URL.GROUP_LOGIN_FOR_APP);
		Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
		String result = HttpRequest.getString(mContext, URL.CHANNEL_NOTICE_REGISTER, HttpRequest.Method.POST, params, false, false,
				cookie);

		return result;
	}

	private void removeNotiChannels(Object[] keys)
	{
		if (keys.length == 0)
			return;
		// The keys are removed in one batch and saved by a single commit.
		LocalSharePreference pref = new LocalSharePreference(mContext, "NotiChildDB");
		for (int i = 0; i < keys.length; i++)
			pref.removeValue(keys[i].toString());
		pref.commit();
	}

	private String getPushIdx(Context context)
	{
		LocalSharePreference share = new LocalSharePreference(context, GCMIntentServiceInheritance.C2DM_INFO);
		// An empty string is returned when the device has no push_idx stored yet, and this is the
		// value handleWelvivanRegistration tests.
		return (String)share.getValue(GCMIntentServiceInheritance.PUSH_IDX, "");
	}
}
