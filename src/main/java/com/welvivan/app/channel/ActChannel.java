/*
 * Shows a station's channel list and sends a tapped channel to the screen that fits it. onCreate
 * builds the request parameters (station guid plus category, search keyword or banner extras) and
 * hands them to the inherited init or search_init, with the adapter bound to viewList and this
 * activity as its click listener. onItemClick checks the channel's security type and may ask for
 * login first. It then dispatches on ch_type to an HTML screen, a live player or
 * actionChannelToGo, which fetches the channel in the background and opens its single item, a
 * password dialog or the channel home. onActivityResult replays the tap at the returned position
 * once a dialog reports result 602.
 */
package com.welvivan.app.channel;

import android.app.Activity;
import android.content.Intent;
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
import com.welvivan.app.navi.ActListNavigation;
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

public class ActChannel extends ActListNavigation implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key that onCreate reads into navigationBackup.channelType to pick the adapter
	 * style.
	 */
	public static final String CHANNELTYPE = "channelType";
	
	protected ChannelListAdapter adapter = null;
	private BackupChannelData channelBackup;

	public enum ChannelStyle { CHANNEL_LIST, ALL_CATEGORY_LIST };
	/**
	 * Filled from the raw ch_type string by getChannelType and switched on in onItemClick.
	 */
	public enum ChannelType {
		GENERAL, LIVE_VIDEO, LIVE_AUDIO, FACEBOOK, TWITTER, RSS
	}

	public ActChannel() {
		// The inherited url must be set before onCreate passes it to init or search_init.
		url = URL.CHANNEL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isForceLogin=getIntent().getBooleanExtra("forceLogin",false);
		
		// When login is forced and the user is not logged in, onCreate stops here, so
		// channelBackup and adapter stay null and no list request is sent.
		if(isForceLogin && !Util.isLogin(m_context))return;
		
		channelBackup = new BackupChannelData();

		//Intent 초기화
		Intent intent = getIntent();
		channelBackup.startMode = intent.getStringExtra("START_MODE");
		navigationBackup.channelType = intent.getStringExtra(CHANNELTYPE);

		try{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("st_guid", Config.station.getString("st_guid"));
			params.put("in_design", "true");
			params.put("ver", "6");

			// An empty channelType and any value other than "specific_category" both get the
			// default adapter; only "specific_category" uses ChannelStyle.CHANNEL_LIST and may add
			// ctg_idx.
			if (TextUtils.isEmpty(navigationBackup.channelType)) {
				adapter = new ChannelListAdapter(this, R.layout.channel_listitem, listItems, handlerMessage, pagePerCount);
			}
			else if (navigationBackup.channelType.compareTo("specific_category") == 0) {
				adapter = new ChannelListAdapter(this,
						R.layout.channel_listitem, listItems, handlerMessage, ChannelStyle.CHANNEL_LIST, pagePerCount);
				// The category filter is sent only when a category index exists and the screen is
				// not a search, so searches cover every category.
				if(!TextUtils.isEmpty(navigationBackup.categoryIdx) && !Util.IsEmpty(channelBackup.startMode).equals("SEARCH_CONTENT_LIST")){
					// The one-argument URLEncoder.encode uses the platform default charset.
					params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
				}
			}
			else{	// Adapter를 한 번 리셋해준다.
				adapter = new ChannelListAdapter(this, R.layout.channel_listitem, listItems, handlerMessage, pagePerCount);
			}

			adapter.setNotifyOnChange(true);

			viewList.setAdapter(adapter);
			viewList.setOnItemClickListener(this);

			// Search mode adds only the keyword and skips the banner parameters and the refresh
			// and search buttons.
			if(Util.IsEmpty(channelBackup.startMode).equals("SEARCH_CONTENT_LIST") == true ){
				params.put("keyword", intent.getStringExtra("keyword"));
				search_init( url, params );
			}
			else{
				// banner and bannerResolution are sent together; bannertype falls back to "" and
				// banneraction is added only when bannertype exists, so banner "x" without
				// bannertype yields bannertype "" and no banneraction key.
				if(intent.getStringExtra("banner") != null ){
					params.put("banner", intent.getStringExtra("banner"));
					params.put("bannerResolution", intent.getStringExtra("bannerResolution"));

					if( intent.getStringExtra("bannertype") != null ) {
						params.put("bannertype", intent.getStringExtra("bannertype"));

						if(intent.getStringExtra("banneraction") != null) {
							params.put("banneraction", intent.getStringExtra("banneraction"));
						} else {
							params.put("banneraction", "");
						}
					} else {
						params.put("bannertype", "");
					}
				}

				// The refresh button appears only on a top-level list that has no parent name.
				if(navigationBackup.parentName==null) {
					btnRefreshLeft.setVisibility(View.VISIBLE);
				}

				btnSearchRight.setVisibility(View.VISIBLE);

				init( url, params );

				// Runs after init, so it reads the back button state the base class has already
				// set.
				if(btnBack.getVisibility() == View.VISIBLE)
					img_background.setImageResource(R.drawable.more_bg);
			}
		} catch (Exception e) {
			// Any failure above, such as a missing st_guid, ends setup after logging, which can
			// leave the list without an adapter.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 505 is the login dialog and 508 the password dialog; both send back result 602
		// with the tapped position.
		switch(requestCode) {
		case 505 : {
			if(resultCode == 602) {
				// A login result without a position switches the main screen to the tab in
				// navigationBackup.tabIndex.
				if(data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1) {
					int chItemPosition = data.getIntExtra("RETURN_CH_POSITION", -1);
					if(chItemPosition != -1) {
						// onItemClick reads only the position, so null parent and view are enough
						// to replay the tap.
						onItemClick(null, null, chItemPosition, 0);
					}
				} else {
					ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
				}
			}

			break;
		}
		case 508 : {
			if(resultCode == 602) {
				// The password dialog returns the position under "returnData", the key
				// actionChannelToGo sets.
				if(data != null && data.getIntExtra("returnData", -1) != -1) {
					int chItemPosition = data.getIntExtra("returnData", -1);
					if(chItemPosition != -1) {
						onItemClick(null, null, chItemPosition, 0);
					}
				}
			}

			break;
		}
		}

		// The base class still gets every result, including the two handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Codes outside the known list map to GENERAL; a missing ch_type makes getString throw and
	 * null is returned, which the switch in onItemClick then fails on inside its catch.
	 */
	private ChannelType getChannelType(JSONObject ch) {
		ChannelType chType = null;

		try {
			String ch_type = ch.getString("ch_type");
			chType =
						ch_type.equals( "G" )				? ChannelType.GENERAL
					:	ch_type.equals( "live_video" )		? ChannelType.LIVE_VIDEO
					:	ch_type.equals( "live_audio" )		? ChannelType.LIVE_AUDIO
					:	ch_type.equals( "FB" )				? ChannelType.FACEBOOK
					:	ch_type.equals( "TT" )				? ChannelType.TWITTER
					:	ch_type.equals( "RS" )				? ChannelType.RSS
					:	ChannelType.GENERAL
					;
		} catch(Exception e) {
			chType = null;
		}

		return chType;
	}

	/**
	 * 채널의 홈으로 이동한다.
	 * @param item 홈으로 이동하려는 채널
	 */
	private void startChannelsHome(JSONObject item) {
		try {
			Intent intent = null;
			String ch_style = JSONParser.getJSONString(item, "ch_style");

			// Style "2" opens the download home, with CH_DOWN_ON set only when security.down
			// equals "true" ignoring case; every other style opens ActHome.
			if(ch_style.equals("2")) {
				intent = new Intent(this, ActDownloadHome.class);
				JSONObject jsonSecurity = JSONParser.getJSONObject(item, "security");
				String value = JSONParser.getJSONString(jsonSecurity, "down");
				if(value.toLowerCase(Locale.ENGLISH).equals("true")) {
					intent.putExtra("CH_DOWN_ON", true);
				}
			} else {
				intent = new Intent(this, ActHome.class);
			}
			intent.putExtra("title", navigationBackup.title);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);	//부모 타입을 설정하기 위해 사용
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			// This screen always passes ch_type "G", whatever the channel's own type is.
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("home_type", "homeOfChannel");
			intent.putExtra("ch_thumbnail", item.getString("ch_thumbnail"));
			intent.putExtra("ch_name",item.getString("ch_name"));
			intent.putExtra("st_name",item.getString("st_name"));
			// post is optional, so the extra is added only when the channel has it.
			String possible_upload = null;
			try	{
				possible_upload = item.getString("post");
			} catch (Exception e) {}
			if(possible_upload != null) {
				intent.putExtra("possible_upload", possible_upload);
			}

			// Request code 0 is not handled in onActivityResult; any exception above ends the call
			// silently and nothing opens.
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception e) {}
	}

	/**
	 * URL이 있는 채널을 HTML 화면으로 연다.
	 * @param item 열려는 채널
	 */
	private void startHtmlChannelsHome(JSONObject item) {
		try {
			Intent intent = new Intent(this, ActHtml.class);
			// Both url and ch_name are required; a missing key throws and the screen is not
			// opened.
			intent.putExtra("linkUrl", item.getString("url"));
			intent.putExtra("title", item.getString("ch_name"));
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startLivePlayer(JSONObject item, String ct_type) {
		try {
			Activity activity = null;
			// The instance is made only to get its class; a type other than video or audio leaves
			// activity null, getClass throws and the catch logs it.
			switch (Common.S2CT(ct_type)) {
				case CT_VIDEO:
					activity = new ActLiveVideoPlayer();
					break;
				case CT_AUDIO:
					activity = new ActLiveAudioPlayer();
					break;
			}
			Intent intent = new Intent(this, activity.getClass());
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			// The audio player's CHANNEL sender value is passed to the video player too.
			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void actionChannelToGo(final JSONObject chJson, final int position) {
		// The fetch runs off the UI thread; every branch below sends the close message before
		// leaving.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Dialog Show...
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));

				HashMap<String, String> params = new HashMap<String, String>();
				try	{
					//가져올 채널에 대한 쿼리를 쏴준다.
					params.put("st_guid", Config.station.getString("st_guid"));
					params.put("ch_type", "G");
					params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					params.put("page", "1");
					params.put("cpp", Integer.toString(2));
					params.put("device", "android");
					params.put("app_type", Config.getAppTypeName());
					params.put("ver", "11");
					params.put("in_design", "true");
				} catch (Exception e) {}

				//로그인 관련 처리
				Cookie[] cookie = null;
				// The stored login cookie goes with the request, so a channel that needs the
				// session can answer for the logged-in user.
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				cookie = Util.parseCookieString(cookieString, URL.DOMAIN);

				//서버에 채널쪽으로 데이터를 한 번 받아온다.
				String strChannelItem = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);
				JSONObject jsonChannel = JSONParser.getJSONObject(strChannelItem);

				if(HttpRequest.getWelvivanAPI2ResultCode(jsonChannel).equals("355")) {
					//해당 패스워드가 걸려있는 채널
					//Dialog Close...
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					// The position is sent as returnData so that onActivityResult can replay the
					// tap after the password is accepted.
					Intent passwordIntent = new Intent(m_context, TransparentPasswordDialog.class);
					passwordIntent.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					passwordIntent.putExtra("returnData", position);
					startActivityForResult(passwordIntent, 508);
				} else {
					JSONArray jsonItems = JSONParser.getJSONArray(jsonChannel, "items");

					//아이템이 하나뿐이고 포스트 채널이 아니면 그 콘텐츠를 바로 연다.
					if(jsonItems != null && jsonItems.length()> 0 && jsonItems.length() == 1 && !JSONParser.getJSONString(chJson, "post").equals("true")) {
						JSONObject item = JSONParser.getJSONObject(jsonItems, 0);

						if (JSONParser.getJSONString(item, "ct_type").equals("text")) {
							// HTML and html-map text open ActDetailText directly; every other item
							// goes through onContentsClickAction.
							if (JSONParser.getJSONString(item, "desc_mime").equals("html") || JSONParser.getJSONString(item, "desc_mime").equals("html-map")) {
								//HTML 텍스트 콘텐츠도 텍스트 상세 화면으로 연다.
								Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
								intent.putExtra("item",item.toString());
								intent.putExtra("parent_name",navigationBackup.title);
								intent.putExtra("tab_name",navigationBackup.strTabName);
								intent.putExtra("categoryIdx",navigationBackup.categoryIdx);
								startActivityForResult(intent,0);
								overridePendingTransition(0,0);
							} else {
								onContentsClickAction(item);
							}
						} else {
							onContentsClickAction(item);
						}

						//바로 연 콘텐츠의 조회수를 여기서 올린다.
						WelvivanAPI2.getInstance(m_context).setContentCount(item);
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					} else {
						//Dialog Close...
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
						startChannelsHome(chJson);
					}
				}
			}
		}).start();
	}

	/**
	 * 각 콘텐츠 타입에 따라 그에 맞는 콘텐츠를 보여주기 위한 액티비티를 시작하는 메소드
	 * @param item 콘텐츠
	 */
	private void onContentsClickAction(JSONObject item) {
		try {
			Intent intent = null;
			Common.CT_TYPE ctType = Common.S2CT(item.getString("ct_type"));
			boolean bLive = false; 
			
			// Video and audio read the live flag from the first data entry; a missing data array
			// or live key throws and nothing opens.
			if (Common.CT_TYPE.CT_VIDEO == ctType || Common.CT_TYPE.CT_AUDIO == ctType) {
				JSONArray data = item.getJSONArray("data");
				String isLive = data.getJSONObject(0).getString("live");
				bLive = isLive.equals("true")? true:false;

				if(bLive)
				{
					if (Common.CT_TYPE.CT_VIDEO == ctType) {
						intent = new Intent(this, ActLiveVideoPlayer.class);
					} else {
						intent = new Intent(this, ActLiveAudioPlayer.class);
					}

					// Live players get only ct_guid and the HOME sender, not the item JSON that
					// detail screens receive.
					intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
					intent.putExtra("ct_guid", item.getString("ct_guid"));
				}
				else
				{
					if (Common.CT_TYPE.CT_VIDEO == ctType) {
						intent = new Intent(this, ActDetailVideo.class);
					} else {
						intent = new Intent(this, ActDetailAudio.class);
					}
				}
			} else if (Common.CT_TYPE.CT_PICTURE == ctType) {
				intent = new Intent(this, ActDetailPicture.class);
			} else if (Common.CT_TYPE.CT_TEXT == ctType) {
				intent = new Intent(this, ActDetailText.class);
			} else if (Common.CT_TYPE.CT_PDF == ctType) {
				intent = new Intent(this, ActDetailPDF.class);
			} else if (Common.CT_TYPE.CT_Album == ctType) {
				intent = new Intent(this, ActDetailAlbum.class);
			}
			
			// Live content is checked again for network: with no connection an alert is shown and
			// the method returns before starting anything. An unknown type leaves intent null and
			// the catch logs it.
			if (!bLive) {
				intent.putExtra("item", item.toString());
			} else { // live일때 다시 확인한다.
				if ( Common.NETWORK_NOT_CONNECTED ) {
					int title = R.string.failure_of_network_title;
					int msg = R.string.failure_of_network_message;
					Common.alertDialogOkMessage_Show(title, msg, this, false);
					return;
				}
			}
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Override : Listen ListView Item Click
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// A position outside listItems throws and the tap is ignored after logging.
			JSONObject item = listItems.get(position);

			JSONObject jsonSecurity = JSONParser.getJSONObject(item, "security");
			String strSecurityType = JSONParser.getJSONString(jsonSecurity, "type");

			// Only security type "login" is gated; a channel without a security object falls
			// through to the normal dispatch.
			if(strSecurityType.equals("login") && Util.isLogin(m_context) == false) {
				Intent i = new Intent(m_context, TransparentLoginDialog.class);
				i.putExtra("RETURN_CH_POSITION", position);
				startActivityForResult(i, 505);
			} else {
				ChannelType chType = getChannelType(item);

				switch( chType ) {
					case GENERAL:
						try {
							// A GENERAL channel with a non-empty url opens as HTML, and break
							// leaves the switch from inside the try; if the url key is missing,
							// getString throws and the channel goes to actionChannelToGo.
							if (!Util.IsEmpty(item.getString("url")).equals("")) {
								startHtmlChannelsHome(item);
								break;
							}
						}
						catch (Exception e) {}
					
						actionChannelToGo(item, position);
						break;
					case LIVE_VIDEO:
						startLivePlayer(item, "video");
						break;
					case LIVE_AUDIO:
						startLivePlayer(item, "audio");
						break;
					case FACEBOOK:
					case TWITTER:
					case RSS:
						// Facebook, Twitter and RSS channels all open their url in the HTML
						// screen.
						startHtmlChannelsHome(item);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getItemGuid(JSONObject item) throws JSONException {
		// The base class identifies each list row by its channel guid.
		return item.getString("ch_guid");
	}

	@Override
	public void onClick(View v) {
		try {
			// The refresh button reloads the list, and super.onClick still runs for every view.
			if (btnRefreshLeft == v) {
				update();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onClick(v);
	}

	@Override
	protected void setPagePerCount() {
		//실제 보여지는 세로 길이를 채널의 row 셀 높이로 나눠 구한 카운트를 2배로 한다.
		float count = Config.screen_height / Util.getPixelByDipID(m_context, R.dimen._108px);
		pagePerCount =  (int)(count * 2.0f);
	}
}
