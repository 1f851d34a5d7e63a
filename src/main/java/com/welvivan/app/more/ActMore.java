/*
 * Entry screen of the More tab, built on ActMoreList. For its whole lifetime it listens for two
 * broadcast actions: one opens the timeline, the other brings this screen back to the front. At
 * launch it fills in the station details through init, and depending on the extras it goes
 * straight to the timeline or to a direct map.
 */
package com.welvivan.app.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ActMore extends ActMoreList {
	
	public static final String NOTIFICATION_CHANNEL_ACTION = "Notification.Channel";
	public static final String MORE_WINDOW_FOREGROUND = "MoreWindow.Foreground";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_CHANNEL_ACTION);
		intentFilter.addAction(MORE_WINDOW_FOREGROUND);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(notificationReceiver, intentFilter);
		
		try {
			init();
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(getIntent().getBooleanExtra(NOTIFICATION_CHANNEL_ACTION, false))	{
			setTimeLineActivity(new Intent());
		} else if(getIntent().getBooleanExtra("directMap",false)) {
			Intent intent = new Intent(m_context, ActMap.class);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("title",  "Map");
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			
			intent.putExtra("directMap", true);
			// These extras are copied after the explicit keys, so any same-named extra from this
			// launch replaces them. They also carry the LBS_MAP_DATA that ActMap needs.
			intent.putExtras(getIntent().getExtras());
			
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored.
			unregisterReceiver(notificationReceiver);
		} catch(Exception e) {
			
		}
	}
	
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NOTIFICATION_CHANNEL_ACTION)) {
				setTimeLineActivity(new Intent());
			} else if(intent.getAction().equals(MORE_WINDOW_FOREGROUND)){
				Intent i = new Intent(context,  ActMore.class);
				// CLEAR_TOP brings an existing ActMore to the front and closes the activities
				// above it in the task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	};
}
