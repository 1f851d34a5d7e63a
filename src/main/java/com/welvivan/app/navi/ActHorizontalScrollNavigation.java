/*
 * Base screen that shows a paged list of JSON channel items in a horizontal Gallery. onCreate
 * either sends the user to a login dialog first or builds the views and a main-thread Handler.
 * Worker threads post numbered messages to that Handler to show or hide the loading dialog (0),
 * refresh the gallery (2) or toggle the empty view (7). init, search_init, more and update each
 * start a thread that runs getChannelJson with a LIST_TYPE. getChannelJson reads the page count
 * and appends or replaces items in listItems and mapItems. The ActMain tab refresh flags decide
 * whether an INIT is followed by an UPDATE, and the first refresh of tab 0 starts a live-audio
 * auto-run request.
 */
package com.welvivan.app.navi;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannelHorizontalScroll;
import com.welvivan.app.channel.HorizontalScrollAdapter;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.control.WebImage;
import com.welvivan.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * screenType:channel, screen form : HorizontalScrollView.
 */
public abstract class ActHorizontalScrollNavigation extends ActTabNavigation implements IListView{
	
	//HorizontalScrollView Right Slide title textview
	protected TextView mTxtTitle;
	protected TextView mTxtSubTitle;
	protected TextView mTxtEmpty;
	protected WebImage mImgChannel;
	protected FrameLayout mLayoutThumb;
	protected ImageView mImgChannelLive;
	protected ProgressBar mProgressCircle;
	
	//HorizontalScrollView Slide image 
	protected ImageView mImgSlideLeft;
	protected ImageView mImgSlideRight;
	
	protected LinearLayout mLayoutDesc;
	protected RelativeLayout mLayoutSlide;
	protected Gallery mGalleryListView;
	
	protected int mClickedPosition = -1;
	
	// paging 관련 변수
	protected final int HTTP_PAGE_PER_COUNT = 25;
	/**
	 * One-based page number sent as "page". httpTotalPage comes from the server's totalPage, and
	 * more() advances only while current is below total: with a total of 3, it fetches pages 2 and
	 * 3 and then stops.
	 */
	protected int httpCurrentPage = 1;
	protected int httpTotalPage = 1;
	/**
	 * Lets only one MORE request run at a time: it is set false before the worker starts and true
	 * after getChannelJson returns, whatever the outcome.
	 */
	private boolean isMoreFinish = true;
	
	protected Map<String, String> params;
	protected String url; 
	
	/**
	 * listItems keeps the display order. mapItems indexes the same objects by getItemGuid so that
	 * appended pages skip items already present.
	 */
	protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();
	protected HashMap<String,JSONObject> mapItems = new HashMap<String, JSONObject>();
	
	public ActHorizontalScrollNavigation() 
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 웰컴창과 선후관계가 어찌되더라도 forceLogin 인경우 먼저 로그인을 시키게함
		 */
		if(getIntent().getBooleanExtra("forceLogin", false) && !Util.isLogin(m_context))
		{
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		}
		else
		{
			// Created on the UI thread, so worker threads route every view change through these
			// message codes.
			handlerMessage = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						case 0: // show / hide loading dialog
							// An arg1 of 1 shows the dialog; any other value hides it.
							if (1 == msg.arg1) {
								Common.showTransparentDialog(m_context, true);
							} else {
								Common.showTransparentDialog(m_context, false);
							}
							break;
						case 1: // initialize list
							initThread();
							break;
						case 2: // refresh gallery
							((HorizontalScrollAdapter) mGalleryListView.getAdapter()).notifyDataSetChanged();
							break;
						case 4: // load more
							more();
							break;
						case 6: // auto live run
							playAutoLiveRun((HashMap<String, String>) msg.obj);
							break;
						case 7: // toggle empty view
							// An arg1 of 1 hides the slide area and shows the empty text; any
							// other value reverses this.
							if (1 == msg.arg1) {
								mLayoutSlide.setVisibility(View.GONE);
								mTxtEmpty.setVisibility(View.VISIBLE);
							} else {
								mTxtEmpty.setVisibility(View.GONE);
								mLayoutSlide.setVisibility(View.VISIBLE);
							}
							break;
						case 10: // click first item
							if(mGalleryListView != null && listItems != null)
							{
								// Builds a fresh view for position 0 from the adapter and clicks
								// it with id 0, as if the user had tapped the first item.
								mGalleryListView.performItemClick(((HorizontalScrollAdapter) mGalleryListView.getAdapter()).getView(0, null, null), 0, 0);
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// inflate content view
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.horizontal_scrollview, layoutContent);
	
			mLayoutSlide = (RelativeLayout) findViewById(R.id.layoutSlide);
			mTxtEmpty = (TextView) findViewById(R.id.txtEmpty);
			mLayoutDesc = (LinearLayout) findViewById(R.id.layoutDesc);
			mTxtTitle = (TextView) findViewById(R.id.txtTitle);
			mLayoutThumb = (FrameLayout) findViewById(R.id.layoutThumb);
			mTxtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
			mImgChannel = (WebImage) findViewById(R.id.imgChannel);
			mImgChannelLive = (ImageView) findViewById(R.id.imgChannelLive);
			mProgressCircle = (ProgressBar) findViewById(R.id.progressCircle);
			mImgSlideLeft = (ImageView) findViewById(R.id.imgSlideLeft);
			mImgSlideRight = (ImageView) findViewById(R.id.imgSlideRight);
			mGalleryListView = (Gallery) findViewById(R.id.galleryListView);
	
			mTxtSubTitle.setSelected(true);
	
			mLayoutDesc.setOnClickListener(this);
			mImgChannel.setOnClickListener(this);
	
			ViewTreeObserver vto = mImgSlideLeft.getViewTreeObserver(); 
	
			// Widths are 0 until the first layout, so the thumbnail frame is sized only once the
			// left arrow has a width. Example: screen 720, arrow 40px, 6dip as 12px gives 720 -
			// (12+40)*2 = 616. The listener then removes itself, so this runs once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() {
					// re-width 를 하기 위해서는 좌, 우갤러리가 그려진 다음 사용해야 함
						if (mImgSlideLeft.getWidth() > 0) { 
							int cloneWidth = (int) (Config.screen_width - (Util.dip2px(m_context, 6)+ mImgSlideLeft.getWidth()) * 2);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cloneWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
							lp.addRule(RelativeLayout.BELOW,R.id.layoutDesc);
							lp.addRule(RelativeLayout.ABOVE,R.id.layoutHorizontalControl);
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							mLayoutThumb.setLayoutParams(lp);
							mImgSlideLeft.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} 
				}
			});
		}
	}
	
	private void getChannelJson(LIST_TYPE type) {
		try {
			String http = null;
			
			// Paging keys are written into the shared params map on every request, so init or
			// search_init must have set params before any fetch.
			params.put("page", Integer.toString(httpCurrentPage));
			params.put("cpp", Integer.toString(HTTP_PAGE_PER_COUNT));
			params.put("device", "android");
			params.put("app_type",Config.getAppTypeName());
			
			// Each type passes its own pair of boolean flags to HttpRequest.getString: INIT
			// true/true, MORE and SEARCH false/false, UPDATE false/true.
			switch (type) {
			case INIT:
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params,true, true);
				break;
			case MORE:
			case SEARCH:
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params,false, false);
				break;
			case UPDATE:
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params,false, true);
				break;
			}
			
			JSONObject json;
			try
			{
				// A null or non-JSON response refreshes the gallery and shows the empty view. An
				// INIT with a network connection then retries as UPDATE; otherwise the loading
				// dialog is hidden.
				json = new JSONObject(http);
			}
			catch (Exception e) 
			{
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));
				if(type.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED)
				{
					update();
				}
				else
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				}
				return;
			}
			// MORE skips this step because the page count was already read by the first page.
			if (type == LIST_TYPE.INIT || type == LIST_TYPE.UPDATE || type == LIST_TYPE.SEARCH) 
			{
				try
				{
					httpTotalPage = Integer.parseInt(json.getString("totalPage"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 0, 0));
					((HorizontalScrollAdapter)mGalleryListView.getAdapter()).setTotalPage(httpTotalPage);
				}
				catch (Exception e) 
				{
					clearList();
					clearInitializeData();
					handlerMessage.sendMessage(Message.obtain(handlerMessage,2));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));
					if(type.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED)
					{
						update();
					}
					else
					{
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
					return;
				}
			}

			JSONArray jsonItem = (JSONArray) json.get("items");
			// UPDATE swaps in the whole first page and then marks the current tab refreshed, which
			// for tab 0 may start the auto-run.
			if (type == LIST_TYPE.UPDATE) 
			{
				replaceListItem(jsonItem);
				handlerMessage.sendMessage(Message.obtain(handlerMessage,2));
				setTabRefresh(navigationBackup.tabIndex);
			} 
			else
			{
				// INIT, SEARCH and MORE append items, and addListItem drops duplicate guids.
				for (int i = 0; i < jsonItem.length(); i++) 
				{
					addListItem((JSONObject) jsonItem.get(i));
				}

				if (type == LIST_TYPE.INIT || type == LIST_TYPE.SEARCH) 
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage,2));
					// The first INIT of a tab whose flag is still false chains into one UPDATE and
					// returns with the dialog still shown; the UPDATE run hides it. Later INITs
					// for that tab stop here.
					if(type == LIST_TYPE.INIT && getTabRefresh(navigationBackup.tabIndex) == false && !Common.NETWORK_NOT_CONNECTED)
					{
						update();
						return;
					}
				} 
				else if (type == LIST_TYPE.MORE) 
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage,2));
				}
			}
			// Every path that reaches here, and the catch below, ends by hiding the loading
			// dialog.
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}
	}
	
	/**
	 * Empties and drops the previous params map, adds mode=search to the new one, and fetches on a
	 * new thread after showing the loading dialog.
	 */
	public void search_init(String url, Map<String, String> params) {
		this.url = url;
		if (this.params != null) 
		{
			this.params.clear();
			this.params = null;
		}
		this.params = params;
		this.params.put("mode", "search");
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				if (handlerMessage != null) 
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage,0, 1, 0));
				}
				getChannelJson(LIST_TYPE.SEARCH);
			}
		}).start();
	}
	
	@Override
	public boolean init(String url, Map<String, String> params) {
		this.url = url;
		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}
		this.params = params;
		initThread();
		return true;
	}
	private void initThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (handlerMessage != null) 
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage,0, 1, 0));
				}
				getChannelJson(LIST_TYPE.INIT);
			}
		}).start();
	}

	@Override
	public boolean more() {
		// Returns true only when a page request was started. For example, on page 1 of 3 it moves
		// the page to 2, tells the adapter, and fetches as MORE.
		boolean result = false;
		if (isMoreFinish && httpCurrentPage < httpTotalPage) {
			httpCurrentPage++;
			((HorizontalScrollAdapter)mGalleryListView.getAdapter()).nextPage(); //좌, 우 갤러리에 표시할 채널 페이지 카운트 +1
			isMoreFinish = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (handlerMessage != null) {
						handlerMessage
						.sendMessage(Message.obtain(handlerMessage,0,1, 0));
					}
					getChannelJson(LIST_TYPE.MORE);
					isMoreFinish = true;
				}
			}).start();
			result = true;
		}
		return result;
	}

	@Override
	public void update() {
		// Refetches from page 1 and resets the adapter's page count; the UPDATE response then
		// rereads totalPage.
		httpCurrentPage = 1;
		((HorizontalScrollAdapter)mGalleryListView.getAdapter()).resetPage();//좌, 우 갤러리에 표시할 채널 페이지 카운트 초기화
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage,0, 1, 0));
				}
				getChannelJson(LIST_TYPE.UPDATE);
			}
		}).start();
	}

	@Override
	public void setTabRefresh(int whichTab) {
		// Tabs 0 to 3 map to ActMain flags, and other indices are ignored. Tab 0 starts the
		// auto-run only when its flag goes from false to true.
		switch (whichTab) {
		case 0:
			// tab1 은 자동실행 설정을 하기 전 tab1_refresh값이 false 일때만 자동실행을 호출하도록 한다.
			if(!ActMain.tab1_refresh)
			{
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
		}
	}
	
	@Override
	public boolean getTabRefresh(int whichTab) {
		switch (whichTab) {
		case 0:
			return ActMain.tab1_refresh;
		case 1:
			return ActMain.tab2_refresh;
		case 2:
			return ActMain.tab3_refresh;
		case 3:
			return ActMain.tab4_refresh;
		}
		// An unknown tab reports false, so every INIT on it chains into an UPDATE.
		return false;
	}
	
	/**
	 * Requests one live item (page 1, cpp 1) for the current station, and only an item whose
	 * ct_type is audio is sent to handler code 6. An empty item list, a missing field or a bad
	 * response is logged and ignored.
	 */
	private Runnable AutoRunLive = new Runnable() 
	{
		@Override
		public void run() {
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("mode","auto_run");
				params.put("page", "1");
				params.put("cpp", "1");
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("ver", "1");
				String http = HttpRequest.getString(m_context, URL.LIVE, HttpRequest.Method.GET, params, false, false);
				JSONObject json = new JSONObject(http);
				JSONArray items = (JSONArray) json.get("items");
				JSONObject item = (JSONObject) items.get(0);
				if(item.getString("ct_type").equals("audio"))
				{
					HashMap<String, String> liveInfo = new HashMap<String, String>();
					liveInfo.put("url", item.getString("ct_url"));
					liveInfo.put("thumbnail", item.getString("ch_thumbnail"));
					liveInfo.put("ct_name", item.getString("ct_name"));
					liveInfo.put("ch_guid", item.getString("ch_guid"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage,6, liveInfo));
				}
			}
			catch (Exception e) 
			{
				Log.d(getPackageName(),"AutoRunLive faild");
			}
		}
	};

	@Override
	public void startAutoRun() {
		new Thread(AutoRunLive).start();	
	}
	
	/**
	 * Clears the shared audio info before setting the new entry and playing its content URL on the
	 * calling thread.
	 */
	private void playAutoLiveRun(HashMap<String, String> info)
	{
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(info.get("url"), info.get("thumbnail"), info.get("ct_name"), info.get("ch_guid"), true);
		ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
	}

	/**
	 * Subclasses supply the key that mapItems uses to detect duplicate items.
	 */
	protected abstract String getItemGuid(JSONObject json) throws JSONException;
	
	private void clearInitializeData() {
		httpCurrentPage = 1;
		httpTotalPage = 1;
	}

	/**
	 * Runs on the UI thread, where the adapter reads these lists. Posts from a worker thread land
	 * in the main queue in send order, so list edits precede the refresh message sent after them.
	 */
	private void clearList() {
		runOnUiThread(new Runnable() {
			public void run() {
				mapItems.clear();
				listItems.clear();
			}
		});
	}

	private void addListItem(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mapItems.get(getItemGuid(json)) == null) {
						listItems.add(json);
						mapItems.put(getItemGuid(json), json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called on the UI thread, clearList runs its body immediately, so the old items are gone
	 * before the new ones are inserted. An item whose guid fails is skipped after being added to
	 * listItems.
	 */
	private void replaceListItem(final JSONArray jsonArray) {
		runOnUiThread(new Runnable() {
			public void run() {
				clearList();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)),jsonArray.getJSONObject(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 네비게이션에 검색아이콘이 있는경우 제일 먼저 onSearchRequested 가 호출되기 때문에
	 * Btn의_검색아이콘 클릭이어야만 if_onSearchRequested_ > 채널_검색창_띄움 한다.
	 */
	@Override
	public void onClick(View v) 
	{
		try 
		{
			// The search button opens search; every other view goes to the parent's click
			// handling.
			if(btnSearchRight == v)
			{
				onSearchRequested();
			}
			else
			{
				super.onClick(v);	
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Search opens only while the search button is visible, so other search triggers do
		// nothing here.
		return btnSearchRight.getVisibility() == View.VISIBLE ? super.onSearchRequested() : false;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// A search query is URL-encoded as UTF-8 and passed as keyword, while the raw query
		// becomes the title. If encoding throws, keyword is null. The results open in a new
		// ActChannelHorizontalScroll in SEARCH_CONTENT_LIST mode with the current tab and
		// category.
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) 
		{
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			String encodingQuery = null;
			try 
			{
				encodingQuery = URLEncoder.encode(query, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ActChannelHorizontalScroll.class);
			intent.putExtra("channelType","specific_category");
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("title", query);
			intent.putExtra("tab_name",navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("keyword", encodingQuery);
			intent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
			startActivityForResult(intent, 0);
		}
	}
}
