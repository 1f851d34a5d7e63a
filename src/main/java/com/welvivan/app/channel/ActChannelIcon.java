/*
 * Builds the channel-list request for a matrix-style screen from the launching intent and hands it
 * to the ActMatrixNavigation base. A keyword search goes through search_init, and a normal list
 * goes through init with optional banner parameters. List items are identified by ch_guid, and the
 * left refresh button reloads through update().
 */
package com.welvivan.app.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvivan.app.Config;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.backup.BackupChannelData;
import com.welvivan.app.navi.ActMatrixNavigation;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActChannelIcon extends ActMatrixNavigation {
	private BackupChannelData channelBackup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the intent demands login and the user is not logged in, setup stops right after the
		// base onCreate. No request is built and channelBackup stays null.
		if(getIntent().getBooleanExtra("forceLogin", false) && Util.isLogin(m_context) == false) 	{
			return;
		}
		channelBackup = new BackupChannelData();
		
		Intent intent = getIntent();
		channelBackup.startMode = intent.getStringExtra("START_MODE");
		
		navigationBackup.channelType = intent.getStringExtra("channelType");
		
		// Any exception in this block is only printed and leaves the list unloaded; for example, a
		// missing st_guid makes Config.station.getString throw before init.
		try	{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("st_guid", Util.IsEmpty(Config.station.getString("st_guid")));
			params.put("in_design", "true");
			params.put("ver", "6");
			
			// ctg_idx is sent only for a specific_category screen with a non-empty category index,
			// and never in keyword search mode, so search results are not narrowed to that
			// category.
			if(!TextUtils.isEmpty(navigationBackup.channelType) && 
					navigationBackup.channelType.compareTo("specific_category") == 0 && 
					(!TextUtils.isEmpty(navigationBackup.categoryIdx)) && 
					!Util.IsEmpty(channelBackup.startMode).equals("SEARCH_CONTENT_LIST")) 
				params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
			
			if(Util.IsEmpty(channelBackup.startMode).equals("SEARCH_CONTENT_LIST"))	{
				params.put("keyword", intent.getStringExtra("keyword"));
				super.search_init(URL.CHANNEL, params);
			}
			else	{
				// Banner keys cascade. Without banner, none are sent. With banner but no
				// bannertype, bannertype is sent empty and banneraction is left out. With
				// bannertype, banneraction is sent as given or as an empty string.
				if(intent.getStringExtra("banner") != null)	{
					params.put("banner", intent.getStringExtra("banner"));
					params.put("bannerResolution", intent.getStringExtra("bannerResolution"));
					
					if(intent.getStringExtra("bannertype") != null)	{
						params.put("bannertype", intent.getStringExtra("bannertype"));
						
						if(intent.getStringExtra("banneraction")  != null)
							params.put("banneraction", intent.getStringExtra("banneraction"));
						else
							params.put("banneraction", "");
					}
					else
						params.put("bannertype", "");
				}
				
				super.init(URL.CHANNEL, params);
				// The search and refresh buttons are shown only for the normal list, not for
				// search results.
				btnSearchRight.setVisibility(View.VISIBLE);
				btnRefreshLeft.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)	{e.printStackTrace();}
	}
	
	@Override
	protected String getItemGuid(JSONObject json) throws JSONException	{
		// getString throws JSONException when ch_guid is absent, so every item must carry one.
		return json.getString("ch_guid");
	}

	@Override
	public void onClick(View v) {
		try	{
			// Only the refresh button is handled here; every other view falls through to the base
			// handler.
			if(btnRefreshLeft == v)	{
				update();
				return;
			}
			super.onClick(v);
		}
		catch(Exception e)	{e.printStackTrace();}
	}
}
