/*
 * Shows a station's channels as a tile grid and sends a tap on a tile to the screen that fits the
 * channel. onCreate builds the channel-list request parameters and passes them to the inherited
 * init, or to search_init when the screen was started in search mode. A tap goes through
 * onFixedItemClick, which may first open a login dialog. Dialog results come back through
 * onActivityResult under request codes 505 and 508, and they replay the tap at the same position.
 * General channels without a url are probed on a worker thread by actionChannelToGo, which opens a
 * lone item directly or falls back to the channel home.
 */
package com.welvivan.app.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActDetailAlbum;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.content.ActDetailPDF;
import com.welvivan.app.content.ActDetailPicture;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActDetailVideo;
import com.welvivan.app.home.ActDownloadHome;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ActLiveVideoPlayer;
import com.welvivan.app.navi.ActTileNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActChannelTile extends ActTileNavigation {
	/**
	 * Key of the intent extra that onCreate copies into the inherited tileStyle.
	 */
	public static final String TILE_TYPE = "tileType";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the caller demands login and the user is not logged in, this returns right after
		// super.onCreate, so no channel list is requested.
		if (getIntent().getBooleanExtra("forceLogin", false) && !Util.isLogin(m_context)) return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
		params.put("in_design", "true");
		params.put("ver", "6");				
			
		Intent intent = getIntent();
		tileStyle = intent.getStringExtra(TILE_TYPE);				
		// ctg_idx narrows the list to the backed-up category only for "specific_category" channels
		// that have one, and never in search mode. URLEncoder.encode(String) uses the platform
		// default charset.
		if (Util.IsEmpty(intent.getStringExtra("channelType")).equals("specific_category")
				&& !TextUtils.isEmpty(navigationBackup.categoryIdx)
				&& !Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")){
			params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
		}		    		
		// Search mode adds the keyword and uses search_init, and it skips the button setup in the
		// else branch.
		if (Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) {
            params.put("keyword", intent.getStringExtra("keyword"));
            search_init(URL.CHANNEL, params);
	    } else {	    	
            init(URL.CHANNEL, params);
            btnSearchRight.setVisibility(View.VISIBLE);
            // The later call wins, so the right search button ends up hidden.
            btnSearchRight.setVisibility(View.GONE);
            btnRefreshLeft.setVisibility(View.VISIBLE);
	    }
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 505 is the login dialog started in onFixedItemClick and 508 is the password dialog
		// started in actionChannelToGo. Only result code 602 is acted on.
		switch(requestCode) {
		case 505:
			 {
				if (resultCode == 602) {
					// With no returned position, the user is sent back to the tab saved in
					// navigationBackup.tabIndex instead of retrying the tap.
					if (data == null || data.getIntExtra("RETURN_CH_POSITION", -1) == -1) {
						ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
					} else {
						int position = data.getIntExtra("RETURN_CH_POSITION", -1);
						if (position != -1)
							onFixedItemClick(null, position);
					}
				}
			}
			break;
		case 508:
			 {
				if(resultCode == 602 && data != null) {
					// returnData carries the tile position that actionChannelToGo put into the
					// password dialog intent.
					if(data.getIntExtra("returnData", -1) != -1) {
						final int position = data.getIntExtra("returnData", -1);
						if (position != -1)
							onFixedItemClick(null, position);
					}
				}
				break;
			 }
		}    	

		// The superclass still sees every result, including the two codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Maps the server ch_type code to a ChannelType, and any unknown code becomes GENERAL. A
	 * missing ch_type makes getString throw, so the result is null. onFixedItemClick then fails on
	 * the switch, and its catch prints the stack trace.
	 */
	private ActChannel.ChannelType getChannelType(JSONObject json) {
		ActChannel.ChannelType type = null;
		try {
			String chType = json.getString("ch_type"); 
			type = chType.equals("G") ?  ActChannel.ChannelType.GENERAL : 
						   chType.equals("live_video") ? ActChannel.ChannelType.LIVE_VIDEO :	
						   chType.equals("live_audio") ? ActChannel.ChannelType.LIVE_AUDIO : 
						   chType.equals("FB")  ?  ActChannel.ChannelType.FACEBOOK : 
						   chType.equals("TT")  ?  ActChannel.ChannelType.TWITTER  : 
						   chType.equals("RS")  ?  ActChannel.ChannelType.RSS :   	
			               ActChannel.ChannelType.GENERAL; 			
		} catch(Exception e) {		
		}		
		return type;
	}	

	/**
	 * Opens the item's url in ActHtml. A missing url or ch_name throws a JSONException, which is
	 * printed, and nothing opens.
	 */
	private void startHtmlChannelsHome(JSONObject item) {
		try {
			Intent intent = new Intent(this, ActHtml.class);
			intent.putExtra("linkUrl", item.getString("url"));
			intent.putExtra("title", item.getString("ch_name")); 				
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);	
			overridePendingTransition(0,0);
		} catch(Exception e) {		
			e.printStackTrace();
		}		
	}	

	/**
	 * ch_style "2" selects the download home, and any other value selects the general home. Any
	 * missing required key (ch_guid, ch_thumbnail, ch_name, st_name) aborts silently without
	 * opening anything.
	 */
	private void startChannelsHome(JSONObject item) {
		try {	
			Intent intent = null;
			if (JSONParser.getJSONString(item, "ch_style").equals("2")) { //다운로드
				intent =  new Intent(this, ActDownloadHome.class);
				JSONObject security = JSONParser.getJSONObject(item, "security");
				// CH_DOWN_ON is set only when security.down is "true" in any letter case.
				if (JSONParser.getJSONString(security,"down").toLowerCase(Locale.ENGLISH).equals("true"))
					intent.putExtra("CH_DOWN_ON", true);
			} else {  //일반구조 채널	
				intent =  new Intent(this, ActHome.class);
			}		

			String possibleUpload = null;
			intent.putExtra("title", navigationBackup.title);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("home_type", "homeOfChannel");
			intent.putExtra("ch_thumbnail", item.getString("ch_thumbnail"));
			intent.putExtra("ch_name", item.getString("ch_name"));
			intent.putExtra("st_name", item.getString("st_name"));			
			// post is optional. If it is absent, possibleUpload stays null and the extra is left
			// out.
			try {possibleUpload = item.getString("post");} catch(Exception e) {}
			if (possibleUpload != null)
				intent.putExtra("possible_upload", possibleUpload);					

			startActivityForResult(intent, 0);	
			overridePendingTransition(0,0);
		} catch(Exception e) {
		}		
	}

	private void startLivePlayer(JSONObject item, String ct_type) {
		try {
			Activity activity = null;
			// Only video and audio map to a player, and any other type returns without launching.
			// The Activity instances exist only to supply getClass().
			switch (Common.S2CT(ct_type)) {
			case CT_VIDEO: 
				activity = new ActLiveVideoPlayer();
				break;
			case CT_AUDIO: 		
				activity = new ActLiveAudioPlayer();
				break;
			default: 
				return;
			}

			Intent intent = new Intent(ActChannelTile.this, activity.getClass());
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx); 				
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			// The CHANNEL sender value marks a launch from a channel tile. Content launches in
			// onContentsClickAction use HOME instead.
			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());				
			startActivityForResult(intent, 0);	
			overridePendingTransition(0,0);		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	

	private void onContentsClickAction(JSONObject item) {		
		try {		
			Intent intent = null;			
			boolean live = false;
			switch(Common.S2CT(item.getString("ct_type"))) {
			case CT_VIDEO :
			case CT_AUDIO : 
				JSONArray data = item.getJSONArray("data");
				// Liveness is read only from the first entry of data. An empty array throws and
				// ends up in the catch below.
				live = (data.getJSONObject(0).getString("live").equals("true")) ? true : false;
				if (live) {
        			if (Common.CT_TYPE.CT_VIDEO == Common.S2CT(item.getString("ct_type"))) {
        				intent = new Intent(this, ActLiveVideoPlayer.class);
        			} else {
        				intent = new Intent(this, ActLiveAudioPlayer.class);
        			}
        			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
        			intent.putExtra("ct_guid", item.getString("ct_guid"));
				} else {
					if (Common.CT_TYPE.CT_VIDEO == Common.S2CT(item.getString("ct_type"))) {
						intent = new Intent(this, ActDetailVideo.class);
					} else {
						intent = new Intent(this, ActDetailAudio.class);
					}
				}
				break;
			case CT_PICTURE:
				intent = new Intent(this, ActDetailPicture.class);
				break;
			case CT_TEXT:
				intent = new Intent(this, ActDetailText.class);
				break;
			case CT_PDF:
				intent = new Intent(this, ActDetailPDF.class);
				break;
			case CT_Album:
				intent = new Intent(this, ActDetailAlbum.class);
				break;
			}

			// Non-live items pass their whole JSON as "item", while live ones carry only ct_guid
			// and are blocked while Common.NETWORK_NOT_CONNECTED is set. A ct_type matching no
			// case leaves intent null, and the putExtra call then throws into the catch.
			if (!live) {
				intent.putExtra("item", item.toString());
			} else if (Common.NETWORK_NOT_CONNECTED) {
				Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
				return;
			}					
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);  	
			overridePendingTransition(0,0);			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void actionChannelToGo(final JSONObject chJson, final int position) {
		// The request runs on a new thread because HttpRequest.getString blocks. UI signals go
		// through handlerMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// arg1 is 1 before the request and 0 before each of the three exits below.
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));			
				HashMap<String, String> params = new HashMap<String, String>();
				try {					
					params.put("st_guid", Config.station.getString("st_guid"));
					params.put("ch_type", "G");	  															
					params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					// Only page 1 is fetched. The check below needs to know only whether exactly
					// one item came back.
					params.put("page", "1");		
					params.put("cpp", Integer.toString(2));
					params.put("device", "android");
					params.put("app_type", Config.getAppTypeName());
					params.put("ver", "11");
					params.put("in_design", "true");
				} catch(Exception e) {				
				}		

				// The group login cookie goes with the request, so the server can judge access to
				// protected channels.
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				String response = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);
				JSONObject json = JSONParser.getJSONObject(response);
				// Result "355" opens the password dialog with the tile position, and the answer
				// returns to onActivityResult under 508.
				if (HttpRequest.getWelvivanAPI2ResultCode(json).equals("355")){
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));	
					Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
					intent.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					intent.putExtra("returnData", position);
					startActivityForResult(intent, 508);
					return;
				}
	           	final JSONArray jsonItems = JSONParser.getJSONArray(json, "items");	           				
				// The channel home is used unless exactly one item came back and post is not
				// "true". For example, two items, or one item in a channel with post "true", both
				// open the home.
				if (jsonItems == null || jsonItems.length() <= 0 || jsonItems.length() != 1 || JSONParser.getJSONString(chJson, "post").equals("true")) {							
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					startChannelsHome(chJson); 
					return;
				}
				final JSONObject item = JSONParser.getJSONObject(jsonItems, 0);
				
	 			// Text items whose desc_mime is "html" or "html-map" open straight in
	 			// ActDetailText. Every other single item goes through onContentsClickAction.
	 			if(JSONParser.getJSONString(item, "ct_type").equals("text")
						&& (JSONParser.getJSONString(item, "desc_mime").equals("html") || JSONParser.getJSONString(item, "desc_mime").equals("html-map"))) {
					
					Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
					intent.putExtra("item", item.toString());
					intent.putExtra("parent_name", navigationBackup.title);
					intent.putExtra("tab_name", navigationBackup.strTabName);
					intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
					startActivityForResult(intent, 0);						
					overridePendingTransition(0,0);		
				} else {
					onContentsClickAction(item);
				}
				
				// The content count is reported after the item screen has been started.
				WelvivanAPI2.getInstance(m_context).setContentCount(item);			
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
			}
		}).start();
	}


	@Override		
	public void onClick(View v) {
		// The left refresh button reloads through the inherited update(), and every other view is
		// left to the superclass.
		if(btnRefreshLeft == v) {
			update();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onFixedItemClick(View view, int position) {		
		try{
			JSONObject item = jsonItems.get(position);					
			// A tile whose security.type is "login" needs a logged-in user. The position travels
			// with the login dialog so that onActivityResult can replay this tap under 505.
			if (JSONParser.getJSONString( JSONParser.getJSONObject(item, "security"), "type").equals("login") && !Util.isLogin(m_context)) {
				Intent intent = new Intent(m_context, TransparentLoginDialog.class);
				intent.putExtra("RETURN_CH_POSITION", position);  
				startActivityForResult(intent, 505);					
				return;
			}			
	
			ActChannel.ChannelType chType = getChannelType(item);
			switch (chType) {
			case GENERAL : //일반구조 채널 & 다운로드 채널
				try{				
					// A GENERAL channel with a non-empty url opens as a web page. A missing url
					// throws here and falls through to the item probe in actionChannelToGo.
					if (!Util.IsEmpty(item.getString("url")).equals("")) {
						startHtmlChannelsHome(item);
						break;
					} 
				} catch(Exception e) {
				}

				actionChannelToGo(item, position);							
				break;

			case LIVE_VIDEO :
			case LIVE_AUDIO : ///  public , private 구분하지 않고 시청 처리	
				if (chType == ActChannel.ChannelType.LIVE_VIDEO) {
					startLivePlayer(item, "video"); 
				} else {
					startLivePlayer(item, "audio");
				}
				break;
			// These channel kinds have no native screen and open their url in ActHtml.
			case RSS :
			case TWITTER :
			case FACEBOOK : 
				startHtmlChannelsHome(item); 	    			
				break;
			}
		}catch(Exception e) {	
			e.printStackTrace();
		}	
	}	
}
