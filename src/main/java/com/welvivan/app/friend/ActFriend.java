/*
 * Shows a paged list served from URL.FRIEND, built on ActListNavigation, with items keyed by
 * "st_guid". onCreate wires a FriendListAdapter to the base class's list data and builds request
 * parameters from the current station and optional banner extras. It then starts either a normal
 * load or a keyword search, depending on the START_MODE extra. A static field exposes the most
 * recently created instance.
 */
package com.welvivan.app.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActListNavigation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActFriend extends ActListNavigation{
	
	/**
	 * Assigned in onCreate, so instanceOf returns null until the first instance is created and
	 * afterwards returns the latest one.
	 */
	private static ActFriend actFriend = null;
	protected FriendListAdapter adapter = null;

    /* ---------- Constructors ------------ */
    public ActFriend() {
    	// Set in the constructor so the URL is already in place when onCreate calls init or
    	// search_init.
    	this.url = URL.FRIEND;
    }	
    
    public static ActFriend instanceOf() {
    	return actFriend;
    }
    

    /* ---------- override methods ---------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	actFriend = this;
    	
		try {
			adapter = new FriendListAdapter(this, R.layout.friend_listitem, this.listItems, this.handlerMessage, this.pagePerCount);
			this.viewList.setAdapter(adapter);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("st_guid", Config.station.getString("st_guid"));  // 채널 정보
			params.put("ver", "0");
			
			Intent intent = this.getIntent();
			String banner = intent.getStringExtra("banner");
			// Banner parameters are sent only when "banner" is present. bannertype falls back to
			// "" when missing, and banneraction is added only alongside bannertype, also falling
			// back to "".
			if(banner != null) {
				params.put("banner", intent.getStringExtra("banner"));
				params.put("bannerResolution", intent.getStringExtra("bannerResolution"));
				String bannertype = intent.getStringExtra("bannertype");
				if(bannertype != null) {
					params.put("bannertype", intent.getStringExtra("bannertype"));
					String banneraction = intent.getStringExtra("banneraction");
					if(banneraction != null) {
						params.put("banneraction", intent.getStringExtra("banneraction"));
					} else {
						params.put("banneraction", "");
					}					
				} else {
					params.put("bannertype", "");
				}
			}

			// Without START_MODE a normal load runs; the refresh button appears unless a
			// "parent_name" extra was given.
			if(intent.getStringExtra("START_MODE") == null) {
				if(intent.getStringExtra("parent_name") == null) {
					btnRefreshLeft.setVisibility(View.VISIBLE);
				}
				btnSearchRight.setVisibility(View.VISIBLE);
				this.init(this.url, params);
				
				if(btnBack.getVisibility() == View.VISIBLE) {
					this.img_background.setImageResource(R.drawable.more_bg);
				}				
			} else if (intent.getStringExtra("START_MODE").compareTo("SEARCH_CONTENT_LIST") == 0) {				
				params.put("keyword", intent.getStringExtra("keyword"));
				params.put("limit", "all");
				this.search_init(this.url, params);
			}
			
		} catch (JSONException e) {e.printStackTrace();}
    }    

    @Override
    protected String getItemGuid(JSONObject json) throws JSONException
    {
    	// Each list item is identified by its "st_guid" field.
    	return json.getString("st_guid");
    }
	
	@Override
	public void onClick(View v) {	
		try {
			if( btnRefreshLeft == v) {
				this.update();	
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// The base handler runs for every click, including the refresh button, after update.
		super.onClick(v);
	}

	@Override
	protected void setPagePerCount() {
		float list_count;
		
		// Sizes a page at twice the number of thumbnail rows that fit on screen; for example, a
		// height of 1920 with a 160 px thumbnail gives 12 rows, so pagePerCount is 24.
		list_count = Config.screen_height / Util.getPixelByDipID(m_context, R.dimen.ch_thumb_height);
		this.pagePerCount = (int)((float)list_count * 2);
	}
}
