/*
 * Abstract tile screen that loads one page of channels on a background thread and draws them as
 * fixed tiles, passing tile taps to subclasses. init stores the parameters, then waits until
 * layoutContent has a non-zero height, records its size and starts an INIT load. getChannelJson
 * fetches and parses the JSON, fills listItems and jsonItems through runOnUiThread, and posts
 * codes to handlerMessage. On the UI thread the handler shows or hides the wait dialog, draws the
 * tiles, shows the empty label or plays a live audio item. Per-tab refresh flags in ActMain decide
 * whether an INIT load goes on to an UPDATE, and the first refresh of tab 0 also starts the
 * auto-run live request.
 */
package com.welvivan.app.navi;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTChannelInfoManagerOfPager;
import com.welvivan.lib.templete.view.LTFixedViewRenderingImpl;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstact class of Tile format Activity.
 */
public abstract class ActTileNavigation extends ActTabNavigation implements IListView {
	protected String								url;
	/**
	 * Request parameters from init or search_init; getChannelJson writes paging and device keys
	 * into this same map, so it must be set and mutable before any load runs.
	 */
	protected Map<String, String>					params;
	/**
	 * Handed to the tile holder as the fixed layout id; read only when INIT_LIST_FINISH is
	 * handled.
	 */
	protected String								tileStyle;
	
	/**
	 * Sent as "cpp" together with page "1"; no later page is ever asked for, and more() returns
	 * false.
	 */
	protected final int HTTP_PER_COUNT = 8;
	/**
	 * Comes from the "needBoundary" intent extra (default false) and is passed unchanged to the
	 * tile renderer.
	 */
	private boolean mNeedBoundary;

	/**
	 * Captured by init's layout listener before the first load; they stay 0 until layoutContent
	 * has a non-zero height.
	 */
	private int layoutTileWidth = 0;
	private int layoutTileHeight = 0;
	
	/**
	 * The tile models and their source JSON, added item by item in the same order and changed only
	 * on the UI thread.
	 */
	protected ArrayList<LTChannelInfo> listItems = new ArrayList<LTChannelInfo>();
	protected ArrayList<JSONObject> jsonItems = new ArrayList<JSONObject>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When "forceLogin" is set and the user is not logged in, the login dialog starts with
		// request code 505 and onCreate returns before mNeedBoundary and handlerMessage are set.
		if (this.getIntent().getBooleanExtra("forceLogin", false)) {
			if (!Util.isLogin(m_context)) {
				Intent intent = new Intent(m_context, TransparentLoginDialog.class);
				startActivityForResult(intent, 505);
				return;
			}
		}
		mNeedBoundary = this.getIntent().getBooleanExtra("needBoundary", false);
		// Created in onCreate, so it runs on the main thread; messages from the loader threads are
		// handled there, where views may be touched.
		handlerMessage = new Handler() {
   		    @Override  
   		    public void handleMessage(Message msg) {
   		    	try {
   		    		switch (msg.what) {
		    			case IListView.WAIT:
		    				// Loaders send arg1 = 1 before a request and 0 when they finish; any
		    				// value other than 1 hides the dialog.
		    				if (1 == msg.arg1) {
		    					Common.showTransparentDialog(m_context, true);
		    				} else {
		    					Common.showTransparentDialog(m_context, false);
		    				}
		    				break;
		    				
   	    				case IListView.INIT_LIST_FINISH:
   	    					
   	 	    				// The item runnables are posted to the main looper by the same
   	 	    				// background thread before this message, so listItems is already
   	 	    				// filled when the tiles are built.
   	 	    				LTChannelInfoManagerOfPager.LTChannelInfoHolder holder = new LTChannelInfoManagerOfPager.LTChannelInfoHolder();
   	 	    				holder.setChannelList(listItems);
							holder.setFixedLayoutResourceId(tileStyle);

							// Drops the old tiles and any empty label before adding the new tile
							// view.
							layoutContent.removeAllViews();
							layoutContent.addView(new LTFixedViewRenderingImpl(
									getApplicationContext(), layoutTileWidth,
									layoutTileHeight, holder,
									new LTFixedViewRenderingImpl.FixedViewCallBack() {
										@Override
										public void onClickView(View v,
												int position) {
											onFixedItemClick(v, position);
										}
									}, mNeedBoundary));
   	    					
   	    					break;
						case IListView.AUTO_LIVE_RUN:
							playAutoLiveRun((HashMap<String,String>) msg.obj);
							break;
							
   	    				// Adds a centred white bold label over whatever is already shown; the next
   	    				// INIT_LIST_FINISH removes it.
   	    				case IListView.EMPTY:
   	    					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
   	    					lp.gravity = Gravity.CENTER;
   	    					TextView text = new TextView(m_context);
   	    					text.setText(Util.getText(m_context, R.string.list_view_empty));
   	    					text.setTypeface(Typeface.DEFAULT_BOLD);
   	    					text.setTextColor(Color.WHITE);
   	    					text.setLayoutParams(lp);
   	    					layoutContent.addView(text);
   	    					break;
   		    		}
   	    		} catch (Exception e) {
   	    			e.printStackTrace();
   	    		}
    		}
    	};
    }
	
	/**
	 * Runs on a loader thread and blocks on HTTP. The list type only picks the two boolean flags
	 * passed to HttpRequest.getString: INIT true/true, UPDATE false/true, all others false/false.
	 */
	private void getChannelJson(LIST_TYPE listType) {
		try {
			//set Params
	   		params.put("page", "1");
	   		params.put("cpp", Integer.toString(HTTP_PER_COUNT));
	   		params.put("device", "android");
	   		params.put("app_type", Config.getAppTypeName());
			
	   		//getStringResponse 
	   		String http;
	   		switch (listType) {
		   		case INIT:
		   			http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, true, true);
		   			break;
		   		case UPDATE:
		   			http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, true);
		   			break;
		   		case SEARCH:
		   			http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, false);
		   			break;
		   		default:
		   			http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, false);
			}
	   		
			//json을 parse
			JSONObject json;
			// A body that is not a JSON object shows the empty label. An INIT load then retries as
			// UPDATE unless the network is flagged as disconnected; in every other case the wait
			// dialog is hidden.
			try {
				json = new JSONObject(http);
			} catch (Exception e) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.EMPTY));
				if (listType.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {
					update();
				} else {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 0, 0));
				}
				return;
			}
				
			if (listType == LIST_TYPE.INIT || listType == LIST_TYPE.UPDATE || listType == LIST_TYPE.SEARCH) {
				String str_total_count = JSONParser.getJSONString(json, "totalItem");
				// A missing totalItem or a count below 1, e.g. "0", clears both lists. A
				// non-numeric value makes parseInt throw, which the outer catch handles by only
				// hiding the wait dialog.
				if(str_total_count.equals("") || Integer.parseInt(str_total_count) < 1) {
					clearList();
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.EMPTY));
					if (listType.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {
						update();
					} else {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 0, 0));
					}
					return;
				}
			}
			
			JSONArray jsonItem = (JSONArray) json.get("items");
				
			// INIT and SEARCH append to the existing lists; only UPDATE replaces them.
			if (listType != LIST_TYPE.UPDATE) {
				for (int i = 0; i < jsonItem.length(); i++) {
					addListItem((JSONObject) jsonItem.get(i));
				}
				if (listType == LIST_TYPE.INIT || listType == LIST_TYPE.SEARCH) {
					// On a tab whose flag is still false, INIT goes on to UPDATE without drawing.
					// For example, on the first open of tab 0 the UPDATE replaces the list, draws
					// it and calls setTabRefresh(0), which starts the auto run and sets the flag,
					// so later INIT loads draw at once.
					if (listType == LIST_TYPE.INIT && !getTabRefresh(navigationBackup.tabIndex) && !Common.NETWORK_NOT_CONNECTED) {
						update();
						return;
					}
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.INIT_LIST_FINISH));
				}
			} else {
				replaceListItem(jsonItem);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.INIT_LIST_FINISH));
				// Set after drawing, so only a completed UPDATE marks the tab as refreshed.
				setTabRefresh(navigationBackup.tabIndex);
			}
			//초기화 완료
			handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 0, 0));
		} catch (Exception e) {
			// Any other failure, such as a missing "items" key, only hides the wait dialog and
			// leaves the previous tiles on screen.
			e.printStackTrace();
			handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 0, 0));
		}
	}

	/**
	 * Same as initThread but runs a SEARCH load, which uses the map prepared by search_init.
	 */
	protected void searchThread() {
		(new Thread(new Runnable(){
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 1, 0));
				}
				getChannelJson(LIST_TYPE.SEARCH);
			}
		})).start();
	}
	
	/**
	 * Clears the previous map before replacing it, so any caller still holding that map sees it
	 * emptied. Putting "mode" needs a non-null, mutable map.
	 */
	public void search_init(String url, Map<String, String> params) {
		this.url	= url;

		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}
		this.params = params;
		
		//set Mode
		this.params.put("mode", "search");
	}
	
	/**
	 * Starts no load itself; loading waits for the first layout pass that gives layoutContent a
	 * height. Always returns true.
	 */
	@Override
	public boolean init(String url, Map<String, String> params) {
		this.url	= url;

		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}
		this.params = params;
	
		ViewTreeObserver vto = layoutContent.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself after its first success, so each init call starts
				// exactly one INIT load.
				if (layoutContent.getHeight() > 0) {
					layoutTileWidth = layoutContent.getWidth();
					layoutTileHeight = layoutContent.getHeight();
					initThread();

					layoutContent.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		return true;
	}

	protected void initThread() {
		(new Thread(new Runnable(){
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 1, 0));
				}
				getChannelJson(LIST_TYPE.INIT);
			}
		})).start();
	}
	
	@Override
	public boolean more() {
		return false;
	}
	
	/**
	 * Starts an UPDATE load on a new thread each time; getChannelJson also calls it to chain after
	 * INIT or after an empty INIT result.
	 */
	@Override
	public void update() {
		(new Thread(new Runnable(){
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.WAIT, 1, 0));
				}
				getChannelJson(LIST_TYPE.UPDATE);
			}
		})).start();
	}
	
	@Override
	public void setTabRefresh(int whichTab) {
		// Indices 0 to 3 map to ActMain.tab1_refresh to tab4_refresh, and other indices are
		// ignored. For tab 0 the auto run starts only when its flag goes from false to true.
		switch (whichTab) {
		case 0:
			if(!ActMain.tab1_refresh) {
				startAutoRun();
			}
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
		default:
			break;
		}
	}
	
	@Override
	public boolean getTabRefresh(int whichTab) {
		// Returns false for any index outside 0 to 3.
		switch (whichTab) {
		case 0:
			if (ActMain.tab1_refresh) {
				return true;
			}
			break;
		case 1:
			if (ActMain.tab2_refresh) {
				return true;
			}
			break;
		case 2:
			if (ActMain.tab3_refresh) {
				return true;
			}
			break;
		case 3:
			if (ActMain.tab4_refresh) {
				return true;
			}
			break;
			default:
				break;
		}
		return false;
	}
	
	@Override
	public void startAutoRun() {
		(new Thread(AutoRunLive)).start();
	}
	
	/**
	 * Asks URL.LIVE for one item (cpp 1) for the configured station and uses only item 0. A
	 * missing station, an empty array or a missing key is logged and dropped, and a non-audio item
	 * is ignored.
	 */
	private Runnable AutoRunLive = new Runnable(){
		@Override
		public void run() {
			try{
				
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("mode", "auto_run");
				params.put("page", "1");
				params.put("cpp", "1");
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("ver", "1");
				
				/* 요청된 URL에 데이터를 전송 하고 관련 정보를 받음 */
				String http = HttpRequest.getString(m_context, URL.LIVE, HttpRequest.Method.GET, params, false, false);
				
				/* 받아온 정보 Parsing */
				JSONObject json = new JSONObject(http);
				JSONArray jsonArr = (JSONArray) json.get("items");
				JSONObject liveInfo = (JSONObject) jsonArr.get(0);
				
				if(liveInfo.getString("ct_type").equals("audio")){
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("url", liveInfo.getString("ct_url"));				//콘텐츠 url
					info.put("thumbnail", liveInfo.getString("ch_thumbnail"));	//콘텐츠 thumbnail
					info.put("ct_name", liveInfo.getString("ct_name"));			//콘텐츠 title
					info.put("ch_guid", liveInfo.getString("ch_guid"));			//채널guid
					
					handlerMessage.sendMessage(Message.obtain(handlerMessage, IListView.AUTO_LIVE_RUN, info));
				}
				
			} catch(Exception e) {
				Log.d(getPackageName(), "AutoRunLive faild");
			}
		}
	};
	
	/**
	 * Runs on the UI thread through AUTO_LIVE_RUN. It resets the shared player info before storing
	 * the new item, then plays the URL it just stored.
	 */
	private void playAutoLiveRun(HashMap<String,String> info){
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(
				info.get("url"), info.get("thumbnail"), 
				info.get("ct_name"), info.get("ch_guid"),
				true);
		ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());			
	}
	
	/**
	 * Called from a loader thread, this posts the clearing; called inside replaceListItem on the
	 * UI thread, runOnUiThread runs it at once.
	 */
	private void clearList(){
		runOnUiThread(new Runnable() {
			public void run() {
				listItems.clear();
				jsonItems.clear();
			}
		});
	}
	
	private void addListItem(final JSONObject json){
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Added before the conversion, so an exception later in this item leaves the
					// JSON in jsonItems without a matching tile.
					jsonItems.add(json);
			
					LTChannelInfo obj = new LTChannelInfo();
			
					// An empty ch_thumb_template falls back to ch_thumb_300. live_on counts only
					// when it is exactly "true", and the colours are applied only when the design
					// values are non-empty.
					if(JSONParser.getJSONString(json, "ch_thumb_template").equals("")){
						obj.setThumbNail( JSONParser.getJSONString(json, "ch_thumb_300") );
					}else{
						obj.setThumbNail( JSONParser.getJSONString(json, "ch_thumb_template") );
					}
					obj.setChannelName(JSONParser.getJSONString(json, "ch_name"));
					obj.setChannelDesc(JSONParser.getJSONString(json, "ch_desc"));
					obj.setChannelType(JSONParser.getJSONString(json, "ch_type"));
					obj.setLiveOn(JSONParser.getJSONString(json, "live_on").equals("true"));
			
					String channelNameColor = JSONParser.getJSONString(JSONParser.getJSONObject(json, "design"), "color_ch_title");
					if(!channelNameColor.equals("")){
						obj.setChannelNameColor(channelNameColor);
					}
					String channelDescColor = JSONParser.getJSONString(JSONParser.getJSONObject(json, "design"), "color_ch_desc");
					if(!channelDescColor.equals("")){
						obj.setChannelDescColor(channelDescColor);
					}
			
					listItems.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void replaceListItem(final JSONArray jsonArray){
		// Clearing and refilling happen in one UI runnable, so no draw can run between them; an
		// element that fails to convert is skipped.
		runOnUiThread(new Runnable() {
			public void run() {
				clearList();
		
				for(int i = 0; i < jsonArray.length(); i++ ) {
					try {
						JSONObject json = JSONParser.getJSONObject(jsonArray, i);
						jsonItems.add(json);

						LTChannelInfo obj = new LTChannelInfo();

						if (JSONParser.getJSONString(json, "ch_thumb_template").equals("")) {
							obj.setThumbNail(JSONParser.getJSONString(json, "ch_thumb_300"));
						} else {
							obj.setThumbNail(JSONParser.getJSONString(json, "ch_thumb_template"));
						}
						obj.setChannelName(JSONParser.getJSONString(json, "ch_name"));
						obj.setChannelDesc(JSONParser.getJSONString(json, "ch_desc"));
						obj.setChannelType(JSONParser.getJSONString(json, "ch_type"));
						obj.setLiveOn(JSONParser.getJSONString(json, "live_on").equals("true"));
			
						String channelNameColor = JSONParser.getJSONString(
								JSONParser.getJSONObject(json, "design"),
								"color_ch_title");
						if (!channelNameColor.equals("")) {
							obj.setChannelNameColor(channelNameColor);
						}
						String channelDescColor = JSONParser.getJSONString(
								JSONParser.getJSONObject(json, "design"), "color_ch_desc");
						if (!channelDescColor.equals("")) {
							obj.setChannelDescColor(channelDescColor);
						}

						listItems.add(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		
		
			}
		});
	}
	
	/**
	 * Receives the tapped view and the position the renderer reports for the tile holder built
	 * from listItems.
	 */
	protected abstract void onFixedItemClick(View v, int position);

	@Override
	public void onClick(View v) {
		try{
			if (btnSearchRight == v) {
				// Only btnSearchRight opens search; any other view goes to the parent, and
				// exceptions are printed and swallowed.
				onSearchRequested();
			} else {
				super.onClick(v);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// A hidden search button also blocks the system search key, because this method returns
		// false.
		if (btnSearchRight.getVisibility() == View.VISIBLE) {
			return super.onSearchRequested();
		} else {
			return false;
		}
	}
	
    @Override 
    public void onNewIntent(Intent newIntent) {
        String action = newIntent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
        String query = newIntent.getStringExtra(SearchManager.QUERY);//검색어
        String encodingQuery = null;

        try {
			// The keyword extra gets the URL-encoded query, for example "a b" becomes "a+b", while
			// the title gets the raw text. If encoding fails, keyword is null.
			encodingQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        // Opens the category search list, carrying the current tab and category from
        // navigationBackup.
        Intent intent = new Intent(this, ActChannel.class);
        intent.putExtra("channelType", "specific_category");
        intent.putExtra("parent_name", navigationBackup.title);
        intent.putExtra("title", query);
		intent.putExtra("tab_name", navigationBackup.strTabName);
        intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
        intent.putExtra("keyword", encodingQuery);
        intent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
        this.startActivityForResult(intent, 0);
        }
    }
}
