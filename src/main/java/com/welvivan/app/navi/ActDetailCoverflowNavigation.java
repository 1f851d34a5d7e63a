/*
 * Abstract base activity that shows a paged list of channels or contents in a cover-flow with a
 * detail panel, and can start a live audio stream. init, search_init, more and update store the
 * request parameters and start a worker thread that runs getChannelJson. getChannelJson fetches
 * one page from URL.CHANNEL, parses the JSON, and changes listItems and mapItems through
 * runOnUiThread. It then sends numbered messages to handlerMessage, which updates the views on the
 * main thread. Subclasses supply getItemGuid, the key used to drop duplicate items.
 */
package com.welvivan.app.navi;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.welvivan.app.channel.ActChannelDetailCoverFlow;
import com.welvivan.app.channel.DetailCoverflowAdapter;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.control.VariableCoverFlow;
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

public abstract class ActDetailCoverflowNavigation extends ActTabNavigation implements IListView
{
	/**
	 * Page size sent as "cpp" with every list request; more() asks for the next page of this size.
	 */
	protected final int HTTP_PAGE_PER_COUNT = 25;
	protected TextView mTxtEmpty;
	protected RelativeLayout mLayoutView;
	protected VariableCoverFlow mCoverflow;
	protected LinearLayout mLayoutDetail;
	protected FrameLayout mLayoutDetailThumb;
	protected WebImage mImgChannel;
	protected ImageView mImgChannelLive;
	protected ProgressBar mProgressCircle;
	protected TextView mDivideInfo;
	protected TextView mTxtTitle;
	protected TextView mTxtChType;
	protected TextView mTxtCtCnt;
	protected TextView mTxtCtLastUpdate;
	protected TextView mDivideBroadcastingInfo;
	protected TextView mTxtActor;
	protected TextView mTxtStaff;
	protected TextView mTxtDate;
	
	protected String url;
	protected Map<String, String> params;
	
	/**
	 * 1-based page cursor. For example, with totalPage 3, more() fetches page 2 and then page 3,
	 * and after that returns false. update() and clearInitializeData() reset it to 1.
	 */
	protected int httpCurrentPage = 1;
	protected int httpTotalPage = 1;
	protected int totalItem = 0;
	
	/**
	 * Lets only one MORE fetch run at a time. more() clears it, and its worker thread sets it back
	 * once getChannelJson returns.
	 */
	private boolean isMoreFinish = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout is inflated only when the intent does not ask for forced login or the user is
		// already logged in. Otherwise the view fields stay null and a login dialog is opened with
		// request code 505.
		if(!getIntent().getBooleanExtra("forceLogin", false) || Util.isLogin(m_context))
		{
			// The handler is created on the main thread, so messages sent from the fetch threads
			// run their view changes there. Codes used: 0 shows or hides the dialog, 1 means the
			// banner is ready, 2 refreshes the list, 4 loads more, 6 plays live audio, 7 toggles
			// the empty state, 10 selects a starting item.
			handlerMessage = new Handler()
			{
				public void handleMessage(Message msg)
				{
					try
					{
						switch(msg.what)
						{
						case 0:
						{
							// Every fetch thread first sends 0 with arg1 1 to show the transparent
							// dialog, and getChannelJson ends by sending arg1 0 to hide it.
							if(1 == msg.arg1) Common.showTransparentDialog(m_context, true);
							else  Common.showTransparentDialog(m_context, false);
							break;
						}
						case 1: 	//베너 초기화 완료 후 Tab에 해당하는 기능 초기화
						{
							// Only reached when initBanner returned true in init(); the first list
							// fetch waits for this message.
							isInitBannerFinish = true;
							initThread();
							break;
						}
						case 2: 	//List UI 갱신
						{
							((DetailCoverflowAdapter)mCoverflow.getAdapter()).notifyDataSetChanged();
							break;
						}
						case 4:
						{
							more();
							break;
						}
						case 6:
					    {
					    	playAutoLiveRun((HashMap<String, String>)msg.obj);
					    	break;
					    }
						case 7:		//검색결과 없는 메세지 보여줌.
						{
							// arg1 1 hides the cover-flow and both divider headers and shows the
							// empty text. arg1 0 brings back only the list view.
							if(1 == msg.arg1)
							{
								mLayoutView.setVisibility(LinearLayout.GONE);
								mTxtEmpty.setVisibility(LinearLayout.VISIBLE);
								mDivideBroadcastingInfo.setVisibility(LinearLayout.GONE);
								mDivideInfo.setVisibility(LinearLayout.GONE);
							}
							else
							{
								mTxtEmpty.setVisibility(LinearLayout.GONE);
								mLayoutView.setVisibility(LinearLayout.VISIBLE);		
							}
							break;
						}
						case 10:
					    {
					    	if(mCoverflow!=null)
					    	{
					    		// With three or more items it clicks and selects index 2;
					    		// otherwise it uses index 0. The view is taken from the adapter
					    		// with no parent, only to pass to performItemClick.
					    		if(listItems.size()>2)
					    		{
					    			mCoverflow.performItemClick(((DetailCoverflowAdapter)mCoverflow.getAdapter()).getView(2, null, null), 2,0);
					    			mCoverflow.setSelection(2, true);
					    		}
					    		else
					    		{
					    			mCoverflow.performItemClick(((DetailCoverflowAdapter)mCoverflow.getAdapter()).getView(0, null, null), 0,0);
					    			mCoverflow.setSelection(0, true);
					    		}
					    	}
					    	break;
					    }
						default: break;
						}
					}
					catch(Exception e) {e.printStackTrace(); }
				}
			};
			LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated into layoutContent, the content area owned by the parent class.
			li.inflate(R.layout.channel_detail_coverflow, layoutContent);
			
			mTxtEmpty = (TextView)findViewById(R.id.txtEmpty);
			mLayoutView = (RelativeLayout)findViewById(R.id.layoutView);
			
			// detail layout to coverflow
			mCoverflow = (VariableCoverFlow)findViewById(R.id.coverflow);
			
			mLayoutDetail = (LinearLayout)findViewById(R.id.layoutDetail);	// Detail Layout
			mLayoutDetailThumb = (FrameLayout)findViewById(R.id.layoutDetailThumb); // Detail 썸네일 Layout
			mImgChannel = (WebImage)findViewById(R.id.imgChannel);			// 채널(or 콘텐츠) 설명 이미지
			mImgChannelLive = (ImageView)findViewById(R.id.imgChannelLive);	// Live표시 이미지
			mProgressCircle = (ProgressBar)findViewById(R.id.progressCircle);	// 이미지 로딩중일때 로딩바
			mDivideInfo = (TextView)findViewById(R.id.divideInfo);			// 편성정보 제목 Divide
			mTxtTitle = (TextView)findViewById(R.id.txtTitle);				// 채널(or 콘텐츠) 명
			mTxtChType = (TextView)findViewById(R.id.txtChType);			// 채널(or 콘텐츠) 타입 설명
			mTxtCtCnt = (TextView)findViewById(R.id.txtCtCnt);				// 채널갯수(or 콘텐츠 업로드 수) 설명
			mTxtCtLastUpdate = (TextView)findViewById(R.id.txtCtLastUpdate);//채널(or 콘텐츠) 설명 업데이트 날자
			mDivideBroadcastingInfo = (TextView)findViewById(R.id.divideBroadcastingInfo);	// 편성표 Divide
			mTxtActor = (TextView)findViewById(R.id.txtActor);			// 편성표 출연배우 설명 'txt_actor'
			mTxtStaff = (TextView)findViewById(R.id.txtStaff);			// 편성표 스태프 설명 'txt_staff'
			mTxtDate = (TextView)findViewById(R.id.txtDate);			// 편성표 송출일자 설명 'txt_date'
			
			mTxtTitle.setSelected(true);	//강제로 select설정하여 말디게 표현하게한다.
			
			mLayoutDetail.setOnClickListener(this);
		}
		else
		{
			// 로그인이 필요한 경우 로그인 다이얼로그를 띄움
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		}
	}
	
	//채널/동영상 리스트를 가져오는함수
	private void getChannelJson(LIST_TYPE type)
	{
		try
		{
			// Paging keys are written into the shared params map and replace earlier values.
			// params must therefore be set by init or search_init before any fetch.
			params.put("page", Integer.toString(httpCurrentPage));
			params.put("cpp", Integer.toString(HTTP_PAGE_PER_COUNT));
			params.put("device", "android");
			params.put("app_type", Config.getAppTypeName());
			// m_context, url, method, params
			String http = null;
			// The request types differ only in the two boolean flags passed to
			// HttpRequest.getString. SEARCH and MORE share the same call.
			switch(type)
			{
			case INIT:
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, true, true);
				break;
			case SEARCH:
			case MORE:	
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, false);
				break;
			case UPDATE:
				http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false ,true);
			default:break;
			}
			
			JSONObject json = null;
			try
			{
				// A null or non-JSON response lands in the catch: the list is refreshed and the
				// empty message is shown.
				json = new JSONObject(http);
			}
			catch (Exception e)
			{
				//json->JSONObject로 실패시 결과없음 표시
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));//List UI 갱신
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));//결과없음 메세지 보여줌.
				
				//static Common.NETWORK_NOT_CONNECTED 값이 false일때, 네트웍 연결 상태일때만  update() 호출함
				if(type.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {update();}
				else
				{
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				}
				return;
			}
			
			//INIT(처음 로딩시), TUPDATE(백그라운드), SEARCH(검색리스트)는 아래의 초기화(기본변수, 리스트만) 및 아이템을 셋슽
			//MORE는 페이지 정보를 갱신하지 않음
			if(type == LIST_TYPE.INIT || type == LIST_TYPE.UPDATE || type == LIST_TYPE.SEARCH)
			{
				try
				{
					//totalPage 정보 갱신(만약 페이징 정보 실패시 catch로 빠지게됨)
					httpTotalPage = Integer.parseInt(json.getString("totalPage"));
					// total count 정보 갱신
					totalItem = Integer.parseInt(json.getString("totalItem"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 0, 0));//결과 목록 보여줌.
					//어댑터에 전체 페이지 수 전달
					((DetailCoverflowAdapter)mCoverflow.getAdapter()).setTotalPage(httpTotalPage);
				}
				catch (Exception e)
				{
					//list 클리어 및 초기화 정보관련 변수 값 초기값으로 리셋
					clearList();
					clearInitializeData();
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));//List UI 갱신
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));//결과 없음 메세지 보여줌.
					
					//static Common.NETWORK_NOT_CONNECTED 값이 false일때, 네트웍 연결 상태일때만  update() 호출함
					if(type.equals(LIST_TYPE.INIT) && !Common.NETWORK_NOT_CONNECTED) {update();}
					else
					{
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
					return;
				}
			}
			
			// If "items" is missing or not an array, the outer catch runs, which only hides the
			// dialog.
			JSONArray jsonItem = (JSONArray)json.get("items");
			
			//UPDATE(백그라운드) 동작 외에 추가로 list에 항목을 계속 추가함, UPDATE시에는 초기화후 항목을 추가해야함
			if(type != LIST_TYPE.UPDATE)
			{
				for(int i=0; i<jsonItem.length(); i++)
				{
					addListItem((JSONObject)jsonItem.get(i));
				}
			}
			
			
			//INIT(초기화), SEARCH(검색) Mode인때, 아이템 정보를 갱신해줌
			if(type == LIST_TYPE.INIT || type == LIST_TYPE.SEARCH)
			{
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));//List UI 갱신
				//tab을 처음 눌렀을때인데 tab의 refresh 동작(http 동작으로 back ground 상태에서 refresh 동작을 해야하는 동작임)을 하지 않았다면 update 설정을 한다.
				if(type == LIST_TYPE.INIT && !getTabRefresh(navigationBackup.tabIndex) && !Common.NETWORK_NOT_CONNECTED)
				{
					update();
					return ;
				}
			}
			//tab refresh 되는 시점에 한꺼번에 모든 tab에 tab refresh 설정을 하였다. 그래서 이시점에 현재 선택된 tab에만 refresh 설정을 해놓는다.(변수에)
			else if(type == LIST_TYPE.UPDATE)
			{
				replaceListItem(jsonItem);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));//List UI 갱신
				// Marks the current tab as refreshed. For tab 0 this also starts the live auto-run
				// the first time.
				setTabRefresh(navigationBackup.tabIndex);
			}
			//MORE: 추가 페이지 UI 갱신
			else if(type == LIST_TYPE.MORE)
			{
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));//List UI 갱신
			}
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}catch(Exception e)	{
			e.printStackTrace();
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}
	}
	
	
	/**
	 * 검색 시작 진입 함수
	 * @param url
	 * @param params
	 */
	public void search_init(final String url, final Map<String, String> params)
	{
		// The caller's map becomes the stored params and is changed in place: "mode" is set here,
		// and paging keys are added later.
		this.url = url;
		if(this.params != null) { this.params.clear(); this.params = null; }
		this.params = params;
		this.params.put("mode", "search");
		new Thread(new Runnable()
		{
			public void run()
			{
				if(handlerMessage != null) handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				getChannelJson(LIST_TYPE.SEARCH);
			}
		}).start();
	}
	
	
	/**
	 * Becomes true once the first list fetch has been started, either directly by init or by
	 * handler message 1.
	 */
	protected boolean isInitBannerFinish = false;
	
	/**
	 * 초기화 시작 진입 함수. 각 Tab별 상속구현
	 * @param url
	 * @param params
	 * @return
	 */
	@Override
	public boolean init(final String url, final Map<String, String> params)
	{
		this.url = url;
		if(this.params != null) { this.params.clear(); this.params = null; }
		this.params = params;
		
		// If initBanner returns false, no banner load is pending and the fetch starts at once. If
		// it returns true, handler message 1 starts the fetch later.
		if(!initBanner(this.params)){ initThread(); isInitBannerFinish = true; }
		return true;
	}
	
	private void initThread()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if(handlerMessage != null) handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));	
				getChannelJson(LIST_TYPE.INIT);
			}
		}).start();
	}
	
	/**
	 * 리스트 스크롤 시 추가항목 업데이트 로직
	 */
	@Override
	public boolean more()
	{
		boolean ret = false;

		// 다음페이지가 존재하고(마지막 페이지가 아님)
		// 더이상 추가 업데이트를 하고 있지 않을때 update
		if(isMoreFinish && httpCurrentPage < httpTotalPage)
		{
			httpCurrentPage++;
			
			((DetailCoverflowAdapter)mCoverflow.getAdapter()).nextPage();
			
			isMoreFinish = false;
			new Thread(new Runnable(){
				public void run()
				{
					if(handlerMessage != null) handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
					getChannelJson(LIST_TYPE.MORE);
					// Reset whether the fetch worked or not, because getChannelJson catches its
					// own exceptions.
					isMoreFinish = true;
				}
			}).start();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * list 새로고침 업데이트
	 */
	@Override
	public void update()
	{
		// currentpage=1 로 초기화
		httpCurrentPage = 1; // 1페이지부터 보여줌
		((DetailCoverflowAdapter)mCoverflow.getAdapter()).resetPage();
		// update() can run on a fetch thread (getChannelJson calls it), so scrolling back to the
		// first item is posted to the main thread, and only when the adapter has items.
		if(mCoverflow.getAdapter().getCount() > 0)
		handlerMessage.post(new Runnable()
		{
			public void run()
			{
				mCoverflow.setSelection(0, true);
			}
		});
		
		//서버와 동작하여 리스트를 수신받는 쓰레드
		new Thread(new Runnable()
		{
			public void run()
			{
				if(handlerMessage != null) handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				getChannelJson(LIST_TYPE.UPDATE);
			}
		}).start();
	}

	@Override
	public void setTabRefresh(int which)
	{
		// Tab indexes 0 to 3 map to the static tab1 to tab4 refresh flags in ActMain; any other
		// index is ignored. Only tab 0 starts the live auto-run, and only when its flag changes
		// from false to true.
		switch(which)
		{
		case 0:
			if(!ActMain.tab1_refresh) startAutoRun();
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
	public boolean getTabRefresh(int which)
	{
		// Returns false for any index outside 0 to 3.
		switch(which)
		{
		case 0:
			if(ActMain.tab1_refresh) {return true;}
			break;
		case 1:
			if(ActMain.tab2_refresh) {return true;}
			break;
		case 2:
			if(ActMain.tab3_refresh) {return true;}
			break;
		case 3:
			if(ActMain.tab4_refresh) {return true;}
			break;
		default:
			break;
		}
		
		return false;
	}
	
	@Override
	public void startAutoRun()
	{
		new Thread(AutoRunLive).start();
	}
	
	/**
	 * Asks URL.LIVE for one item (page 1, cpp 1) for the current station. If its ct_type is
	 * "audio", its stream details go to message 6 so playback starts on the main thread. Any
	 * failure, including an empty items array that makes get(0) throw, is only logged.
	 */
	private Runnable AutoRunLive = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("mode", "auto_run");
				params.put("page", "1");
				params.put("cpp", "1");
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("ver", "1");	//1:ch guid 최신버전
				String http = HttpRequest.getString(m_context, URL.LIVE, HttpRequest.Method.GET, params, false ,false);
				
				JSONArray jsonItems = (JSONArray)new JSONObject(http).get("items");
				JSONObject json = (JSONObject)jsonItems.get(0);
				
				if(json.getString("ct_type").equals("audio"))
				{
					HashMap<String, String> liveInfo = new HashMap<String, String>();
					liveInfo.put("url", json.getString("ct_url"));
					liveInfo.put("thumbnail", json.getString("ch_thumbnail"));
					liveInfo.put("ct_name", json.getString("ct_name"));
					liveInfo.put("ch_guid", json.getString("ch_guid"));	//LIVE 채널의 ch_guid
					
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 6, liveInfo));
				}
				
			}
			catch (Exception e)
			{
				Log.d(ActDetailCoverflowNavigation.this.getPackageName(), "AutoRunLive faild");
			}
		}
	};
	
	//음성 서버 재생 Start LIve Sound Streaming
	private void playAutoLiveRun(HashMap<String, String> info)
	{
		// Clears the shared audio singleton before storing the live entry; the final true marks it
		// as live. Playback then uses the content URL just stored.
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(info.get("url"), info.get("thumbnail"), info.get("ct_name"), info.get("ch_guid"), true);//isLive
		ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
		
	}
	
	/**
	 * 각 Tab에서 Override 하여 각각의 guid 값을 가져온다.
	 * @param json
	 * @return
	 * @throws JSONException
	 * 		 */
	protected abstract String getItemGuid(JSONObject json) throws JSONException;
		
	private void clearInitializeData()
	{
		httpCurrentPage = 1;
		httpTotalPage = 1;
		totalItem = 0;
	}
	
	// 리스트 항목과 guid별 항목 맵
	protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();
	protected HashMap<String, JSONObject> mapItems = new HashMap<String, JSONObject>();

	/**
	 * The clear is queued on the main thread rather than done at once. When called from a fetch
	 * thread it runs after list changes queued earlier.
	 */
	private void clearList()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mapItems.clear();
				listItems.clear();
			}
		});
	}
	
	/**
	 * Posted to the main thread before getChannelJson sends message 2, so the item is in the list
	 * before the refresh message is handled.
	 */
	private void addListItem(final JSONObject json)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					if(mapItems.get(getItemGuid(json)) == null)
					{
						listItems.add(json);
						mapItems.put(getItemGuid(json), json);
					}
				}
				catch(Exception e) { e.printStackTrace(); }
			}
		});
	}
	
	private void replaceListItem(final JSONArray jsonArray)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// This runnable already runs on the main thread, so clearList empties the lists
				// right away. The items are then added in array order, and a repeated guid keeps
				// both list entries while mapItems keeps the last one.
				clearList();
				for(int i=0; i<jsonArray.length(); i++)
				{
					try
					{
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)), jsonArray.getJSONObject(i));
					}
					catch(Exception e) { e.printStackTrace(); }
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			if(btnSearchRight==v)
			{
				onSearchRequested();
			}
			else
			{
				super.onClick(v);
			}
		} catch(Exception e) { e.printStackTrace(); } 
	}
	
	@Override
	public boolean onSearchRequested()
	{
		// Search opens only while the search button is visible; otherwise false is returned.
		return (btnSearchRight.getVisibility()==View.VISIBLE) ? super.onSearchRequested() : false;
	}

	@Override
	public void onNewIntent(Intent newIntent)
	{
		// Only search intents are handled. The query is URL-encoded as UTF-8 and sent as
		// "keyword", while the raw text becomes the title of a new cover-flow activity in
		// SEARCH_CONTENT_LIST mode.
		if(Intent.ACTION_SEARCH.equals(newIntent.getAction()))
		{
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			String encodingQuery = null;
			try
			{
				encodingQuery = URLEncoder.encode(query, "UTF-8");
			}
			catch(UnsupportedEncodingException e) { e.printStackTrace(); }
			Intent intent = new Intent(this, ActChannelDetailCoverFlow.class);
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
