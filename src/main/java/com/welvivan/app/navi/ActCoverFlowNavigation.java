/*
 * Shows a paged list of channel JSON items from an HTTP endpoint in a cover-flow widget, with a
 * title and description for the centred item. init, search_init, update and more each start a
 * worker thread that calls getChannelJson with a list type. getChannelJson fetches a page, reads
 * the totals, fills listItems and mapItems on the UI thread, and posts numbered messages to
 * handlerMessage, which refreshes the adapter, the texts, the selection and the progress dialog on
 * the main thread. An INIT load is followed by an UPDATE when the current tab has not been
 * refreshed yet, and the first refresh of tab 0 also starts a one-item live-audio lookup. onCreate
 * must run before any load, because it creates the handler and the views.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannelCoverFlow;
import com.welvivan.app.channel.CoverFlowAdapter;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.control.CoverFlow;
import com.welvivan.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActCoverFlowNavigation extends ActTabNavigation implements IListView{

	protected CoverFlow coverFlow;
	protected TextView txtTitle;
	protected TextView txtDesc;
    
    /**
     * Page size, sent as "cpp" with every list request.
     */
    protected final int HTTP_PAGE_PER_COUNT = 15;
	/**
	 * One-based page index: more increments it, while update and clearInitializeData reset it to
	 * 1.
	 */
	protected int httpCurrentPage = 1;
    protected int httpTotalPage = 1;
    protected int totalItem = 0;

    /**
     * Stops a second "more" load from starting. It is set false before the worker starts and set
     * back to true after getChannelJson returns.
     */
    private boolean isMoreFinish = true;
    
    protected String url = null;
    protected Map<String, String> params = null;
    
    /**
     * Ordered list used by the adapter, paired with a map keyed by getItemGuid that addListItem
     * uses to skip duplicates. Both are only changed inside runOnUiThread runnables.
     */
    protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();
    protected HashMap<String, JSONObject> mapItems = new HashMap<String, JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With forceLogin set and no login, the content is not inflated and only the login dialog
		// starts, with request code 505.
		boolean forceLogin = getIntent().getBooleanExtra("forceLogin", false);
		if( forceLogin == false || Util.isLogin(m_context) == true ) {
			
			// Message codes: 0 shows or hides the progress dialog by arg1, 1 starts the INIT load,
			// 2 refreshes the adapter, 4 loads more, 6 plays live audio from obj, and 10 sets the
			// default selection. The handler is built on the main thread, so every case touches
			// views safely.
			handlerMessage = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					try {
						switch(msg.what) {
							case 0:	//progress bar
								if( 1 == msg.arg1 ) {
									Common.showTransparentDialog(m_context, true);
								} else {
									Common.showTransparentDialog(m_context, false);
								}
								break;
							case 1: //init thread
								initThread();
								break;
							case 2:
								if( 1 == msg.arg1 ) {
									((CoverFlowAdapter)coverFlow.getAdapter()).DataSetChanged(true);
									
									// With more than one item, index 1 is shown, matching the
									// selection made by message 10. For example, totalItem 5 shows
									// the "ch_name" and "ch_desc" of listItems[1]. totalItem is
									// the server's total count, not the list size.
									if( totalItem > 1 ) {
										txtTitle.setText(listItems.get(1).getString("ch_name"));
										if( txtDesc.getVisibility() == View.GONE )
											txtDesc.setVisibility(View.VISIBLE);
										txtDesc.setText(listItems.get(1).getString("ch_desc"));
									} else if( totalItem == 1 ) {
										txtTitle.setText(listItems.get(0).getString("ch_name"));
										if( txtDesc.getVisibility() == View.GONE )
											txtDesc.setVisibility(View.VISIBLE);
										txtDesc.setText(listItems.get(0).getString("ch_desc"));
									} else {
										txtTitle.setText("No data");
										txtDesc.setVisibility(View.GONE);
									}
									
								} else {
									((CoverFlowAdapter)coverFlow.getAdapter()).DataSetChanged(false);
								}
								break;
							case 4: //more
								more();
								break;
							case 6:	//audio play
								playAutoLiveRun((HashMap<String,String>)msg.obj);
								break;
							case 10: //set default view
								if( totalItem > 1 ) {
									coverFlow.setSelection(1);
								} else if( totalItem == 1 ) {
									coverFlow.setSelection(0);
								}
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.coverflow, layoutContent);

			coverFlow = (CoverFlow) findViewById(R.id.coverFlow);
			txtTitle = (TextView) findViewById(R.id.txt_title);
			txtDesc = (TextView) findViewById(R.id.txt_desc);
			
	        // Fixes the cover flow at 220dp, converted to pixels, at full width.
	        coverFlow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.dip2px(m_context, 220)));
		} else {
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		}
	}
	
    /**
     * Returns the key used in mapItems to tell items apart. It may throw if the item lacks the
     * field.
     */
    protected abstract String getItemGuid(JSONObject jObj) throws JSONException;

    /**
     * Runs on a worker thread. It adds the paging keys to the shared params map, so the map passed
     * to init or search_init is changed in place.
     */
    private void getChannelJson(ActListNavigation.LIST_TYPE type) {
    	try {
    		params.put("page", Integer.toString(httpCurrentPage));
            params.put("cpp", Integer.toString(HTTP_PAGE_PER_COUNT));
            params.put("device", "android");
            params.put("app_type", Config.getAppTypeName());
            
    		String http = null;
    		
    		// The list type only picks the two boolean flags given to HttpRequest. SEARCH and MORE
    		// share the same call.
    		switch(type) {
    			case INIT:
    			{
        			http = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, true, true);
    			}
    			break;
    			case UPDATE:
    			{
        			http = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, false, true);
    			}
    			break;
    			case SEARCH:
    			case MORE:
        			http = HttpRequest.getString(m_context, url, HttpRequest.Method.GET, params, false, false);
    				break;
    		}
    		
    		JSONObject json;

    		// A null or non-JSON response empties the list and totals and redraws. For INIT while
    		// the network flag says connected, it hands over to update(), whose thread hides the
    		// progress dialog later, so it is not hidden here.
    		try {
    			json = new JSONObject(http);
    		} catch( Exception e ) {
    			clearList();
				clearInitializeData();
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
				
				if( true == type.equals(ActListNavigation.LIST_TYPE.INIT) && false == Common.NETWORK_NOT_CONNECTED ) {
					update();
					return;
				}
				
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				
				return;
    		}
    		
            // MORE keeps the totals read from the first page.
            if( type == LIST_TYPE.INIT ||
            		type == LIST_TYPE.UPDATE ||
            		type == LIST_TYPE.SEARCH ) {
            	try {
    	            httpTotalPage = Integer.parseInt(json.getString("totalPage"));
    	            totalItem = Integer.parseInt(json.getString("totalItem"));
    	            
    	            ((CoverFlowAdapter)coverFlow.getAdapter()).setTotalPage(httpTotalPage);
            	} catch( Exception e ) {
            		clearList();
    				clearInitializeData();
    				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
    				
    				if( true == type.equals(ActListNavigation.LIST_TYPE.INIT) && false == Common.NETWORK_NOT_CONNECTED ) {
    					update();
    					return;
    				}
    				
    				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
    				
    				return;
            	}
            }
            
    		// A missing "items" array throws to the outer catch, which still hides the progress
    		// dialog below.
    		JSONArray jsonItem = (JSONArray)json.get("items");

	        // replaceListItem's runnable is queued on the main looper before messages 10 and 2, so
	        // the list is already replaced when the selection and texts update.
	        if( type == LIST_TYPE.UPDATE || type == LIST_TYPE.SEARCH ) {
	        	replaceListItem(jsonItem);
	            
	            handlerMessage.sendMessage(Message.obtain(handlerMessage, 10));
	            handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
				
	            // Marks this tab refreshed, and this can start the auto-run on tab 0.
	            setTabRefresh(navigationBackup.tabIndex);
			} else {
	            // INIT and MORE append items, and addListItem skips guids that are already
	            // present.
	            for (int i = 0; i < jsonItem.length(); i++) {
	                addListItem((JSONObject)jsonItem.get(i));
	            }
				
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
				
				// After the first load, a tab not yet refreshed gets a fresh UPDATE. The early
				// return leaves the progress dialog to that thread.
				if( type == LIST_TYPE.INIT ) {
		            handlerMessage.sendMessage(Message.obtain(handlerMessage, 10));
					
					if( false == getTabRefresh(navigationBackup.tabIndex) && false == Common.NETWORK_NOT_CONNECTED ) {
						update();
						return;
					}
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    	// Reached after a successful append or replace and after any caught exception, and hides
    	// the progress dialog.
    	handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
    }
    
    /**
     * Replaces the request parameters with map and tags it mode=search. The previous map is
     * emptied before being dropped.
     */
    public void search_init(final String url, final Map<String, String> map) {
    	this.url = url;
    	
        if( null != this.params ) {
        	this.params.clear();
        	this.params = null;
        }
        this.params = map;
        // search_init changes the caller's map.
        this.params.put("mode", "search");
        
		new Thread(new Runnable() { 
			public void run() { 
				if( null != handlerMessage ) 
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				getChannelJson(LIST_TYPE.SEARCH);
			}
		} ).start(); 
    }

	/**
	 * When initBanner returns false the INIT load starts at once; otherwise it is not started
	 * here. The method always returns true.
	 */
	public boolean init(String url, Map<String, String> params) {
    	this.url = url;
    	
        if( null != this.params ) {
        	this.params.clear();
        	this.params = null;
        }
        this.params = params;
        
        if( false == initBanner(this.params) )
        	initThread();
        
		return true;
	}

	private void initThread() {
		new Thread(new Runnable() { 
			public void run() { 
				if( null != handlerMessage ) 
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				getChannelJson(LIST_TYPE.INIT);
			}
		} ).start();
	}

	/**
	 * Returns true only when a new page load was started. For example, with page 2 of 3, the page
	 * becomes 3, the adapter moves on and page 3 is fetched; the next call sees 3 < 3 and returns
	 * false.
	 */
	public boolean more() {
		boolean result = false;
		
		if( isMoreFinish == true ) {
			if( httpCurrentPage < httpTotalPage ) {
				httpCurrentPage++;
				((CoverFlowAdapter)coverFlow.getAdapter()).nextPage();
				
				isMoreFinish = false;
				new Thread(new Runnable() { 
					public void run() { 
						if( null != handlerMessage ) 
							handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
						getChannelJson(LIST_TYPE.MORE);
						isMoreFinish = true;
					}
				} ).start(); 
				
				result = true;
			}
		}

		return result;
	}

	/**
	 * Reloads from page 1 and replaces the whole list. It does not touch isMoreFinish.
	 */
	@Override
	public void update() {
		httpCurrentPage = 1; //reset
		((CoverFlowAdapter)coverFlow.getAdapter()).resetPage();
		
		new Thread(new Runnable() { 
			public void run() { 
				if( null != handlerMessage ) 
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				getChannelJson(LIST_TYPE.UPDATE);
			}
		} ).start();
	}
	
	@Override
	public void setTabRefresh(int whichTab) {
		switch( whichTab ) {
			case 0: 
				if( false == ActMain.tab1_refresh ) { //최초 설정 시에만 호출
					startAutoRun();
				}
				ActMain.tab1_refresh = true;
				break;
			case 1: ActMain.tab2_refresh = true; break;
			case 2: ActMain.tab3_refresh = true; break;
			case 3: ActMain.tab4_refresh = true; break;
		}
	}

	@Override
	public boolean getTabRefresh(int whichTab) {
		switch( whichTab ) {
			case 0: if( ActMain.tab1_refresh ) { return true; } break;
			case 1: if( ActMain.tab2_refresh ) { return true; } break;
			case 2: if( ActMain.tab3_refresh ) { return true; } break;
			case 3: if( ActMain.tab4_refresh ) { return true; } break;
		}
		return false;
	}
	
	@Override
	public void startAutoRun() {
		new Thread(AutoRunLive).start();
	}
	
	/**
	 * Asks URL.LIVE for one item (page 1, cpp 1) for the current station. Only when that item's
	 * ct_type is "audio" does it post message 6 with the stream url, thumbnail, name and guid. A
	 * missing station, an empty list or a missing key is only logged.
	 */
	private Runnable AutoRunLive = new Runnable() {
        public void run() {
        	try {
        		HashMap<String, String> params = new HashMap<String, String>();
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
        		JSONObject item = (JSONObject)jsonItem.get(0);
        		
        		//only audio
        		if( item.getString("ct_type").equals("audio") ) {
            		HashMap<String, String> liveInfo = new HashMap<String, String>();
            		liveInfo.put("url", item.getString("ct_url"));
            		liveInfo.put("thumbnail", item.getString("ch_thumbnail"));
            		liveInfo.put("ct_name", item.getString("ct_name"));
            		liveInfo.put("ch_guid", item.getString("ch_guid"));
            		
            	 	handlerMessage.sendMessage(Message.obtain(handlerMessage, 6, liveInfo));	
        		}
        	} catch( Exception e ) {
        		Log.d(getPackageName(), "AutoRunLive faild");
        	}
        }
	};
       
	/**
	 * Runs on the main thread from message 6. It resets the shared audio singleton before loading
	 * the new info, then plays the URL read back from it.
	 */
	private void playAutoLiveRun(HashMap<String, String> info) {
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(info.get("url"), info.get("thumbnail"), info.get("ct_name"), info.get("ch_guid"), true);
        ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
	}
	
	/**
	 * Runs directly on the calling thread, unlike clearList, so the totals reset before the list
	 * is emptied.
	 */
	private void clearInitializeData() {
		httpCurrentPage = 1;
	    httpTotalPage = 1;
	    totalItem = 0;
	}
	
	/**
	 * When called from the UI thread, as inside replaceListItem, the runnable runs at once.
	 * Otherwise it is queued.
	 */
	private void clearList() {
		runOnUiThread(new Runnable() {
			public void run() {
		    	mapItems.clear();
		    	listItems.clear();
			}
		});
	}
	
	/**
	 * Unlike addListItem, it does not check for duplicates. An item whose guid throws is still
	 * kept in listItems but left out of mapItems.
	 */
	private void replaceListItem(final JSONArray jsonArray) {
		runOnUiThread(new Runnable() {
			public void run() {
				clearList();
		
				for( int i = 0; i < jsonArray.length(); i++ ) {
					try {
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)), jsonArray.getJSONObject(i));
					} catch( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The first item seen for a guid wins, and later copies are dropped.
	 */
	private void addListItem(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if( null == mapItems.get(getItemGuid(json)) ) {
						listItems.add(json);
						mapItems.put(getItemGuid(json), json);
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		try {
			if( btnSearchRight == v ) {
				onSearchRequested();
			} else {
				super.onClick(v);
			}
		} catch( Exception e ) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public boolean onSearchRequested() {
		if( btnSearchRight.getVisibility() == View.VISIBLE ) {
			return super.onSearchRequested();
		}
		return false;
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
	    String action = newIntent.getAction();

	    if (Intent.ACTION_SEARCH.equals(action)) {
	        String query = newIntent.getStringExtra(SearchManager.QUERY);

			String encodingQuery = null;
			try {
				encodingQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ActChannelCoverFlow.class); {
		    	intent.putExtra("channelType", "specific_category");
		    	// The parent name, tab name and category index are carried over from
		    	// navigationBackup, so the search results open in the current context.
		    	intent.putExtra("parent_name", navigationBackup.title);
		    	intent.putExtra("title", query);
		    	intent.putExtra("tab_name", navigationBackup.strTabName);
		    	intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
		    	intent.putExtra("keyword", encodingQuery);
		    	intent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
			}
			startActivityForResult(intent, 0);
	    }
	}
}
