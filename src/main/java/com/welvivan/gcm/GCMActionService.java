/*
 * Handles the tap on a push notification by reading its "type" extra and checking which of the
 * app's own activities is on top. Chat messages are broadcast to an open chat window when the
 * sender's name matches the current chat partner, or otherwise to the chat list. Channel notices
 * are broadcast to an open More screen. In every other case the main activity is launched with a
 * boolean extra that names the kind of push.
 */
package com.welvivan.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.welvivan.app.ActMain;
import com.welvivan.app.Util;
import com.welvivan.app.chat.ActChatWindow;
import com.welvivan.app.more.ActMore;

public class GCMActionService extends IntentService
{
	public GCMActionService()
	{
		super("C2DMService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String extra = intent.getStringExtra("type");
		if (extra != null)
		{
			// Looked up once and shared by both branches; it may be null, so each comparison
			// checks for null before calling equals.
			String className = Util.getRunningTopClassNameOfMyPackage(getApplicationContext());
			
			if (extra.equals("messageNotification"))
			{

				if (className != null && className.equals(ActChatWindow.class.getName()))
				{
					String title = intent.getStringExtra("title");
					
					// 현재 진행중인 앱이면?
					if (Util.isForegroundProgress(getApplicationContext()))
					{
						// The title carries the sender's name, so only a message from the person
						// in the open chat refreshes that chat window.
						if (title.equals(ActChatWindow.m_friendName))
						{
							Intent i = new Intent();
							i.setAction("Message.ChatWindow");
							sendBroadcast(i);
						}
					}
					// 진행중인 앱이 아닐경우 2가지 경우 수.
					else
					{
						// 현재 대화 상대의 메시지
						if (title.equals(ActChatWindow.m_friendName))
						{
							// When the app is in the background, the chat window is first told to
							// come forward and is then asked to refresh.
							Intent i = new Intent();
							i.setAction("Message.Foreground.ChatWinow");
							sendBroadcast(i);
							i.setAction("Message.ChatWindow");
							sendBroadcast(i);
						}
						// 다른 상대의 메시지
						else
						{
							Intent i = new Intent();
							i.setAction("Message.ChatList");
							sendBroadcast(i);
						}
					}

				}
				else
				{

					// NEW_TASK is required because this starts an activity from a service context,
					// and NO_HISTORY keeps this launch off the back stack.
					Intent pushData = new Intent(this, ActMain.class);
					pushData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
					pushData.putExtra("ActChat", true);
					getApplication().startActivity(pushData);
				}
			}
			else if(extra.equals("channelNotification"))
			{
				if (className != null && className.equals(ActMore.class.getName()))
				{
					// The More screen is only asked to come forward when the app is not in the
					// foreground, but the channel refresh below is always broadcast.
					if(!Util.isForegroundProgress(getApplicationContext()))
					{
						Intent i = new Intent();
						i.setAction("MoreWindow.Foreground");
						sendBroadcast(i);
					}

					Intent i = new Intent();
					i.setAction("Notification.Channel");
					sendBroadcast(i);
				}
				else
				{
					Intent pushData = new Intent(this, ActMain.class);
					pushData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
					pushData.putExtra("ChannelPush", true);
					getApplication().startActivity(pushData);
				}
			}

		}

	}
}
