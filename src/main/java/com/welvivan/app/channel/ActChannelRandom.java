/*
 * Loads a free-layout channel list and routes a tapped channel to the screen that fits its access
 * rule and type. A channel needing login, or one rejected with result code 355, opens a dialog
 * launched with the item's list position. onActivityResult replays onClickView at that position
 * when the dialog returns 602. A general channel with no url is probed on a background thread. If
 * it holds exactly one item and does not allow posting, that content opens directly; otherwise the
 * channel home opens. Every launched screen receives the navigation context kept in
 * navigationBackup.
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
import com.welvivan.app.navi.ActRandomNavigation;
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

public class ActChannelRandom extends ActRandomNavigation {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the intent demands login and the user is not logged in, only the base onCreate runs
		// and no list request is made.
		if(getIntent().getBooleanExtra("forceLogin", false) && Util.isLogin(m_context) == false) 	{
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
		params.put("in_design", "true");
		params.put("ver", "6");
		
		Intent intent = getIntent();
		// The channel type and start mode are read straight from the intent extras. ctg_idx is
		// added only for specific_category with a known category index, and never during a keyword
		// search.
		if(Util.IsEmpty(intent.getStringExtra("channelType")).equals("specific_category") && 
				(!TextUtils.isEmpty(navigationBackup.categoryIdx)) && 
				!Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) 
			params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
		
		if(Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST"))	{
			params.put("keyword", intent.getStringExtra("keyword"));
			super.search_init(URL.CHANNEL, params);
		}
		else	{
			// Without banner no banner keys are sent. With banner but no bannertype, bannertype
			// goes out empty. With bannertype present, banneraction is sent as given or as an
			// empty string.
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
			
			// There is no try/catch around this setup, so an exception from init propagates out of
			// onCreate.
			super.init(URL.CHANNEL, params);
			btnSearchRight.setVisibility(View.VISIBLE);
			btnRefreshLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 505 comes from the login dialog opened in onClickView, and 508 comes from
		// the password dialog opened in actionChannelToGo. Result code 602 marks success for both.
		switch(requestCode)  {
			case 505:
				if(resultCode == 602){
					// After login the stored position reopens the same channel. If data is null or
					// has no position, the app switches to the tab saved in
					// navigationBackup.tabIndex instead.
					if(data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1) {
						int chPosition = data.getIntExtra("RETURN_CH_POSITION", -1);
						if (chPosition != -1) onClickView(null, chPosition);
					}
					else
					    ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
				
				}
				break;
			case 508:
				if(resultCode == 602){
					// After the password is accepted, returnData holds the position passed to the
					// dialog, so the tap is replayed and passes the access check on the second
					// run.
					if(data != null) {
						int chPosition = data.getIntExtra("returnData", -1);
						if (chPosition != -1) onClickView(null, chPosition);
					}
				}
				break;
		}
		// The base handler runs for every request code, including 505 and 508 after they are
		// handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Maps the server ch_type code to ChannelType, and any unknown code becomes GENERAL. If
	 * ch_type is missing, getString throws and the method returns null. For example, "RS" gives
	 * RSS and "X" gives GENERAL.
	 */
	private ActChannel.ChannelType getChannelType(JSONObject item)	{
		ActChannel.ChannelType type = null;
		try	{
			String type2 = item.getString("ch_type");
			if(type2.equals("G")) type = ActChannel.ChannelType.GENERAL;
			else if(type2.equals("live_video")) type = ActChannel.ChannelType.LIVE_VIDEO;
			else if(type2.equals("live_audio")) type = ActChannel.ChannelType.LIVE_AUDIO;
            else if(type2.equals("FB")) type = ActChannel.ChannelType.FACEBOOK;
            else if(type2.equals("TT")) type = ActChannel.ChannelType.TWITTER;
            else if(type2.equals("RS")) type = ActChannel.ChannelType.RSS;
            else type = ActChannel.ChannelType.GENERAL;
        }
		catch(Exception e)	{}
		return type;
	}
	
	/**
	 * Opens the channel's url in ActHtml, titled with ch_name. It is used for general channels
	 * that have a url and for FB, TT and RS channels.
	 */
	private void startHtmlChannelsHome(JSONObject item)	{
		try	{
			Intent intent = new Intent(this, ActHtml.class);
			intent.putExtra("linkUrl", item.getString("url"));
			intent.putExtra("title", item.getString("ch_name"));
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			
			startActivityForResult(intent, 0);
			// Passing zero for both animations switches off the activity transition. Every launch
			// in this class does the same.
			overridePendingTransition(0, 0);
		}
		catch(Exception e)	{e.printStackTrace();}
	}
	
	private void startChannelsHome(JSONObject item)	{
		try	{
			Intent intent = null;
			// ch_style "2" selects the download-style home, and every other value selects ActHome.
			if(JSONParser.getJSONString(item, "ch_style").equals("2"))	{
				intent = new Intent(this, ActDownloadHome.class);
				
				// Lowercasing with Locale.ENGLISH gives a locale-independent comparison. "TRUE" or
				// "True" in security.down enable CH_DOWN_ON.
				String downUse = JSONParser.getJSONString(JSONParser.getJSONObject(item, "security"), "down").toLowerCase(Locale.ENGLISH);
				if (downUse.equals("true")) intent.putExtra("CH_DOWN_ON", true);
			}
			else
				intent = new Intent(this, ActHome.class);
			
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
			
			String type = null;
			// post is optional, and possible_upload is added only when it is present. A missing
			// ch_thumbnail, ch_name or st_name makes the outer catch silently drop the whole
			// launch.
			try { type = item.getString("post"); }
			catch (Exception e) {}
			if (type != null) intent.putExtra("possible_upload", type);
			
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch(Exception e)	{}
	}
	
	private void startLivePlayer(JSONObject item, String ct_type)	{
		try	{
			Activity livePlayer = null;
			// Only video and audio content types map to a player. Any other type returns without
			// launching, and the created instance is used only for its class.
			switch(Common.S2CT(ct_type)){
				case CT_VIDEO: livePlayer = new ActLiveVideoPlayer(); break;
				case CT_AUDIO: livePlayer = new ActLiveAudioPlayer(); break;
			}
			if(livePlayer == null) return;
			
			Intent intent = new Intent(this, livePlayer.getClass());
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch(Exception e)	{e.printStackTrace();}
	}
	
	private void onContentsClickAction(JSONObject item)	{
		try	{
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));
			
			Intent intent = null;
			boolean live = false;
			// For video and audio, the live flag is read from the first entry of the data array. A
			// live item opens a player with just ct_guid, while non-live media opens a detail
			// screen.
			if(Common.CT_TYPE.CT_VIDEO == type || Common.CT_TYPE.CT_AUDIO == type)	{
				live = item.getJSONArray("data").getJSONObject(0).getString("live").equals("true");
				if(live)	{
					if(Common.CT_TYPE.CT_VIDEO == type)
						intent = new Intent(ActChannelRandom.this, ActLiveVideoPlayer.class);
					else
						intent = new Intent(ActChannelRandom.this, ActLiveAudioPlayer.class);
					intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
					intent.putExtra("ct_guid", item.getString("ct_guid"));
				}
				else	{
					if(Common.CT_TYPE.CT_VIDEO == type)
						intent = new Intent(ActChannelRandom.this, ActDetailVideo.class);
					else
						intent = new Intent(ActChannelRandom.this, ActDetailAudio.class);
				}
			}
			else if(Common.CT_TYPE.CT_PICTURE == type)
				intent = new Intent(ActChannelRandom.this, ActDetailPicture.class);
			else if(Common.CT_TYPE.CT_TEXT == type)
				intent = new Intent(ActChannelRandom.this, ActDetailText.class);
			else if(Common.CT_TYPE.CT_PDF == type)
				intent = new Intent(ActChannelRandom.this, ActDetailPDF.class);
			else if(Common.CT_TYPE.CT_Album == type)
				intent = new Intent(ActChannelRandom.this, ActDetailAlbum.class);
			
			// Non-live content carries the whole item JSON. Live content is first checked against
			// the network flag: it shows an alert and stops when the network is not connected.
			if(live == false)	intent.putExtra("item", item.toString());
			else if (Common.NETWORK_NOT_CONNECTED) {
				Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, ActChannelRandom.this, false);
				return;
			}
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		catch(Exception e)	{e.printStackTrace();}
	}
	
	private void actionChannelToGo(final JSONObject chJson, final int position)	{
		// Runs on a new thread because HttpRequest.getString blocks. Message arg1 1 shows
		// progress, and every exit path sends arg1 0, except when an exception escapes the thread.
		new Thread(new Runnable()	{public void run()	{
			// show the progress bar while the channel home is loaded
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
			
			HashMap<String, String> params = new HashMap<String, String>();
			try	{
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("ch_type", "G");
				params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
				params.put("page", "1");
				// page 1 with cpp 2 is asked for, and the logic below only distinguishes empty,
				// exactly one, or more items.
				params.put("cpp", Integer.toString(2));
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("ver", "11");
				params.put("in_design", "true");
			}
			catch(Exception e)	{}
			// The group-login cookie is parsed for URL.DOMAIN and sent with the request, so
			// channel access is judged for the logged-in session.
			String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
			Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
			String response = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);
			JSONObject json = JSONParser.getJSONObject(response);

			// Result code 355 opens the password dialog under request 508 with the list position.
			// onActivityResult then repeats the tap on success.
			if (HttpRequest.getWelvivanAPI2ResultCode(json).equals("355"))	{
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
				intent.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
				intent.putExtra("returnData", position);
				startActivityForResult(intent, 508);
			}
			else	{
				JSONArray jsonItems = JSONParser.getJSONArray(json, "items");
				if(jsonItems != null && jsonItems.length() > 0)	{
					// A channel with one item and post not "true" skips its home. Text with
					// desc_mime html or html-map opens ActDetailText, and other content goes
					// through onContentsClickAction. A channel that allows posting always opens
					// its home.
					if(jsonItems.length() == 1 && JSONParser.getJSONString(chJson, "post").equals("true") == false)	{
						JSONObject item = JSONParser.getJSONObject(jsonItems, 0);
						if(JSONParser.getJSONString(item, "ct_type").equals("text") && 
								(JSONParser.getJSONString(item, "desc_mime").equals("html") || JSONParser.getJSONString(item, "desc_mime").equals("html-map")))	{
							Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
							intent.putExtra("item", item.toString());
							intent.putExtra("parent_name", navigationBackup.title);
							intent.putExtra("tab_name", navigationBackup.strTabName);
							intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
							startActivityForResult(intent, 0);
				     		overridePendingTransition(0, 0);
						}
						else onContentsClickAction(item);
						
						// The content count is reported for the item that was opened directly,
						// then the progress indicator is dismissed.
						WelvivanAPI2.getInstance (m_context) .setContentCount (item);
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
					else	{
						// More than one item means the channel home is shown.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
						startChannelsHome(chJson);
					}
				}
				else	{
					// An empty or missing items array also falls back to the channel home.
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					startChannelsHome(chJson);
				}
			}
		}}).start();
	}
	
	@Override
	public void onClick(View v)	{
		// The refresh button reloads the list; other views go to the base handler.
		if (btnRefreshLeft == v) update();
		else super.onClick(v);
	}
	
	@Override
	public void onClickView(View v, int position) {
		try	{
			JSONObject item = super.jsonItems.get(position);
			
			JSONObject security = JSONParser.getJSONObject(item, "security");
			String type2 = JSONParser.getJSONString(security, "type");
			// A channel whose security.type is "login" needs a logged-in user. Otherwise the login
			// dialog opens with this position, and onActivityResult replays the tap on success.
			if(type2.equals("login") && Util.isLogin(m_context) == false)	{
				Intent intent = new Intent(m_context, TransparentLoginDialog.class);
				intent.putExtra("RETURN_CH_POSITION", position);
				startActivityForResult(intent, 505);
			}
			else	{
				ActChannel.ChannelType ch_type = getChannelType(item);
				switch (ch_type)	{
					case GENERAL: {
						try	{
							// A general channel with a non-empty url opens as HTML. If url is
							// absent, getString throws, the catch swallows it, and the channel is
							// probed by actionChannelToGo. For example, {ch_type:"G", url:""}
							// takes the probe path.
							if(!Util.IsEmpty(item.getString("url")).equals(""))	{
								startHtmlChannelsHome(item);
								break;
							}
						}
						catch(Exception e) {}
						actionChannelToGo(item, position);
						break;
					}
					case LIVE_VIDEO: { startLivePlayer(item, "video"); break; }
					case LIVE_AUDIO: { startLivePlayer(item, "audio"); break; }
					case FACEBOOK:
					case TWITTER:
					case RSS: {
						startHtmlChannelsHome(item);
						break;
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}
}
