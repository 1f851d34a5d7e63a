/*
 * Shows a station's channels in a cover-flow carousel and sends a tapped channel to the screen
 * that fits it. onCreate builds request parameters from the launching Intent and hands them to the
 * inherited init or search_init for URL.CHANNEL; the selection listener then restyles and refills
 * the title and description for the centred item. onItemClick first sends login-protected channels
 * to a login dialog (request 505), then dispatches on ch_type. For general channels without a url,
 * actionChannelToGo fetches the channel on a worker thread and opens a lone content item directly,
 * a password dialog (request 508) or the channel home. onActivityResult replays onItemClick with
 * the returned position when either dialog ends with result 602.
 */
package com.welvivan.app.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.backup.BackupChannelData;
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
import com.welvivan.app.navi.ActCoverFlowNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActChannelCoverFlow extends ActCoverFlowNavigation implements AdapterView.OnItemClickListener{

	/**
	 * Holds only the START_MODE extra, which decides whether onCreate loads the channel list or a
	 * keyword search.
	 */
	private BackupChannelData channelBackup ;

	@Override
	// 액티비티 생성시 호출된다.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning right after super.onCreate skips everything below: no adapter, no listeners
		// and no request, and channelBackup stays null.
		if (getIntent().getBooleanExtra("forceLogin", false)
				&& !Util.isLogin(m_context))
			return;

		channelBackup = new BackupChannelData();

		Intent intentPrevious = getIntent();
		channelBackup.startMode = intentPrevious.getStringExtra("START_MODE");

		navigationBackup.channelType = intentPrevious.getStringExtra("channelType");

		// The adapter reads the same listItems list that the selection listener and onItemClick
		// index by position, so the positions they see always match.
		CoverFlowAdapter adapter = new CoverFlowAdapter(m_context, listItems , handlerMessage);

		coverFlow.setAdapter(adapter);

		// A negative spacing makes neighbouring covers overlap instead of leaving gaps.
		coverFlow.setSpacing(-30);
		// With callbacks off during a fling, onItemSelected fires once the carousel settles, not
		// for every item that scrolls past.
		coverFlow.setCallbackDuringFling(false);

		// 화면에 올려진 아이템이 변경되면 호출되는 리스너
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// An empty color_ch_title leaves the current colour; an unparsable value is
					// swallowed, so the text is still set below with the old colour.
					String color = JSONParser.getJSONString(JSONParser.getJSONObject(listItems.get(position), "design"), "color_ch_title");
					if (!color.equals("")) {
						try {
							txtTitle.setTextColor(Color.parseColor(color));
						}
						catch (Exception ex) { }
					}
					color = JSONParser.getJSONString(JSONParser.getJSONObject(listItems.get(position), "design"), "color_ch_desc");
					if (!color.equals("")) {
						try {
							txtDesc.setTextColor(Color.parseColor(color));
						}
						catch (Exception ex) { }
					}
					// A missing ch_name or ch_desc throws JSONException and skips both setText
					// calls, even when the colours above have already changed.
					txtTitle.setText(listItems.get(position).getString("ch_name"));
					txtDesc.setText(listItems.get(position).getString("ch_desc"));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});

		coverFlow.setOnItemClickListener(this);

		try {

			// 네트워크 통신을 위한 파라미터 설정
			HashMap<String, String> params = new HashMap<String, String>();
			// If the station has no st_guid, the outer catch skips the request entirely and leaves
			// the carousel empty.
			params.put("st_guid", Config.station.getString("st_guid"));
			params.put("in_design", "true");
			params.put("ver", "6");
			
			// 하위 카테고리를 설정
			if (!TextUtils.isEmpty(navigationBackup.channelType)
					&& navigationBackup.channelType.compareTo("specific_category") == 0
					&& !TextUtils.isEmpty(navigationBackup.categoryIdx)
					&& !Util.IsEmpty(channelBackup.startMode ).equals("SEARCH_CONTENT_LIST")) {
				// The category filter is sent only for a "specific_category" channel type with a
				// non-empty categoryIdx, and never in search mode.
				params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
			}

			// Search mode sends the keyword extra to search_init; only the normal path calls init
			// and shows the search and refresh buttons.
			if (Util.IsEmpty(channelBackup.startMode ).equals("SEARCH_CONTENT_LIST")) {
				// 검색모드 설정
				params.put("keyword", intentPrevious.getStringExtra("keyword"));
				search_init(URL.CHANNEL, params);
			} else {
				
				// When a banner extra exists, bannerResolution is always sent, even if absent.
				// bannertype falls back to "", and banneraction is added only alongside a
				// bannertype, also defaulting to "".
				if (intentPrevious.getStringExtra("banner") != null)
				{
					params.put("banner", intentPrevious.getStringExtra("banner"));
					params.put("bannerResolution", intentPrevious.getStringExtra("bannerResolution"));
					if (intentPrevious.getStringExtra("bannertype") != null)
					{
						params.put("bannertype", intentPrevious.getStringExtra("bannertype"));			
						if (intentPrevious.getStringExtra("banneraction") != null)
						{
							params.put("banneraction", intentPrevious.getStringExtra("banneraction"));
						}
						else
						{
							params.put("banneraction", "");
						}
						
					}
					else
					{
						params.put("bannertype", "");
					}
					
				}

				init(URL.CHANNEL, params); // 인자값으로 url 매개변수로 전달함

				btnSearchRight.setVisibility(View.VISIBLE);
				btnRefreshLeft.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	// 액티비티의 결과를 전달받습니다.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 505 is the login dialog started by onItemClick, and only result 602 is handled. With a
		// position, the tap is replayed and now passes the login gate; with no data or no
		// position, the main tab switches to navigationBackup.tabIndex.
		switch (requestCode) {
			case 505:
				// 다시 그리기 요청 결과일 때만 처리합니다.
				if (resultCode == 602) {
					// 채널화면으로 이동하는 명령
					if(data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1)
					{
						int channSelectPosition	= data.getIntExtra("RETURN_CH_POSITION", -1);
						if(channSelectPosition != -1)
						{
							onItemClick(null, null, channSelectPosition, 0L);
						}
					}
					else
					{
						ActMain.setCurrentTab(m_context , navigationBackup.tabIndex);
					}
				}
				break;
			case 508:
				// 다시 그리기 요청 결과일 때만 처리합니다.
				if (resultCode == 602) {

					// 508 is the password dialog from actionChannelToGo; returnData carries the
					// tapped position, which is replayed through onItemClick on result 602.
					if(data != null && data.getIntExtra("returnData", -1) != -1)
					{
						int channSelectPosition	= data.getIntExtra("returnData", -1);
						if(channSelectPosition != -1)
						{
							onItemClick(null, null, channSelectPosition, 0L);
						}
					}
				}
				break;
				default:break;
		}
		// The base class still receives every result after the local handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected String getItemGuid (JSONObject itemData)throws JSONException{
		// Items in this list are identified by ch_guid.
		return itemData.getString("ch_guid");
	}

	@Override
	public void onClick(View v) {
		try
		{
			// 새로고침
			if(btnRefreshLeft == v){
				// Refresh reloads through the inherited update and returns, so the base handler
				// never sees this button.
				update();
				return;
			}
			else{
				super.onClick(v);
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id){
		try {
			// Only position is used, which is why onActivityResult can pass null views; an
			// out-of-range position throws and is logged by the catch below.
			JSONObject item = listItems.get(position);
			// A channel whose security type is "login" opens the login dialog while logged out;
			// the position goes with it so the tap can be replayed on return.
			if (JSONParser.getJSONString(JSONParser.getJSONObject(item, "security"), "type").equals("login") &&
					!Util.isLogin(m_context))
			{
				Intent i = new Intent(m_context, TransparentLoginDialog.class);
				i.putExtra("RETURN_CH_POSITION", position);
				startActivityForResult(i, 505);
				return ;
			}

			// 채널 타입 구하기
			ActChannel.ChannelType chType = getChannelType(item);
			// If ch_type is missing, getChannelType returns null, the switch throws, and the catch
			// below logs it, so the tap opens nothing.
			switch (chType) {
				case GENERAL:
					try
					{
						// A general channel with a non-empty url opens as a web page. A missing
						// url key throws, which is swallowed, and the code falls through to
						// actionChannelToGo; break here leaves the switch.
						if(!Util.IsEmpty(item.getString("url")).equals(""))
						{
							startHtmlChannelsHome(item);
							break;
						}
					} catch (Exception ex) { }
					actionChannelToGo(item, position);
					break;
				case LIVE_VIDEO:
					startLivePlayer (item, "video");
					break;
				case LIVE_AUDIO:
					startLivePlayer (item, "audio");
					break;
				case FACEBOOK:
				case TWITTER:
				case RSS:
					startHtmlChannelsHome(item);
					break;
			}
		}

		catch (Exception e){
			e.printStackTrace();
		}
	}

	private ActChannel.ChannelType getChannelType(JSONObject item){
		ActChannel.ChannelType type = null;
		try {
			String typeStr = item.getString("ch_type");
			// Maps "G", "live_video", "live_audio", "FB", "TT" and "RS" to their types; any other
			// string is treated as GENERAL.
			type = (typeStr.equals("G"))?  ActChannel.ChannelType.GENERAL :
				(typeStr.equals("live_video")) ? ActChannel.ChannelType.LIVE_VIDEO :
				(typeStr.equals("live_audio")) ? ActChannel.ChannelType.LIVE_AUDIO :
				(typeStr.equals("FB")) ? ActChannel.ChannelType.FACEBOOK :
				(typeStr.equals("TT")) ? ActChannel.ChannelType.TWITTER :
				(typeStr.equals("RS")) ? ActChannel.ChannelType.RSS : ActChannel.ChannelType.GENERAL;
		}catch (Exception e) { 	}
		return type;
	}

	/**
	 * 채널의 컨텐츠를 조회하여 상세 화면 또는 채널 홈으로 이동합니다.
	 */
	private void actionChannelToGo (final JSONObject chJson , final int position){

		// 새로운 쓰레드를 생성하여 다루게 됩니다.
		Thread thread = new Thread (new Runnable() {
			public void run() {
				
				// 진행시작
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				
				HashMap<String, String> params = new HashMap<String, String>();

				try {
					params.put("st_guid", Config.station.getString("st_guid"));
					params.put("ch_type", "G"); // 채널타입
					params.put("ch_guid", JSONParser.getJSONString(chJson,"ch_guid")); // 전달받는 채널의 guid	
					params.put("page"	, "1"); // 첫 페이지를 요청한다.
					// Asking for two items lets the code tell a channel with exactly one item from
					// one with more.
					params.put("cpp"	, Integer.toString( 2		)); // 컨텐츠를 2개만 받게 설정
					params.put("device" , "android"); // 디바이스타입 설정
					params.put("app_type", Config.getAppTypeName());
					params.put("ver"	, "11"); // 요청 API 버전
					params.put("in_design" , "true");
				} catch (Exception e) { }
				
				// The group login cookie is sent with the request so the server can answer for the
				// logged-in user.
				String cookie = Util.getCookie(getApplicationContext() , URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookies = Util.parseCookieString(cookie, URL.DOMAIN);
				
				JSONObject json = JSONParser.getJSONObject(HttpRequest.getString(m_context, URL.HOME , HttpRequest.Method.GET, params , false, false, cookies));
				String resultCode = HttpRequest.getWelvivanAPI2ResultCode(json);

				// Result code 355 opens the password dialog with the channel guid and the
				// position; its answer returns through request 508.
				if (resultCode.equals("355")){

					// 진행이 끝난후 처리작업을 절차를 진행한다.
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					
					Intent i = new Intent(m_context, TransparentPasswordDialog.class);
					i.putExtra("ch_guid", JSONParser.getJSONString(chJson,"ch_guid"));
					i.putExtra("returnData", position);
					startActivityForResult(i, 508);
				}
				else {
					
					JSONArray jsonItems = JSONParser.getJSONArray(json, "items");

					// A channel holding exactly one item, and whose post flag is not "true", opens
					// that item directly; channels that allow posting always go to their home.
					if (jsonItems != null && jsonItems.length() > 0 && jsonItems.length() == 1
						&& !JSONParser.getJSONString(chJson,"post").equals("true")) {
						// A text item with an html or html-map description opens ActDetailText
						// here; every other item goes through onContentsClickAction.
						JSONObject item = JSONParser.getJSONObject(jsonItems, 0);
						if (JSONParser.getJSONString(item, "ct_type").equals("text") &&
							(JSONParser.getJSONString(item, "desc_mime").equals("html") || JSONParser.getJSONString(item, "desc_mime").equals("html-map"))) {
							Intent intentDetail = new Intent(getApplicationContext(), ActDetailText.class);
							intentDetail.putExtra("item", item.toString());
							intentDetail.putExtra("parent_name", navigationBackup.title);
							intentDetail.putExtra("tab_name", navigationBackup.strTabName);
							intentDetail.putExtra("categoryIdx", navigationBackup.categoryIdx);
							startActivityForResult(intentDetail, 0);
							overridePendingTransition(0, 0);
						}
						else
							onContentsClickAction(item);
						// Records a view of the item that was just opened.
						WelvivanAPI2.getInstance(m_context).setContentCount(item);
						// 진행이 끝난후 처리작업을 절차를 진행한다.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
					else {
						// 진행이 끝난후 처리작업을 절차를 진행한다.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
						
						// 채널 홈 화면으로 이동합니다.
						startChannelsHome(chJson);
					}
				}
			}});
		// 쓰레드 시작
		thread.start();
	}

	/**
	 * 컨텐츠 종류에 맞는 상세 화면으로 이동합니다.
	 */
	private void onContentsClickAction(JSONObject item) {
		try{
			JSONObject data;

			// S2CT turns the ct_type string into the enum that picks the detail screen below.
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));

			Intent intent = null;

			boolean bLive = false;

			// For video and audio, the live flag is read from the first entry of the data array.
			if(Common.CT_TYPE.CT_VIDEO == type || Common.CT_TYPE.CT_AUDIO == type){
				data = item.getJSONArray("data").getJSONObject(0);
				if (data.getString("live").equals("true")) // 라이브 스트리밍이면..
					bLive = true;
			}

			if(Common.CT_TYPE.CT_VIDEO == type || Common.CT_TYPE.CT_AUDIO == type){
				if(bLive) {
					if(Common.CT_TYPE.CT_VIDEO == type)	intent = new Intent(this, ActLiveVideoPlayer.class);
					else								intent = new Intent(this, ActLiveAudioPlayer.class);

					// Live players receive only ct_guid with the HOME sender type, not the whole
					// item.
					intent.putExtra("SENDER" , ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
					intent.putExtra("ct_guid" , item.getString("ct_guid"));
					bLive = true;
				} else {
					if(Common.CT_TYPE.CT_VIDEO == type) intent = new Intent(this, ActDetailVideo.class);
					else								intent = new Intent(this, ActDetailAudio.class);
				}
			}
			else if(Common.CT_TYPE.CT_PICTURE == type)	intent = new Intent(this, ActDetailPicture.class);
			else if(Common.CT_TYPE.CT_TEXT == type)		intent = new Intent(this, ActDetailText.class);
			else if(Common.CT_TYPE.CT_PDF == type)		intent = new Intent(this, ActDetailPDF.class);
			else if(Common.CT_TYPE.CT_Album == type)	intent = new Intent(this, ActDetailAlbum.class);

			// Non-live screens receive the full item JSON. Live playback checks the network flag
			// first; when it is off, it shows an alert and returns without starting anything.
			if (bLive == false)
				intent.putExtra("item", item.toString());
			else if(Common.NETWORK_NOT_CONNECTED == true) {
				Common.alertDialogOkMessage_Show( R.string.failure_of_network_title,
						R.string.failure_of_network_message, this, false);
				return;
			}
			
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name"	, navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);	
		}
		catch (Exception e) { e.printStackTrace(); }	
	}

	//일반 채널의 컨텐츠 홈으로 접근한다.
	private void startChannelsHome (JSONObject item){
		
		try {
			Intent intent;
			
			// ch_style "2" opens the download home, with CH_DOWN_ON set when security.down is
			// "true" in any letter case; any other style opens ActHome.
			String stylecode = JSONParser.getJSONString(item, "ch_style");
			if (stylecode.equals("2"))
			{
				intent = new Intent(this, ActDownloadHome.class);
				if (JSONParser.getJSONString(JSONParser.getJSONObject(item, "security"), "down").toLowerCase(Locale.ENGLISH).equals("true"))
					intent.putExtra("CH_DOWN_ON", true);
			}
			else
			{
				intent = new Intent(this, ActHome.class);
			}
			
			intent.putExtra("title", navigationBackup.title);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name"	, navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			// A missing st_guid or channel field throws and is swallowed by the outer catch, so no
			// home screen opens.
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("home_type", "homeOfChannel");
			intent.putExtra("ch_thumbnail", item.getString("ch_thumbnail"));
			intent.putExtra("ch_name", item.getString("ch_name"));
			intent.putExtra("st_name", item.getString("st_name"));

			// post is optional, so possible_upload is added only when the channel supplies it.
			String post = null;
			try { post = item.getString("post"); }
			catch (Exception e){ }
			if (post != null)
				intent.putExtra("possible_upload", post);

			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch (Exception e){ }
	}

	//사용자 작성 URL 채널 홈으로 접근한다.
	private void startHtmlChannelsHome(JSONObject item){
		
		try {
			// The channel's url becomes the page to load, with ch_name as the title.
			Intent intent = new Intent(this, ActHtml.class);
			intent.putExtra("linkUrl", item.getString("url"));
			intent.putExtra("title", item.getString("ch_name"));
			intent.putExtra("parent_name"	, navigationBackup.title);
			intent.putExtra("tab_name"		, navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);	
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	private void startLivePlayer(JSONObject item, String sct)
	{
		try {
			Activity act = null;
			// "video" or "audio" selects the player; the instance exists only to supply its class
			// to the Intent.
			switch (Common.S2CT(sct))
			{
				case CT_VIDEO:
					act = new ActLiveVideoPlayer();
					break;
				case CT_AUDIO:
					act = new ActLiveAudioPlayer();
					break;
				default:
					break;
			}
			Intent intent = new Intent(this, act.getClass());
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			// The CHANNEL sender type with ch_guid distinguishes this launch from the HOME sender
			// with ct_guid used for live content items.
			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
