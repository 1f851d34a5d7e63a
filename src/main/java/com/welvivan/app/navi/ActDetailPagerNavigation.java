/*
 * Loads channel items from the server one page at a time, keeps them in an ordered list and a guid
 * map, and shows them in a ViewPager with a page index indicator. Background threads (initThread,
 * searchThread, more, update) each call getChannelJson. That method parses the reply, changes the
 * lists through runOnUiThread and posts numbered messages to handlerMessage, so views are touched
 * only on the UI thread. init or search_init must supply params before any fetch, because each
 * request writes its paging keys into that same map. Subclasses provide getItemGuid, used to drop
 * duplicates, and resetClickedPosition.
 */
package com.welvivan.app.navi;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannelDetailPager;
import com.welvivan.app.channel.DetailPagerAdapter;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.control.PageSlideIndexView;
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

public abstract class ActDetailPagerNavigation extends ActTabNavigation implements IListView {

	protected TextView mTxtEmpty;
	protected RelativeLayout mLayoutDesign;
	protected RelativeLayout mLayoutDetail;
	protected FrameLayout mLayoutDetailThumb;
	protected WebImage mImgChannel;
	protected ImageView mImgChannelLive;
	protected ProgressBar mProgressCircle;
	protected TextView mDivideInfo;
	protected TextView mTxtTitle;
	protected TextView mTxtChType;
	protected TextView mTxtCtCnt;
	protected TextView mTxtCtLastUpdate;
	protected ViewPager mPager;
	protected PageSlideIndexView mPageSlideIndexView;
	
	/**
	 * Items shown per pager page; it is the divisor in message 5, so a subclass must set it above
	 * zero before the first fetch completes.
	 */
	protected int ICONCOUNT_PER_PAGE = 0;
	/**
	 * Items asked for per server page, sent as the cpp parameter and compared with pager progress
	 * to decide when to call more().
	 */
	protected int HTTP_PER_COUNT;
	/**
	 * One-based index of the last server page requested; more() raises it before fetching and
	 * update() resets it to 1.
	 */
	protected int httpCurrentPage = 1;
	protected int httpTotalPage = 1;
	/**
	 * Total item count from the server's totalItem field; only message 5 reads it, to size the
	 * pager.
	 */
	private int httpTotalItem = 0;
	/**
	 * Last selected pager index, compared with the new index to tell which way the indicator
	 * should move.
	 */
	protected int PagerPosition = 0;
	
	/**
	 * Items in display order; both collections are only changed inside runOnUiThread runnables so
	 * the adapter never sees them mid-update.
	 */
	protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();
	/**
	 * Items keyed by getItemGuid, used by addListItem to skip items already loaded.
	 */
	protected HashMap<String, JSONObject> mapItems = new HashMap<String, JSONObject>();
	
	protected String url;
	protected Map<String, String> params;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
		// With forceLogin set and no login, only the login dialog is started for result 505; the
		// handler, views and listeners below stay unset.
		boolean forceLogin = intent.getBooleanExtra("forceLogin", false);
		if(forceLogin && !Util.isLogin(m_context)) {
			intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		} else {
        
	        // Message codes: 0 shows or hides the transparent dialog per arg1, 1 sizes the
	        // adapter, 2 refreshes it, 4 loads more, 5 sets the page count, 6 plays live audio, 7
	        // toggles the empty view, 10 selects the first item.
	        handlerMessage = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
		                switch (msg.what) {
			                case 0:
			                	if(1 == msg.arg1)
			                		Common.showTransparentDialog(m_context, true);
			                	else
			                		Common.showTransparentDialog(m_context, false);
			                    break;
			                case 1:
			                	((DetailPagerAdapter)mPager.getAdapter()).setUpLayout(mPager.getWidth(), mPager.getHeight());
		                    	break;
			                case 2:
			                	((DetailPagerAdapter)mPager.getAdapter()).notifyDataSetChanged();
			                	break;
			                case 4:
			                	more();
			                	break;
			                case 5:
			                	// For example 25 items at 12 per page gives ceil(2.08) = 3 pages;
			                	// the float division keeps the remainder that integer division
			                	// would drop.
			                	int totalPage = (int)Math.ceil((float)httpTotalItem / (float)ICONCOUNT_PER_PAGE);
			                	mPageSlideIndexView.setCount(totalPage, mPageSlideIndexView.getWidth()); 
			                	((DetailPagerAdapter)mPager.getAdapter()).initialize(totalPage);
			                	break;
			                case 6:
			                	playAutoLiveRun((HashMap<String, String>)msg.obj);
			                	break;
			                case 7:
			                	// arg1 of 1 means no data, so the content area is hidden in favour
			                	// of the empty text.
			                	if(1 == msg.arg1) {
					    			mLayoutDesign.setVisibility(View.GONE);
					    			mTxtEmpty.setVisibility(View.VISIBLE);
					    			mDivideInfo.setVisibility(View.GONE);
					    		} else {
					    			mTxtEmpty.setVisibility(View.GONE);
					    			mLayoutDesign.setVisibility(View.VISIBLE);
					    		}
			                	break;
			                case 10:
			                	resetClickedPosition();
			                	
			                	// select the first item of the page currently shown by the pager
								if (mPager != null && listItems.size() > 0) {
									View vPage = mPager.getChildAt(0);
									if(vPage != null) {
										// Looks up a view with id 0 inside the pager's first
										// child; the click only happens if the page's views carry
										// that id.
										FrameLayout layout = (FrameLayout)vPage.findViewById(0);
										if(layout != null) 
											layout.performClick();
									}
								}
								
			                	break;
			                default:
			                	break;
		                }
					} catch(Exception e) {
						// Exceptions are swallowed here so one bad message cannot stop later UI
						// updates.
						e.printStackTrace();
					}
	            };
	        };
	        
	        LayoutInflater li = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        li.inflate(R.layout.channel_detail_page, layoutContent);
	        
	        mTxtEmpty = (TextView)findViewById(R.id.txtEmpty);
	        mLayoutDesign = (RelativeLayout)findViewById(R.id.layoutDesign);
	        mLayoutDetail = (RelativeLayout)findViewById(R.id.layoutDetail);
	        mLayoutDetailThumb = (FrameLayout)findViewById(R.id.layoutDetailThumb);
	        mImgChannel = (WebImage)findViewById(R.id.imgChannel);
	        mImgChannelLive = (ImageView)findViewById(R.id.imgChannelLive);
	        mProgressCircle = (ProgressBar)findViewById(R.id.progressCircle);
	        mDivideInfo = (TextView)findViewById(R.id.divideInfo);
	        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
	        mTxtChType = (TextView)findViewById(R.id.txtChType);
	        mTxtCtCnt = (TextView)findViewById(R.id.txtCtCnt);
	        mTxtCtLastUpdate = (TextView)findViewById(R.id.txtCtLastUpdate);
	        
	        mPager = (ViewPager)findViewById(R.id.pager);
	        mPageSlideIndexView = (PageSlideIndexView)findViewById(R.id.pageSlideIndexView);
	        
	        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int arg0) {
					
					// Forward swipe: with 12 per page, 20 per request and page 1 fetched,
					// selecting index 1 needs 24 > 20 items, so more() fetches page 2; more() does
					// nothing once the last server page is reached.
					if(PagerPosition < arg0) {
						mPageSlideIndexView.showNext();
						
						if((arg0+1)*ICONCOUNT_PER_PAGE > (httpCurrentPage*HTTP_PER_COUNT))
							more();
						
					} else if(PagerPosition > arg0) {
						mPageSlideIndexView.showPrevious();
					}
					
					PagerPosition = arg0;
				}
			});

	        // The detail area click goes to onClick below, which hands anything but the search
	        // button to the superclass.
	        mLayoutDetail.setOnClickListener(this);
		}
    }
	
	protected abstract void resetClickedPosition();
	
	/**
	 * Runs on a worker thread and writes page, cpp, device and app_type into the shared params
	 * map, so params must already be set; a null map ends in the outer catch, which still
	 * refreshes the adapter and hides the dialog.
	 */
	private void getChannelJson(LIST_TYPE listType) {       
		try {
	        params.put("page", Integer.toString(httpCurrentPage));
	        params.put("cpp", Integer.toString(HTTP_PER_COUNT));
	        params.put("device", "android");
	        params.put("app_type", Config.getAppTypeName());
	        
	        String http = null;
	        switch(listType) {
	        case INIT:
	        	http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, true, true);
	        	break;
	        case MORE : case SEARCH:
	        	http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, false);
	        	break;
	        case UPDATE:
	    		http = HttpRequest.getString(m_context, URL.CHANNEL, HttpRequest.Method.GET, params, false, true);
	    		break;
	        default :
	            break;
	        }
	        
			// A null reply (including the default case, which never requests) or malformed JSON
			// lands in the catch below.
			JSONObject json;
			try {
				json = new JSONObject(http);
			} catch(Exception e) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));
				// An initial load that fails while the network is up falls back to a full
				// update(); that thread's own run hides the dialog, so it is not hidden here.
				if(listType.equals(LIST_TYPE.INIT) && false == Common.NETWORK_NOT_CONNECTED) {
					update();
					return;
				}
	    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				return;
			}
			
			// MORE keeps the totals read from the first page; every other type re-reads them.
			if(listType==LIST_TYPE.INIT || listType==LIST_TYPE.UPDATE || listType==LIST_TYPE.SEARCH) {
				try {
					httpTotalPage = Integer.parseInt(json.getString("totalPage"));
					httpTotalItem = Integer.parseInt(json.getString("totalItem"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 0, 0));
				} catch(Exception e) {
					// The clear is posted to the UI thread, so it runs before the messages sent
					// next, which share the same main queue.
					clearList();
					clearInitializeData();
					
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 7, 1, 0));
					if(listType.equals(LIST_TYPE.INIT) && false == Common.NETWORK_NOT_CONNECTED) {
						update();
						return;
					}
		    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					return;
				}
			}
			
			// items must be a JSONArray; a different type fails the cast and reaches the outer
			// catch.
			JSONArray jsonItem = (JSONArray)json.get("items");
			
			// Every type but UPDATE appends and drops duplicates; UPDATE replaces the whole list
			// with the server's page 1.
			if(listType != LIST_TYPE.UPDATE) {
				for (int i = 0; i < jsonItem.length(); i++) 
					addListItem((JSONObject)jsonItem.get(i));
				
				if(listType==LIST_TYPE.INIT || listType==LIST_TYPE.SEARCH) {
		        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 5)); 
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
					if(listType == LIST_TYPE.INIT) {
						// On the first initial load of a tab in this session, the cached reply is
						// followed at once by an update() from the server, and selection and
						// dialog hiding are left to that update.
						if(!getTabRefresh(navigationBackup.tabIndex) && false == Common.NETWORK_NOT_CONNECTED) {
							update();
							return;
						}
					}
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 10));
		        }
				else if(listType==LIST_TYPE.MORE)
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
	        }
	        else {
	        	// Item changes and handler messages both go to the main thread queue in posting
	        	// order, so messages 5, 2 and 10 see the replaced list.
	        	replaceListItem(jsonItem);
	        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 5)); 
	        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
	        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 10));
	        	// Marks the tab as refreshed, so later initial loads skip the extra update; for
	        	// tab 0 the first mark also starts the live auto-run.
	        	setTabRefresh(navigationBackup.tabIndex);
	        }
			
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
        }
        catch(Exception e) {
        	e.printStackTrace();
        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
        	handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
        }
	}
	
	/**
	 * Shows the progress dialog first, then fetches in search mode off the UI thread.
	 */
	protected void searchThread() {
		new Thread(new Runnable() {
		    public void run() {
		    	if(null != handlerMessage)
		    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		    	
		    	getChannelJson(LIST_TYPE.SEARCH);
		    }
		}).start();
	}
	
	/**
	 * Replaces params, clearing the previous map, tags the request as a search, and waits for
	 * layout to size the pager adapter; it starts no fetch itself.
	 */
	public void search_init(String url, Map<String, String> params) {  
		this.url = url;
    	if(this.params != null) {
    		this.params.clear();
    		this.params = null;
    	}
    	this.params = params;  
    	this.params.put("mode", "search");
    	
    	ViewTreeObserver vto = mPager.getViewTreeObserver();
 	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
 	        @Override 
 	        public void onGlobalLayout() {
 	        	// Layout passes can run before the pager is measured; waiting for a nonzero height
 	        	// and then removing the listener calls setUpLayout exactly once with real
 	        	// dimensions.
 	        	if(mPager.getHeight() > 0) {
 	        		((DetailPagerAdapter)mPager.getAdapter()).setUpLayout(mPager.getWidth(), mPager.getHeight());
					ViewTreeObserver obs = mPager.getViewTreeObserver(); 
					obs.removeGlobalOnLayoutListener(this);
 	        	}
 	        } 
 	        
 	    }); 
	}
	
	@Override
	public boolean init(String url, Map<String, String> params) {  
		this.url = url;
    	if(this.params != null) {
    		this.params.clear();
    		this.params = null;
    	}
    	this.params = params;        	
    	
    	// The pager is sized here only when initBanner returns false; the method returns true
    	// either way.
    	if(false == initBanner(this.params)) {
    		ViewTreeObserver vto = mPager.getViewTreeObserver();
    	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
    	        @Override 
    	        public void onGlobalLayout() {
    	        	if(mPager.getHeight() > 0) {
    	        		((DetailPagerAdapter)mPager.getAdapter()).setUpLayout(mPager.getWidth(), mPager.getHeight());
    					
    					ViewTreeObserver obs = mPager.getViewTreeObserver(); 
    					obs.removeGlobalOnLayoutListener(this);
    	        	}
    	        	
    	        } 
    	        
    	    }); 
    	}
    	
    	return true;
	}
	
	protected void initThread() {
		new Thread(new Runnable() {
		    public void run() {
		    	if(null != handlerMessage)
		    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		    	
		    	getChannelJson(LIST_TYPE.INIT);
		    }
		}).start();
	}
	
	/**
	 * Example: with 3 total pages and page 3 loaded it returns false; otherwise the page number
	 * rises before the thread starts so the fetch reads the new value.
	 */
	public boolean more() {
		if(httpCurrentPage >= httpTotalPage) 
			return false;
		else
			httpCurrentPage++;
		
		new Thread(new Runnable() {
		    public void run() {
		    	if(null != handlerMessage)
		    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		    	
		    	getChannelJson(LIST_TYPE.MORE);
		    }
		}).start();
		
		return true;
	}
	
	/**
	 * Restarts from page 1 and fetches in UPDATE mode, which replaces the list rather than
	 * appending.
	 */
	public void update() {
		httpCurrentPage = 1;
		new Thread(new Runnable() {
		    public void run() {
		    	if(null != handlerMessage)
		    		handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		    	
		    	getChannelJson(LIST_TYPE.UPDATE);
		    }
		}).start();
	}
	
	@Override
	public void setTabRefresh(int whichTab) {
		// The flags are static fields of ActMain and shared by every activity; for tab 0 the
		// auto-run starts only when the flag goes from false to true.
		switch(whichTab) {
		case 0: 
			if(false == ActMain.tab1_refresh)
				startAutoRun();
			ActMain.tab1_refresh = true; 
			break;
		case 1: ActMain.tab2_refresh = true; break;
		case 2: ActMain.tab3_refresh = true; break;
		case 3: ActMain.tab4_refresh = true; break;
		default : break;
		}
	}
	
	@Override
	public boolean getTabRefresh(int whichTab) {
		// Returns the stored flag for tabs 0 to 3 and false for any other index.
		switch(whichTab) {
		case 0: 
			if(ActMain.tab1_refresh)
				return true;
			break;
		case 1: 
			if(ActMain.tab2_refresh)
				return true;
			break;
		case 2: 
			if(ActMain.tab3_refresh)
				return true;
			break;
		case 3: 
			if(ActMain.tab4_refresh)
				return true;
			break;
		default : break;
		}
		return false;
	}
	
	@Override
	public void startAutoRun() {
		new Thread(AutoRunLive).start();
	}
	
	/**
	 * Asks the live endpoint for one auto_run item of the current station; only an audio item is
	 * forwarded as message 6, so playback starts on the UI thread.
	 */
	private Runnable AutoRunLive = new Runnable() { 
        @Override 
        public void run() { 
        	try {
        		Map<String, String> params = new HashMap<String, String>();
    			params.put("st_guid", Config.station.getString("st_guid"));
    	        params.put("mode", "auto_run");
    	        params.put("page", "1");
    			params.put("cpp", "1");
    			params.put("device", "android");
    			params.put("app_type", Config.getAppTypeName());
    			params.put("ver", "1");
    			String http = HttpRequest.getString(m_context, URL.LIVE, HttpRequest.Method.GET, params, false, false);
    	
    			JSONObject json = new JSONObject(http);
    			JSONArray jsonItem = (JSONArray)json.get("items");
    			JSONObject obj = (JSONObject)jsonItem.get(0);
    			if(obj.getString("ct_type").equals("audio")) {
    				HashMap<String, String> liveInfo = new HashMap<String, String>();
    				liveInfo.put("url", obj.getString("ct_url"));
    				liveInfo.put("thumbnail", obj.getString("ch_thumbnail"));
    				liveInfo.put("ct_name", obj.getString("ct_name"));
    				liveInfo.put("ch_guid", obj.getString("ch_guid"));
    				handlerMessage.sendMessage(Message.obtain(handlerMessage, 6, (Object)liveInfo));
    			}
        	} catch(Exception e) {
        		// A missing station, empty items array or bad reply is only logged; nothing else
        		// happens.
        		Log.d(getPackageName(), "AutoRunLive faild");
        	}
        }
	};
	
	private void playAutoLiveRun(HashMap<String, String> info) {
		// The shared player info is reset before the new stream is set, then played from the URL
		// read back from the same instance.
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(info.get("url"), info.get("thumbnail"), info.get("ct_name"), info.get("ch_guid"), true);
        ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
	}
	
	private void clearInitializeData() {
		httpCurrentPage = 1;
		httpTotalPage = 1;
	}
	
	/**
	 * Runs on the UI thread; when called from there, as replaceListItem does, the clear happens at
	 * once, before the following adds.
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
					// A guid already in the map keeps its first copy; a guid lookup that throws
					// skips that item.
					if(mapItems.get(getItemGuid(json)) == null) {
						listItems.add(json);
						mapItems.put(getItemGuid(json), json);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void replaceListItem(final JSONArray jsonArray) {
		runOnUiThread(new Runnable() {
			public void run() {
				clearList();
		
				for(int i = 0; i < jsonArray.length(); i++) {
					try {
						// No duplicate check here, so a repeated guid in one reply appears twice
						// in the list but once in the map.
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)), jsonArray.getJSONObject(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	protected abstract String getItemGuid(JSONObject j) throws JSONException;
	
	@Override
	public void onClick(View v) {
		try {
			// The search button is routed through onSearchRequested so its visibility check
			// applies.
			if(btnSearchRight == v)
				onSearchRequested();
			else
				super.onClick(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Search is offered only while the search button is visible.
		if(View.VISIBLE == btnSearchRight.getVisibility())
			return super.onSearchRequested();
		else 
			return false;
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		// A system search delivers its query through a new intent to this activity, which opens a
		// fresh pager for the results.
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			String encodingQuery = null;
			try {
				// The raw query becomes the title and the URL-encoded form becomes the keyword; if
				// encoding fails, keyword is null.
				encodingQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(this, ActChannelDetailPager.class); 
			intent.putExtra("channelType", "specific_category");
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("title", query);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
	
			intent.putExtra("keyword", encodingQuery);
			intent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
			startActivityForResult(intent, 0); 
        }
	}
}
