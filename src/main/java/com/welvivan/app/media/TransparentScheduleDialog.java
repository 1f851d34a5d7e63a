/*
 * Shows one channel's daily program schedule in a transparent dialog and lets the user step one
 * day back or forward. onCreate reads the schedule JSON and the on-air program id from the
 * launching intent. setSchedule picks the current program, makeScheduleListItems builds the list
 * rows, and setScheduleDesign binds them to a ScheduleListAdapter. A day change runs getSchedule
 * on a worker thread, which posts messages to the Handler field; that Handler shows or hides the
 * loading overlay and rebuilds the adapter on the UI thread from the fetched JSON string.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.adapter.ListAdapter;
import com.welvivan.app.home.ScheduleListAdapter;
import com.welvivan.app.navi.TransparentBaseDialog;
import com.welvivan.net.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class  TransparentScheduleDialog extends TransparentBaseDialog implements View.OnClickListener{
	
	/**
	 * Message code that tells the Handler to rebuild the list from msg.obj; code 0 toggles the
	 * loading overlay instead.
	 */
	private final int CHAGE_SCHEDULE = 2;
	
	public static final String SCHEDULE = "SCHEDULE";
	public static final String CURRENT_ONAIR_ID = "CURRENT_ONAIR_ID";
	
	private String mCurrentOnAirID;
	private String mDate;
	private JSONObject mCurrentSchedule;
	
	private String mChIdx;
	
	//ListView
	private ListView viewList;
	private ScheduleListAdapter adapter;
	private ArrayList<JSONObject> mSchedule_listItems;
	private TextView title;
	private ImageButton SbtnLeft;
	private ImageButton SbtnRight;
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private long ONEDAY = 1*24*60*60*1000;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		String schedule = intent.getStringExtra(SCHEDULE);
		mCurrentOnAirID = intent.getStringExtra(CURRENT_ONAIR_ID);
		// setSchedule must run before makeScheduleListItems, because the list puts
		// mCurrentSchedule at the top when it is set; any parse failure here closes the dialog.
		try {
			JSONObject jsonSchedule = new JSONObject(schedule);
			setSchedule(jsonSchedule, false);
			makeScheduleListItems(schedule);
			setScheduleDesign();
		} catch (Exception e) {
			Log.d(getClass().getName(), "Schedule json is null");
			finish();
		}
	}
	
	private void insertListItem(int i, JSONObject json){
		try{
			mSchedule_listItems.add(i, json);
			// Every row is tagged with the same on-air id so the adapter can compare it with each
			// program's id.
			json.put("nowProgramID", mCurrentOnAirID);
		}
		catch(Exception e){}
	}
	
	/**
	 * create program items to show
	 */
	private void makeScheduleListItems(String schedule){
		try {
			JSONArray channels = new JSONObject(schedule).getJSONArray("channels"); 
			mDate = channels.getJSONObject(0).getString("date");
			JSONArray programs = channels.getJSONObject(0).getJSONArray("program");
			
			mSchedule_listItems = new ArrayList<JSONObject>();
			// With a current program, the list holds that program at index 0 followed by the full
			// program list, so the on-air program appears twice.
			if(mCurrentSchedule == null){
				for(int i = 0 ; i < programs.length(); i++){
					insertListItem(i, programs.getJSONObject(i));
				}
			}
			else{
				insertListItem(0, mCurrentSchedule);
				for(int i = 0 ; i < programs.length(); i++){
					insertListItem(i + 1, programs.getJSONObject(i));
				}
			}
		} catch (Exception e) {}
		
	}
	
	
	private void setScheduleDesign(){
		View v = setContainer(R.layout.schedule_list);

		try {
			title = (TextView) v.findViewById(R.id.SDateTitleText);
			title.setText(mDate);
			SbtnLeft = (ImageButton)v.findViewById(R.id.SbtnLeft);
			// Each arrow button is optional in the layout; when present it is placed 15dp beside
			// the date title and handled by onClick.
			if(SbtnLeft != null)
			{
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)SbtnLeft.getLayoutParams();
				rl.setMargins(0, 0, Util.dip2px(this, 15), 0);
				rl.addRule(RelativeLayout.LEFT_OF, title.getId());
				SbtnLeft.setOnClickListener(this);
					
			}
			SbtnRight = (ImageButton)v.findViewById(R.id.SbtnRight);
			if(SbtnRight != null)
			{
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)SbtnRight.getLayoutParams();
				rl.setMargins(Util.dip2px(this, 15), 0, 0, 0);
				rl.addRule(RelativeLayout.RIGHT_OF, title.getId());
				SbtnRight.setOnClickListener(this);
		
			}

			LinearLayout layoutUpDown = (LinearLayout)v.findViewById(R.id.layoutUpDown);
			layoutUpDown.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		LinearLayout layout_sheduleList = (LinearLayout) v.findViewById(R.id.layout_sheduleList);
		viewList = new ListView(this);
		viewList.setCacheColorHint(0);
		viewList.setBackgroundColor(Color.WHITE);
		layout_sheduleList.addView(viewList);
		
		// The adapter shares mSchedule_listItems, so removeSchedule clearing that list also
		// empties the adapter's data.
		adapter = new ScheduleListAdapter(this, R.layout.schedule_item, mSchedule_listItems, null, true, -1);
		viewList.setAdapter(adapter);
		((ListAdapter)viewList.getAdapter()).notifyDataSetChanged();
	}

	
	
	private void setSchedule(JSONObject json, boolean setOnAir){
		try {
			JSONObject channelJson = json.getJSONArray("channels").getJSONObject(0);
			mChIdx = channelJson.getString("ch_idx");
			// The on-air id is replaced by the channel's "onair" value when the caller asks for it
			// (a fetched day) or when no id came with the intent (Util.IsEmpty returned "").
			if(setOnAir || Util.IsEmpty(mCurrentOnAirID).equals(""))
				mCurrentOnAirID = channelJson.getString("onair");
			if(!Util.IsEmpty(mCurrentOnAirID).equals("")){
				for(int i = 0; i < channelJson.getJSONArray("program").length(); i++){
					// The first program whose "id" equals the on-air id becomes mCurrentSchedule
					// and the search stops.
					if(channelJson.getJSONArray("program").getJSONObject(i).getString("id").equals(mCurrentOnAirID)){
						mCurrentSchedule = channelJson.getJSONArray("program").getJSONObject(i);
						return;
					}
				}
			}
			else{
				mCurrentSchedule = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Remove schedule from the schedule page
	 */
	private void removeSchedule(){
		mSchedule_listItems.clear();
		adapter.clear();
		adapter = null;
	}
	
	private final Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CHAGE_SCHEDULE:
				removeSchedule();
				// makeScheduleListItems also overwrites mDate with the date in the response, so
				// the title shows the server's date.
				makeScheduleListItems((String)msg.obj);
				adapter = new ScheduleListAdapter(mContext, R.layout.schedule_item, mSchedule_listItems, null, true, -1);
				viewList.setAdapter(adapter);
				((ListAdapter)viewList.getAdapter()).notifyDataSetChanged();
				title.setText(mDate);
				break;
			// arg1 == 1 shows the loading overlay; any other value hides it.
			case 0: // show or hide the loading dialog
				if(1 == msg.arg1)
					Common.showTransparentDialog(mContext, true);
				else
					Common.showTransparentDialog(mContext, false);
				break;
				
			}
		};
	};	



	private void getSchedule(final String date){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shows the overlay with (what 0, arg1 1); the matching hide at the end is sent
				// whether the request succeeds, fails or returns null.
				TransparentScheduleDialog.this.Handler.sendMessage(Message.obtain(Handler, 0, 1, 0));
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ver", "2");
				params.put("ch_idx", mChIdx);
				params.put("date", date);
				params.put("in_program", "true");
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				// The login cookie is sent with the request, parsed for the app's domain.
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				String http = HttpRequest.getString(mContext, URL.SCHEDULE_INFOMATION_API2, HttpRequest.Method.GET, params, false, false, cookie);
				if(null != http){
					try {
						JSONObject schedule = new JSONObject(http);
						// Runs on this worker thread before the rebuild message is posted, so the
						// on-air id and mCurrentSchedule are already updated when the Handler
						// calls makeScheduleListItems.
						setSchedule(schedule, true);
						TransparentScheduleDialog.this.Handler.sendMessage(Message.obtain(Handler, CHAGE_SCHEDULE, http));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				TransparentScheduleDialog.this.Handler.sendMessage(Message.obtain(Handler, 0, 0, 0));
			}    
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v == SbtnLeft)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
			try {
				// mDate is parsed as "yyyy.MM.dd", moved back one day and stored at once; the
				// request takes the same date with the dots removed (yyyyMMdd).
				Date d = f.parse(mDate);
				d.setTime(d.getTime()-ONEDAY);
				mDate = f.format(d);
				getSchedule(mDate.replace(".", ""));	
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if(v == SbtnRight)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
			try {
				Date d = f.parse(mDate);
				// Same as the left button but one day forward.
				d.setTime(d.getTime()+ONEDAY);
				mDate = f.format(d);
				getSchedule(mDate.replace(".", ""));	
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else
		{
			super.onClick(v);
		}
	}
	
}
