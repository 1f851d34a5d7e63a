/*
 * Shows server-supplied channel items as a paged icon grid and opens the matching screen when an
 * icon is tapped. init or search_init stores the request URL and parameters, then a worker thread
 * runs getChannelJson. That method fetches one server page, fills listItems and mapItems on the UI
 * thread, and drives the screen through numbered messages to handlerMessage (progress, empty text,
 * page setup). Swiping forward past the loaded items calls more for the next server page, and a
 * first load on a tab not yet refreshed is followed by update, which replaces the list.
 * PageItemClick turns a tapped slot into an item and routes it by channel type; the login and
 * password dialogs replay the tap through onActivityResult.
 */
package com.welvivan.app.navi;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.channel.ActChannelIcon;
import com.welvivan.app.channel.ActChannelSpecificMatrix;
import com.welvivan.app.channel.MatrixPagerAdapter;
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
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.control.PageSlideIndexView;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this activity as the adapter's delegate, so grid taps arrive at PageItemClick
 * with an index counted within the page currently shown.
 */
public abstract class ActMatrixNavigation extends ActTabNavigation implements IListView, MatrixPagerAdapter.MatrixViewDelegate {
	/**
	 * Items in server order. The adapter is handed this same list, so every add and clear is
	 * posted through runOnUiThread rather than done on the loader thread.
	 */
	protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();	// full items
	/**
	 * The same items keyed by getItemGuid. addListItem checks this map and skips an item whose
	 * guid is already present, for example when two server pages overlap.
	 */
	protected HashMap<String, JSONObject> mapItems = new HashMap<String, JSONObject>();	// full items search used map
	
	/* request urls */
	protected String 				url = null;
	/**
	 * Base query for getChannelJson. It is guarded by synchronized(this) because init or
	 * search_init may swap it while a loader thread is copying it.
	 */
	protected Map<String, String> 	params = null;
	/**
	 * The server's totalItem from the last INIT, UPDATE or SEARCH. getTotalPageIndex divides it
	 * into grid pages.
	 */
	private int totalItem = 0;

	private 	MatrixPagerAdapter 		mAdapter;						// page adapter of the matrix
	private 	ViewPager 				mPager;							// page slide
	private 	PageSlideIndexView 		pageSlideIndexView;
	/**
	 * Icons per swipe page, set by setPerPageSlideCount before each init or search load.
	 */
	private 	int 					PAGE_PER_ICON_COUNT = 0;		// full item count of per page 
	/**
	 * Items requested per server page (cpp). It is always a whole multiple of PAGE_PER_ICON_COUNT,
	 * so one server page fills complete grid pages.
	 */
	private 	int 					HTTP_PAGE_PER_COUNT = 0;		// item count (to get server item count)
	/**
	 * Last selected pager page. onPageSelected compares the new page against it to step the
	 * indicator, and PageItemClick uses it to turn a slot into a list index.
	 */
	private 	int 					MatrixPosition = 0;				// matrix position
	
	// if Thumbnail mode -> 3x1 , 3x2, 
	protected SPECIFIC_TYPE specificType;
	
	/**
	 * Server page most recently requested. more() increments it before its thread starts, so the
	 * MORE fetch sends the new number.
	 */
	protected int			httpCurrentPage	= 1;
	/**
	 * Read from totalPage on INIT, UPDATE and SEARCH. more() stops once httpCurrentPage reaches
	 * it.
	 */
	protected int			httpTotalPage	= 1;	
	
	/**
	 * Chosen from the specificType intent extra; any value other than "icon_3x1" becomes icon_3x2.
	 */
	public enum SPECIFIC_TYPE {
		icon_3x1, icon_3x2
    };
    

	/***************************************************************************
	 * Overridden methods of android life cycle
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With forceLogin set and no login, all screen setup is skipped and only the login dialog
		// runs. Its result returns as request 505, where, with no channel position, the app
		// switches back to the tab saved in navigationBackup.
		if (this.getIntent().getBooleanExtra("forceLogin", false) && Util.isLogin(m_context) == false) {
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		}else{

			/**
			 * handler
			 */
			this.handlerMessage = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try
					{
						switch (msg.what) {
						case 0: // progress show / hide
							if (1 == msg.arg1) {
								 Common.showTransparentDialog(m_context, true);
							} else {
								 Common.showTransparentDialog(m_context, false);
							}
							break;
		
						case 1: // page initializing
							initThread();
							break;
		
						case 2: // notify data set changed
							mAdapter.notifyDataSetChanged();
							break;
		
						case 4: // load more
							more();
							break;
		
						case 5: // set the total page index
							// getTotalPageIndex also sets the indicator's page count, so the pager
							// and the dots are resized together before the redraw.
							mAdapter.Initialize(getTotalPageIndex());	
		
							mAdapter.notifyDataSetChanged();
							break;
							
						case 6 : 
							//notify audio
							playAutoLiveRun((HashMap<String, String>) msg.obj);
							break;
							
						case 7 : // show or hide the empty text 
							// arg1 1 swaps the pager and indicator for the empty text in the app's
							// main color; any other value restores them.
							if (1 == msg.arg1) {	
								((TextView)findViewById(R.id.txtEmpty)).setTextColor(Color.parseColor(ActMain.mainColor));
								((TextView)findViewById(R.id.txtEmpty)).setVisibility(View.VISIBLE);
								mPager.setVisibility(View.GONE);
								pageSlideIndexView.setVisibility(View.GONE);
							} else {
								((TextView)findViewById(R.id.txtEmpty)).setVisibility(View.GONE);
								mPager.setVisibility(View.VISIBLE);
								pageSlideIndexView.setVisibility(View.VISIBLE);
							}
							break;							
						}
					 
					}catch(Exception ex){
						// A failure while handling one message is printed and dropped, so later
						// messages are still handled.
						ex.printStackTrace();
					}
				}
			};
	
			/**
			 * layout inflate
			 */
			LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The pager layout goes inside layoutContent, the content area provided by the parent
			// navigation class.
			li.inflate(R.layout.layout_pager, this.layoutContent);
			
			mPager = (ViewPager) findViewById(R.id.pager);
			pageSlideIndexView = (PageSlideIndexView) findViewById(R.id.pageSlideIndexView);
			
			String Type = this.getIntent().getStringExtra("specificType");
			
			// Only a specificType extra gets the typed adapter and computed padding; without it
			// the adapter uses its default grid and no padding is set.
			if (Type != null)
			{	
				float bottom=0;
				float left=35;
				float right=35;
				
				// 3x1 3x2 
				if ( Type.equals("icon_3x1")
				   ) {
					specificType = SPECIFIC_TYPE.icon_3x1;
				} else {
					specificType = SPECIFIC_TYPE.icon_3x2;
				}
				
				// 해상도 처리
	            if (m_context.getResources().getDisplayMetrics().density > 1.0f)
	            {
	            	float tempBottom, tempLeft;
	            	
	            	tempBottom = 65;
	            	tempLeft   = 35;
	            	
	            	float v_ratio = getRatio();
	            	
	            	tempLeft 	= tempLeft   * v_ratio;
	            	tempBottom 	= tempBottom * v_ratio;
	            	
	            	
	            	left  =  (tempLeft   - (getExtendedWidth()  / 2) ) > 0 ? tempLeft   - (getExtendedWidth()  / 2) : 0;
	            	right =  (tempLeft   - (getExtendedWidth()  / 2) ) > 0 ? tempLeft   - (getExtendedWidth()  / 2) : 0;
	            	
	            	bottom = (tempBottom - (getExtendedHeight() / 2) ) > 0 ? tempBottom - (getExtendedHeight() / 2) - Config.tabbar_height : 0;
	            	
	            }
	            
				layoutContent.setPadding(0, 0, 0, (int) bottom);
				mPager.setPadding((int) left, 0, (int) right, 0);
				mAdapter = new MatrixPagerAdapter(m_context, listItems, specificType);
			}
			else
			{	
				mAdapter = new MatrixPagerAdapter(m_context, listItems);
			}
			
			// The delegate is registered before the adapter is attached, so the first grid shown
			// can already report taps.
			mAdapter.addPageSlideViewDelegate(this);
			
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				// 페이지 전환 체크 + 아래 indecator 세팅 handle
				@Override
				public void onPageSelected(int position) {
					// The indicator moves one step per page change, however far the pager jumped.
					// Only forward moves can call more(), and only when checkMorePage says the new
					// page reaches past the loaded items.
					if (MatrixPosition < position)
					{
						pageSlideIndexView.showNext();

						if (checkMorePage(position))
							more();	
					}
					else if (MatrixPosition > position)
					{
						pageSlideIndexView.showPrevious();
					}
					
					// 위치 변경 저장
					MatrixPosition = position;
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			mPager.setAdapter(mAdapter);	
		}
	}

	
	// 505 - transparent login call
	// 508 - transparent password call
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{			
		// Only resultCode 602 is acted on here; any other result just reaches the parent handler.
		switch (requestCode) {
			case 508: 
			{
				if (resultCode == 602)
				{
					if (data != null && data.getIntExtra("returnData", -1) != -1)
					{	
						// The returned position is relative to a page, so the tap is replayed
						// against whichever page MatrixPosition shows now.
						int position = data.getIntExtra("returnData", -1);
						if (position != -1)
							PageItemClick(position);	
					}
				}
				break;
			}
			case 505: 
			{
				if (resultCode == 602)
				{
					if (data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1)
					{
						// This position was stored by PageItemClick when it opened the login
						// dialog; the forceLogin path in onCreate sends none.
						int position = data.getIntExtra("RETURN_CH_POSITION", -1);
						if (position != -1)
							PageItemClick(position);
					}
					else
					{		
						// no channel position returned
						ActMain.setCurrentTab(m_context, this.navigationBackup.tabIndex);									
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * How far a 320-wide base layout scaled by getRatio overshoots the screen width, or 0 if it
	 * fits. Example: 320x2.667=853.3 on a 720-wide screen gives 133.3.
	 */
	private float getExtendedWidth() {
		
		float v_width = 320 * getRatio();
		v_width = ((v_width > (float)Config.screen_width) ? v_width - Config.screen_width : (float)0);
			
		return v_width;	
	}
	
	/**
	 * The same overshoot for height against a 480-high base. Example: 480x2.667=1280 on a
	 * 1280-high screen is not larger, so the result is 0.
	 */
	private float getExtendedHeight() {
		
		float v_height = 480 * getRatio();		
		v_height = ((v_height > (float)Config.screen_height) ? v_height - Config.screen_height : (float)0);
	
		return v_height;	
	}
	
	/**
	 * Scale factor from a 320x480 base: the larger of height/480 and width/320, never below 1.5.
	 * Example: 720x1280 gives max(2.667, 2.25)=2.667, while 320x480 gives 1.0 for both and is
	 * raised to 1.5.
	 */
	private float getRatio() {
		float res_h = ((float)Config.screen_height / 480.0f);
		float res_w = ((float)Config.screen_width / 320.0f);
		
		float result = ((res_h > res_w) ? ((res_h > 1.5) ? res_h : 1.5f ) : ((res_w > 1.5) ? res_w : 1.5f) ); 
		
		return result;
	}
	
	/**
	 * Key for mapItems. If it throws, addListItem skips that item; replaceListItem has already put
	 * the item in the list, so it is left out of the map only.
	 */
	protected abstract String getItemGuid(JSONObject jsonItem) throws JSONException;
	
	/**
	 * Unknown ch_type strings fall back to GENERAL, but a missing ch_type leaves the result null.
	 */
	private ActChannel.ChannelType getChannelType(JSONObject jsonItem) {
		ActChannel.ChannelType result = null;
		
		try{
			String strChType = jsonItem.getString("ch_type");
   
			result = 
			strChType.equals("G") ? ActChannel.ChannelType.GENERAL :
			strChType.equals("live_video") ? ActChannel.ChannelType.LIVE_VIDEO :
			strChType.equals("live_audio") ? ActChannel.ChannelType.LIVE_AUDIO :
			strChType.equals("FB") ? ActChannel.ChannelType.FACEBOOK :	// facebook 임시처리
			strChType.equals("TT") ? ActChannel.ChannelType.TWITTER :		// twitter 임시처리
			strChType.equals("RS") ? ActChannel.ChannelType.RSS :			// rss reader
			ActChannel.ChannelType.GENERAL;
		}
		catch(Exception exception) {}
			
		return result;
	}
	
	/**
	 * Probes the channel on a worker thread to decide between opening its single content directly
	 * and opening the channel home. A password demand stops here and opens the password dialog
	 * instead.
	 */
	private void actionChannelToGo(final JSONObject chJson, final int position) {
		Thread thd  = new Thread(new Runnable() {
			@Override
			public void run() {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0)); // progress show
								
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					
					params.put("st_guid", Config.station.getString("st_guid"));
					params.put("ch_type", "G");
					params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					params.put("page", "1");
					// Two items per page are enough to tell a one-item channel from a larger one,
					// which is all the check below needs.
					params.put("cpp", Integer.toString(2));
					params.put("device", "android");
					params.put("app_type", Config.getAppTypeName());
					params.put("ver", "11");
					
					params.put("in_design", "true");
				
				} catch (Exception e) {}
				
				// The cookie saved for URL.GROUP_LOGIN_FOR_APP is parsed for URL.DOMAIN and sent
				// with the probe.
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				
				// get an item to server
				String channelResult = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);
				JSONObject result = JSONParser.getJSONObject(channelResult);
				
				String resultCode = HttpRequest.getWelvivanAPI2ResultCode(result);	
				
				// password required
				if(resultCode.equals("355"))
				{
					// The password dialog carries the page-relative tap position. onActivityResult
					// case 508 hands it back to PageItemClick, which repeats the probe.
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // progress hidden
					
					Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
					intent.putExtra("ch_guid",  JSONParser.getJSONString(chJson, "ch_guid"));
					intent.putExtra("returnData", position);
					
					// 508 : transparent password result call
					ActMatrixNavigation.this.startActivityForResult(intent, 508);
					
					
					return;
				}
				
				JSONArray jsonItems = JSONParser.getJSONArray(result, "items");

				// if jsonItems.length() == 1 then contents적용
				if (jsonItems != null && jsonItems.length() > 0 && jsonItems.length() == 1 && !(JSONParser.getJSONString(chJson, "post").equals("true")))
				{ 
					// jsonItems는 array 이지만, 하나만 존재한다.
					JSONObject jsonItem = JSONParser.getJSONObject(jsonItems, 0);	                		
            		
            		// A single text item in html or html-map opens ActDetailText here; any other
            		// single item is routed by onContentsClickAction.
            		if( JSONParser.getJSONString(jsonItem,	"ct_type").equals("text") &&
            			(JSONParser.getJSONString(jsonItem,	"desc_mime").equals("html") ||
             			 JSONParser.getJSONString(jsonItem,	"desc_mime").equals("html-map"))
             		  )
            		{
            			// TEXT 리스트 선택시
            			Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
                		
                		intent.putExtra("item", jsonItem.toString());
                		intent.putExtra("parent_name", navigationBackup.title);
                		intent.putExtra("tab_name", navigationBackup.strTabName);
                		intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
                		ActMatrixNavigation.this.startActivityForResult(intent, 0);
                		ActMatrixNavigation.this.overridePendingTransition(0, 0);
            		}
            		else
            			onContentsClickAction(jsonItem);	
  
            		// The content count is sent for the single item whichever screen it opened in.
            		WelvivanAPI2.getInstance(m_context).setContentCount(jsonItem);
            		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // progress hidden
				}
				else
				{
					// jsonItems_length == 0 or > 1 then 
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // progress hidden
					startChannelsHome(chJson);	
				}
				
			}
		});
		 
		thd.start();	
	}
	
	/**
	 * Picks the detail screen from ct_type. For video and audio, the live flag of the first data
	 * entry chooses between a live player, which gets only ct_guid and the HOME sender, and the
	 * regular detail screen. Every non-live screen gets the whole item JSON. A live player is not
	 * started while Common.NETWORK_NOT_CONNECTED is set; a network alert shows instead.
	 */
	private void onContentsClickAction(JSONObject jsonItem) {
		try {
			
			Intent intent = null;
			boolean isLive = false;
			
			Common.CT_TYPE ct_type = Common.S2CT(jsonItem.getString("ct_type"));
			
			if (Common.CT_TYPE.CT_VIDEO == ct_type || 
				Common.CT_TYPE.CT_AUDIO == ct_type)
			{
				// live 스트리밍이면..
				isLive = jsonItem.getJSONArray("data").getJSONObject(0).getString("live").equals("true");
				
				if (isLive)
				{
					if (Common.CT_TYPE.CT_VIDEO == ct_type)
						intent = new Intent(this, ActLiveVideoPlayer.class);
					else
						intent = new Intent(this, ActLiveAudioPlayer.class);
					
					intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
					intent.putExtra("ct_guid", jsonItem.getString("ct_guid"));
					
				} // audio video
				else if (Common.CT_TYPE.CT_VIDEO == ct_type)
					intent = new Intent(this, ActDetailVideo.class);
				else
					intent = new Intent(this, ActDetailAudio.class);
			}   
			// ct_type이 video, audio가 아닐 경우에 
			// picture(이미지 보기), text(html), pdf, album 일때
				
			else if (Common.CT_TYPE.CT_PICTURE == ct_type)
				intent  = new Intent(this, ActDetailPicture.class);
			else if (Common.CT_TYPE.CT_TEXT == ct_type)
				intent  = new Intent(this, ActDetailText.class);
			else if (Common.CT_TYPE.CT_PDF == ct_type)
				intent  = new Intent(this, ActDetailPDF.class);
			else if (Common.CT_TYPE.CT_Album == ct_type)
				intent  = new Intent(this, ActDetailAlbum.class);
			
			if (!isLive)
			{
				intent.putExtra("item", jsonItem.toString());
			}
			else
			{
				if (Common.NETWORK_NOT_CONNECTED) {
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}
			}
			
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			this.startActivityForResult(intent, 0);
			this.overridePendingTransition(0, 0);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			return;
		}
	}
	
	/**
	 * ch_style "2" opens ActDownloadHome, adding CH_DOWN_ON when security.down is "true" in any
	 * letter case. Every other style opens ActHome.
	 */
	private void startChannelsHome(JSONObject jsonItem) {
		try{
		
			Intent intent = null;
			
			// activity transfer from channel to flat load page
			if ( JSONParser.getJSONString(jsonItem, "ch_style").equals("2") )
			{
				intent = new Intent(this, ActDownloadHome.class);
				String chDown = JSONParser.getJSONString(JSONParser.getJSONObject(jsonItem, "security"), "down").toLowerCase(Locale.ENGLISH);
				if(chDown.equals("true"))
				{
					intent.putExtra("CH_DOWN_ON", true);
				}
			}
			else
			{
				intent = new Intent(this, ActHome.class);
			}
			
			intent.putExtra("title",		this.navigationBackup.title);					
			intent.putExtra("parent_name", 	this.navigationBackup.title);
			intent.putExtra("tab_name", 	this.navigationBackup.strTabName);
			intent.putExtra("categoryIdx", 	this.navigationBackup.categoryIdx);
				
			// A missing required field here, such as ch_thumbnail or st_name, throws, and the
			// outer catch drops the tap without opening anything.
			intent.putExtra("st_guid",		Config.station.getString("st_guid"));
			intent.putExtra("ch_type",		"G");
			intent.putExtra("ch_guid",		jsonItem.getString("ch_guid"));
			intent.putExtra("home_type",	"homeOfChannel");
			
			intent.putExtra("ch_thumbnail",	jsonItem.getString("ch_thumbnail"));	
			intent.putExtra("ch_name",		jsonItem.getString("ch_name"));	
			intent.putExtra("st_name",		jsonItem.getString("st_name"));
			
			String strPost = null;  
			// post is optional: possible_upload is added only when the item has it.
			try
			{
				strPost = jsonItem.getString("post");
			} catch (Exception exception) {}			

			if (strPost != null) {
				intent.putExtra("possible_upload", strPost);
			}
		    
			this.startActivityForResult(intent, 0);
			this.overridePendingTransition(0, 0);
			
		}catch(Exception ex){}
	}
	
	private void startHtmlChannelsHome(JSONObject jsonItem) {
		try{
			// Only the item's url and ch_name are read; if either is missing, the exception is
			// printed and nothing opens.
			Intent intent = new Intent(this, ActHtml.class);
		
			intent.putExtra("linkUrl", jsonItem.getString("url"));
			intent.putExtra("title", jsonItem.getString("ch_name"));				
			intent.putExtra("parent_name", this.navigationBackup.title);
			intent.putExtra("tab_name", this.navigationBackup.strTabName);
			intent.putExtra("categoryIdx", this.navigationBackup.categoryIdx);
		    
			this.startActivityForResult(intent, 0);
			this.overridePendingTransition(0, 0);
		}catch(Exception exception) {
			exception.printStackTrace();
		}
	}
	
	private void startLivePlayer(JSONObject jsonItem, String strLiveChannelType) 
	{
		try{
			Activity activity = null;

			// "video" selects the video player and any other type the audio player. The instance
			// serves only to get its class for the intent.
			switch (Common.S2CT(strLiveChannelType)) {
			case CT_VIDEO:
				activity = new ActLiveVideoPlayer();
				break;				
			case CT_AUDIO:
				activity = new ActLiveAudioPlayer();
				break;
			default:
				activity = new ActLiveAudioPlayer();
				break;
			}
		
			Intent intent = new Intent(this, activity.getClass());

			intent.putExtra("tab_name", this.navigationBackup.strTabName);					
			intent.putExtra("categoryIdx", this.navigationBackup.categoryIdx);
		    
			intent.putExtra("parent_name", 	this.navigationBackup.title);
			intent.putExtra("ch_guid", 		jsonItem.getString("ch_guid"));
			// Live channels opened from the grid send the CHANNEL sender value, unlike the HOME
			// value used for live content in onContentsClickAction.
			intent.putExtra("SENDER",		ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
			
			this.startActivityForResult(intent, 0);
			this.overridePendingTransition(0, 0);
		}catch(Exception exception) {
			exception.printStackTrace();
		}

	
	}

	public ArrayList<Integer> getTotalPageIndex() {
		// Returns [page count, items per page]. Example: 37 items at 16 per page gives
		// ceil(2.3125)=3, so [3, 16], and the indicator is set to 3.
		int total_page = (int) Math.ceil((float) totalItem / (float) PAGE_PER_ICON_COUNT);
		this.pageSlideIndexView.setCount(total_page);
		ArrayList<Integer> page = new ArrayList<Integer>();
		// total page index
		page.add(total_page);
		// item per page
		page.add(PAGE_PER_ICON_COUNT);
		return page;
	}
	
	/**
	 * Works like init, but puts mode=search into the caller's map, skips the banner check, and
	 * loads as SEARCH, which appends and rebuilds the pages like INIT.
	 */
	public void search_init(String url, Map<String, String> params) {
		this.url = url;

		// Swapping params under the lock keeps a running loader from copying a half-replaced map.
		synchronized (this) {
			if (this.params != null) {
				this.params.clear();
				this.params = null;
			}
			
			this.params = params;
			this.params.put("mode", "search");
		}
		
		// Runs on the calling thread before the loader starts, so cpp and the page math already
		// use the new counts.
		setPerPageSlideCount();
		Thread thd  = new Thread(new Runnable() {
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0)); // progress show
				}
				getChannelJson(ActListNavigation.LIST_TYPE.SEARCH);
			}
		});
		
		thd.start();
	}
	
	/**
	 * Returns true on both paths.
	 */
	public boolean init(String url, Map<String, String> params) {

    	this.url = url;
    	
    	synchronized (this) {
    		if (this.params != null)
    		{
    			this.params.clear();
    			this.params = null;
    		}
    		
    		this.params = params;
    	}
    	
    	//배너가 있습니까?
        if (initBanner(this.params)) return true;
        
		// Reached only when initBanner returned false. Otherwise the load is not started here;
		// handler case 1 runs initThread when that message arrives.
		initThread();
		
		return true;
    }
    
	private void initThread() {
		
		// The per-page counts must be set before getChannelJson reads HTTP_PAGE_PER_COUNT for cpp.
		setPerPageSlideCount();
		Thread thd  = new Thread(new Runnable() {
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0)); // progress show
				}
				
				getChannelJson(ActListNavigation.LIST_TYPE.INIT);
			}
		});  
		
		thd.start();
	 }

	/*****************************************************************
	 * http request to API2 to get list items (include refresh, more, init)
	 * 
	 * @param type listItem's type (INIT, MORE, UPDATE, SEARCH)
	 */
	
	private void getChannelJson(ActListNavigation.LIST_TYPE type) {
		// Runs on a worker thread. The four list types differ in the request only by the two
		// boolean flags passed to HttpRequest.getString. UPDATE replaces the list, INIT and SEARCH
		// append and rebuild the pages, and MORE appends and redraws.
		try {
			String resultString = null;
			Map<String, String> params;
			synchronized (this) {
				// A copy is taken so the extra keys below never touch the shared map, and the lock
				// is released before the slow request.
				params = new HashMap<String, String>(this.params);
			}

			
			params.put("page", Integer.toString(httpCurrentPage));

			params.put("cpp", Integer.toString(HTTP_PAGE_PER_COUNT));
			params.put("device", "android");
			params.put("app_type", Config.getAppTypeName());

			switch (type) {
				case INIT:			
					resultString = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, true, true);
					break;
					
				case MORE:
				case SEARCH:		
					resultString = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, false, false);
					break;
					
				case UPDATE:		
					resultString = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, false, true);
					break;
			}
			
			JSONObject results;
			
			try {
				// An unparseable or null response shows the empty text. An INIT with the network
				// up retries once through update(); if that UPDATE also fails, it only hides the
				// progress.
				results = new JSONObject(resultString);
			} 
			catch (Exception e) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));
				
				// no data and retry to connect server
				if (type.equals(ActListNavigation.LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {
					update();
				} 
				else {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // //progress hidden
				}
				
				return;
			}
			
			/* if fail to init? */
			if (type == ActListNavigation.LIST_TYPE.INIT ||
				type == ActListNavigation.LIST_TYPE.UPDATE ||
				type == ActListNavigation.LIST_TYPE.SEARCH)
			{
				try {
					// Missing or non-numeric totals are treated as no data: the list is cleared,
					// the empty text shown, and the same INIT retry rule applies.
					httpTotalPage	= Integer.parseInt(results.getString("totalPage"));
					totalItem		= Integer.parseInt(results.getString("totalItem"));

					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 0, 0)); //list show
				} catch (Exception e) { // temporary data
					
					clearList();
					
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));	//list hidden
					
					// no data and retry to connect server
					if (type.equals(ActListNavigation.LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {
						update();
					}
					else {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // progress hidden
					}
					
					return;
				}
			}	
		
			JSONArray jsonItem = (JSONArray) results.get("items");
			
			if (type == ActListNavigation.LIST_TYPE.UPDATE)
			{
				// The list changes are posted to the UI thread before message 5, and both go
				// through the main thread's queue, so the pages are rebuilt from the new items.
				replaceListItem(jsonItem);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 5));	// initialize page
				// Marks the tab as refreshed, so later INIT loads on it skip the follow-up update;
				// the first mark for tab 0 also starts the live auto-run.
				setTabRefresh(this.navigationBackup.tabIndex);
			} 
			else
			{
				for (int i = 0; i < jsonItem.length(); i++) 
				{
					addListItem((JSONObject) jsonItem.get(i));
				}
				
				if (type == ActListNavigation.LIST_TYPE.INIT || type == ActListNavigation.LIST_TYPE.SEARCH )
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 5)); // initialize page
					
					// tab check & not tab refresh
					if (type == ActListNavigation.LIST_TYPE.INIT && !getTabRefresh(this.navigationBackup.tabIndex) && !Common.NETWORK_NOT_CONNECTED) {
						update();
						return;
					}
				} 
				else if (type == ActListNavigation.LIST_TYPE.MORE)
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
			}
			
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // //progress hidden
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0)); // //progress hidden
		}
	}

	
	// whether the given page needs items beyond those already loaded from the server
	private boolean checkMorePage(int position) {
		// Example with 16 icons and 48 per server page after page 1: selecting page 2 needs 48
		// items, which are loaded, so no fetch; page 3 needs 64 and triggers more().
		return (position + 1) * PAGE_PER_ICON_COUNT > httpCurrentPage * HTTP_PAGE_PER_COUNT;
	}

	/*****************************************************************
	 * Loads the next server page, if there is one
	 * 
	 */
	public boolean more() {

		// Returns false at the last server page. The counter is advanced here, on the calling
		// thread, before the fetch starts.
		if (httpCurrentPage >= httpTotalPage) return false;
		httpCurrentPage++;

		Thread thd = new Thread(new Runnable() {
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));	// progress show
				}
				getChannelJson(ActListNavigation.LIST_TYPE.MORE);
			}
		});

		thd.start();

		return true;
	}
	
	/**************************************************************************
	 * Reloads the list from the server
	 * 
	 */
	public void update() {
		// update() leaves httpCurrentPage as it is, so the reload requests the page currently
		// reached.
		Thread thd = new Thread(new Runnable() {
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0)); // progress show
				}
				getChannelJson(ActListNavigation.LIST_TYPE.UPDATE);
			}
		});			
		thd.start();
	}	

	public void setTabRefresh(int whichTab) {
		// Tab indexes 0-3 map to the ActMain flags and other indexes are ignored. Only tab 0
		// starts the auto-run, and only the first time its flag is set.
		switch (whichTab) {
		case 0:
			if (!ActMain.tab1_refresh)
				this.startAutoRun();
			ActMain.tab1_refresh = true;
			break;
		case 1:
			ActMain.tab2_refresh = true;
			break;
		case 2:
			ActMain.tab3_refresh = true;
			break;
		case 3:
			ActMain.tab4_refresh = true;
			break;
		}
	}

	public boolean getTabRefresh(int whichTab) {
		switch (whichTab) {
		case 0:
			return ActMain.tab1_refresh ? true : false;
		case 1:
			return ActMain.tab2_refresh ? true : false;
		case 2:
			return ActMain.tab3_refresh ? true : false;
		case 3:
			return ActMain.tab4_refresh ? true : false;
		}
		// Any index outside 0-3 reads as not refreshed.
		return false;
	}

	/*****************************************************************
	 * new method for autolive run
	 * 
	 */
	public void startAutoRun() {
		Thread thd = new Thread(AutoRunLive);

		thd.start();
	}

	/**
	 * Requests one auto_run item from URL.LIVE and, when it is audio, posts its stream details as
	 * message 6 so playback starts on the UI thread. An empty items array or any other failure is
	 * only logged.
	 */
	private Runnable AutoRunLive = new Runnable() {
		public void run() {
			try {
				String st_guid = Config.station.getString("st_guid");				 
				 
				HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("st_guid",	st_guid );
				params.put("mode",		"auto_run");
				params.put("page",		"1");				//page 1부터 시작.
				params.put("cpp",		"1");
				params.put("device",	"android");
				params.put("app_type",	Config.getAppTypeName());
				params.put("ver",		"1");
				 
				final String url = URL.LIVE;
		    	
		    	String responseBody = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, false, false);
				
				JSONObject jsonObject;
				jsonObject = new JSONObject(responseBody);
				
				JSONArray jsonArray = (JSONArray) jsonObject.get("items");
				JSONObject jsonItem = (JSONObject) jsonArray.get(0);
				
				// If Audio, then play live audio
				if (jsonItem.getString("ct_type").equals("audio")) {
					HashMap<String, String> IntentDateInfo = new HashMap<String, String>();
					IntentDateInfo.put("url", jsonItem.getString("ct_url"));
					IntentDateInfo.put("thumbnail", jsonItem.getString("ch_thumbnail"));
					IntentDateInfo.put("ct_name",	jsonItem.getString("ct_name"));
					IntentDateInfo.put("ch_guid",		jsonItem.getString("ch_guid"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 6, IntentDateInfo));
				}
			} catch(Exception e) {
				Log.d(getPackageName(), "AutoRunLive faild");
			}
		}
	};

	private void playAutoLiveRun(HashMap<String, String> IntentDateInfo) {
		// The shared ServerAudioInfo is reset before the new stream is stored, and then plays its
		// own stored content URL.
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(IntentDateInfo.get("url"), IntentDateInfo.get("thumbnail"), IntentDateInfo.get("ct_name"),
				IntentDateInfo.get("ch_guid"), true);
		ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());	
	}

	// per page slide count implement
	public void setPerPageSlideCount() {	
		
		// The exact class is compared, so a subclass of ActChannelSpecificMatrix takes the banner
		// branch. Here 3x1 gives 3 per page and 18 per request, and 3x2 gives 6 and 36.
		if (getClass().equals(ActChannelSpecificMatrix.class)) {
			try {
				switch (specificType) {
				
				case icon_3x1:
					PAGE_PER_ICON_COUNT = 3;
					break;
				case icon_3x2:
					PAGE_PER_ICON_COUNT = 6;
					break;
				}	
	
				HTTP_PAGE_PER_COUNT = (PAGE_PER_ICON_COUNT * 6);
			} catch (Exception e) {			}
		} else {
			// No banner gives 16 icons (48 per request), the standard banner height gives 12 (36),
			// and any other height gives 8 (24).
			if (BannerHeight == 0) {
				PAGE_PER_ICON_COUNT = 16;
			} else if (BannerHeight == Config.banner_height) {
				PAGE_PER_ICON_COUNT = 12;
			} else {
				PAGE_PER_ICON_COUNT = 8;
			}		
			
			HTTP_PAGE_PER_COUNT = (PAGE_PER_ICON_COUNT * 3);
		}
	}
	
	// clear full items List
	private void clearList() {
		runOnUiThread(new Runnable() {
			public void run() {
				mapItems.clear();
				listItems.clear();
			}
		});
	}

	// use update
	private void replaceListItem(final JSONArray jsonArray) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Already on the UI thread, so this nested runOnUiThread clears at once, before
				// the new items are added.
				clearList();
		
				for(int i = 0; i < jsonArray.length(); i++) {
					try {
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)), jsonArray.getJSONObject(i));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// add listItem - use get initial list and more
	private void addListItem(final JSONObject jsonItem) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// A guid already present means the item is dropped, so the first copy loaded
					// keeps its place in the list.
					if (mapItems.get(getItemGuid(jsonItem)) == null) {
						listItems.add(jsonItem);
						mapItems.put(getItemGuid(jsonItem), jsonItem);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View pView) {
		try {
			// The right search button goes to onSearchRequested; every other view is handled by
			// the parent class.
			if (btnSearchRight == pView) {
				this.onSearchRequested();
			}
			else {
				super.onClick(pView);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * matrix item click
	 * 
	 */
	@Override
	public void PageItemClick(int pPostion) {
		
		int PagerPosition      = MatrixPosition;
		int PerPageItemCount   = PAGE_PER_ICON_COUNT;

		try{
			
			// Example: page 2 with 16 per page and slot 5 gives list index 37.
			int position = (int)(PagerPosition * PerPageItemCount + pPostion);
			JSONObject jsonItem = listItems.get(position);
			
			// A login-only channel opens the login dialog with the page-relative slot, and
			// onActivityResult case 505 replays the tap after login.
			if(JSONParser.getJSONString(JSONParser.getJSONObject(jsonItem, "security"), "type").equals("login") &&
			   !Util.isLogin(m_context)) {
				Intent intent = new Intent(m_context, TransparentLoginDialog.class);
				intent.putExtra("RETURN_CH_POSITION", pPostion);
				this.startActivityForResult(intent, 505);
				return;
			}
			
			ActChannel.ChannelType channelType = getChannelType(jsonItem);
			
   		
	   		switch (channelType) {
	   		case GENERAL:
	   			// 채널 이동 순서
	   			// 현재는 Html(Facebook, Twitter, RSS) -> LinkURL, list(Text, Etc...)
					try {
						// A GENERAL item with a url that Util.IsEmpty does not reduce to "" opens
						// as an HTML page. A missing url throws here and falls through to
						// actionChannelToGo.
						if (Util.IsEmpty(jsonItem.getString("url")).equals("") == false) {
							startHtmlChannelsHome(jsonItem);
							break;
						}
					} catch (Exception exception) {	}
					
					actionChannelToGo(jsonItem, pPostion);			
					
					break;
					
	   		// LIVE 처리
	   		case LIVE_VIDEO:
	   			startLivePlayer(jsonItem, "video");
	   			break;
				
	   		case LIVE_AUDIO:
	   			startLivePlayer(jsonItem, "audio");
	   			break;
	   			
	   		// Facebook, twitter, html처리 startHtmlChannelsHome
	   		case FACEBOOK:
	   			startHtmlChannelsHome(jsonItem);
	   			break;
	   			
	   		case TWITTER:
	   			startHtmlChannelsHome(jsonItem);
	   			break;
				
	   		case RSS:
	   			startHtmlChannelsHome(jsonItem);
	   			break;
	   		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Searching is allowed only while the search button is visible, which also covers the
		// hardware search key.
		if(btnSearchRight.getVisibility() == View.VISIBLE)
			return super.onSearchRequested();
		else
			return false;
	}
	
    @Override
    public void onNewIntent(Intent intent) {
    	if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String strKeyword = intent.getStringExtra(SearchManager.QUERY);
			String keyword = null;
			
			try {
				// The encoded keyword goes in the request extra and the raw text becomes the
				// title. If encoding fails, keyword stays null.
				keyword = URLEncoder.encode(strKeyword, "UTF-8");
			} 
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
    		Intent actChannelIntent = new Intent(this, ActChannelIcon.class);
			
			actChannelIntent.putExtra("channelType", "specific_category");
			
			actChannelIntent.putExtra("parent_name", this.navigationBackup.title);
			actChannelIntent.putExtra("title", strKeyword);
		
			actChannelIntent.putExtra("tab_name", this.navigationBackup.strTabName);
			actChannelIntent.putExtra("categoryIdx", this.navigationBackup.categoryIdx);
			
			actChannelIntent.putExtra("keyword", keyword);
			actChannelIntent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
			
			startActivityForResult(actChannelIntent, 0);
		}
    }
}
