/*
 * Loads a paged list of JSON items into a ListView, either from the server or from the local
 * download database, for subclasses that supply the page size and each item's guid. listItems
 * keeps the display order and mapItems indexes the same objects by guid, so an item whose guid is
 * already present is not added twice. init, search_init and storage_init set url and params and
 * start a ListAsyncTask. A cache load can chain an update load, more() appends the next page, and
 * update() re-fetches page 1. Background work changes the lists through runOnUiThread and drives
 * the progress dialog and adapter refresh through numbered handlerMessage codes.
 */
package com.welvivan.app.navi;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.adapter.ListAdapter;
import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.friend.ActFriend;
import com.welvivan.app.friend.DataForActMessage;
import com.welvivan.app.friend.TransparencySend;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActLive;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.control.WebImage;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.net.HttpRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActListNavigation extends ActTabNavigation implements IListView, View.OnClickListener {

	/**
	 * Intent extra key; onNewIntent puts SEARCH_CONTENT_LIST under it when it opens a search
	 * result screen.
	 */
	public static final String START_MAIN_ACTIVITY_MODE = "START_MODE";
	public static final String SEARCH_CONTENT_LIST = "SEARCH_CONTENT_LIST";
	public static final String STORAGE_CONTENT_LIST = "STORAGE_CONTENT_LIST";
	/**
	 * CACHE_CONTENT_LIST and UPDATE_CONTENT_LIST, like the two static keys, are passed to
	 * ListAsyncTask to choose how it loads.
	 */
	public final String CACHE_CONTENT_LIST = "CACHE_CONTENT_LIST";
	public final String UPDATE_CONTENT_LIST = "UPDATE_CONTENT_LIST";

	protected ListView viewList = null;
	/**
	 * more() fetches only while currentPage < totalPage; each server response overwrites totalPage
	 * from its "totalPage" field.
	 */
	protected int currentPage = 1;
	protected int totalPage = 1;
	/**
	 * Sent as the "cpp" request parameter; setPagePerCount must set it.
	 */
	protected int pagePerCount;
	protected String url = null;
	/**
	 * Shared request map; every load and update() writes "page", "cpp", "device" and "app_type"
	 * into it before each request.
	 */
	protected Map<String, String> params = null;
	protected ArrayList<JSONObject> listItems = new ArrayList<JSONObject>();
	protected HashMap<String, JSONObject> mapItems = new HashMap<String, JSONObject>();

	public enum LIST_TYPE {
		INIT,
		MORE,
		UPDATE,
		SEARCH
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When forceLogin is set and the user is not logged in, the login dialog opens with
		// request 505 and the method returns, so the handler and list view are not set up.
		if (getIntent().getBooleanExtra("forceLogin", false)) {
			if (!Util.isLogin(m_context)) {
				Intent intent = new Intent(m_context, TransparentLoginDialog.class);
				startActivityForResult(intent, 505);
				return;
			}
		}

		// Runs before any load, because every request sends pagePerCount.
		setPagePerCount();

		// Message codes: 0 shows (arg1 1) or hides the progress dialog, 2 refreshes the adapter, 1
		// starts the cache load, 4 loads the next page, 9 and 8 pass arg1 as a position to the
		// hooks, 6 plays auto-run audio; exceptions are printed and dropped.
		handlerMessage = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 0: // show / hide progress dialog
						if (1 == msg.arg1) {
							Common.showTransparentDialog(m_context, true);
						} else {
							Common.showTransparentDialog(m_context, false);
						}
						break;

					case 2: // data set changed
						// Message.obtain(handler, 2) leaves arg1 at 0, so those senders get
						// DataSetChanged(false).
						if (1 == msg.arg1) {
							((ListAdapter) viewList.getAdapter()).DataSetChanged(true);
						} else {
							((ListAdapter) viewList.getAdapter()).DataSetChanged(false);
						}

						break;

					case 1:
						initThread();
						break;

					case 4:
						more();
						break;

					case 9:
						onDeleteStorageList(msg.arg1);
						break;

					case 8:
						onThumbnailClick(msg.arg1);
						break;

					case 6: // auto run live
						playAutoLiveRun((HashMap<String, String>) msg.obj);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			// for List view (Channel View)
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Fills layoutContent, provided by the superclass, with the list layout; the list and
			// the channel header are found inside it.
			inflater.inflate(R.layout.channel_layout, layoutContent);
			viewList = (ListView) layoutContent.findViewById(R.id.layout_contentList);
			viewList.setCacheColorHint(0);
			viewList.setBackgroundColor(0xFFFFFFFF); // Background Color
			viewList.setBackgroundResource(R.drawable.rounded_corner);

			// Make Channel Item.
			if (getClass().equals(ActHome.class)) {
				final Intent getIntent = getIntent();
				String homeType = getIntent.getStringExtra("home_type");

				if (homeType.equals("homeOfChannel")) {
					layoutContent.findViewById(R.id.layout_channelItem).setVisibility(View.VISIBLE);
					WebImage imageThumb = (WebImage) layoutContent.findViewById(R.id.imgChThumb);
					imageThumb.load(getIntent.getStringExtra("ch_thumbnail"), true);

					final TextView textTitle = (TextView) layoutContent.findViewById(R.id.textTitle);
					textTitle.setText(getIntent.getStringExtra("ch_name"));

					final TextView textStationTitle = (TextView) layoutContent.findViewById(R.id.textStation);
					textStationTitle.setText(getIntent.getStringExtra("st_name"));

					String post = Util.IsEmpty(getIntent.getStringExtra("possible_upload"));
					final ImageView btnSend = (ImageView) layoutContent.findViewById(R.id.btn_send);

					// The send button is kept only when possible_upload is "true"; otherwise it is
					// hidden.
					if (post.equals("true")) {
						btnSend.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Logged-in users go straight to the send screen; others get the
								// login dialog (request 507) carrying the same channel thumbnail,
								// guid and name as RETURN_DATA.
								if (Util.isLogin(m_context)) {
									Intent intent = new Intent(m_context, TransparencySend.class);
									intent.putExtra("thumb", getIntent.getStringExtra("ch_thumbnail"));
									intent.putExtra("id", getIntent.getStringExtra("ch_guid"));
									intent.putExtra("name", getIntent.getStringExtra("ch_name"));
									intent.putExtra("ChannelPost", true);
									startActivityForResult(intent, 0);
								}
								else {
									Intent intent = new Intent(m_context, TransparentLoginDialog.class);

									DataForActMessage data = new DataForActMessage(getIntent.getStringExtra("ch_thumbnail"),
											getIntent.getStringExtra("ch_guid"),
											getIntent.getStringExtra("ch_name"), true);

									intent.putExtra("RETURN_DATA", data);
									startActivityForResult(intent, 507);
								}
							}
						});
					}
					else {
						btnSend.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Implementations must set pagePerCount.
	 */
	protected abstract void setPagePerCount();

	/**
	 * No-op hook, reached through handler code 8 with arg1 as the position.
	 */
	protected void onThumbnailClick(int position) {
	}

	/**
	 * No-op hook, reached through handler code 9 with arg1 as the position.
	 */
	protected void onDeleteStorageList(int position) {
	}

	private void clearList() {
		// the list threads change the items: the list view sees each change on the UI thread, with its notice
		runOnUiThread(new Runnable() {
			public void run() {
				mapItems.clear();
				listItems.clear();
				((ArrayAdapter<?>) viewList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * The clear and the refill are separate UI runnables posted in that order, so the old items
	 * are gone before the new ones go in. Items with the same guid are all added to listItems, but
	 * mapItems keeps only the last: [A, B, A] gives 3 rows and 2 map entries.
	 */
	private void replaceListItem(final JSONArray jsonArray) {
		clearList();

		runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						listItems.add(i, jsonArray.getJSONObject(i));
						mapItems.put(getItemGuid(jsonArray.getJSONObject(i)), jsonArray.getJSONObject(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((ArrayAdapter<?>) viewList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * The guid is the key in mapItems that stops addListItem from adding duplicates.
	 */
	protected abstract String getItemGuid(JSONObject jsonObject) throws JSONException;

	/**
	 * Removes the item from both collections on the caller's thread without notifying the adapter,
	 * so the caller refreshes the view. A position out of range throws, because only JSONException
	 * is caught.
	 */
	protected void removeListItem(int position) {
		try {
			mapItems.remove(getItemGuid(listItems.get(position)));
			listItems.remove(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips an item whose guid is already in mapItems, so overlapping pages add nothing twice. If
	 * getItemGuid throws, the item is left out.
	 */
	private void addListItem(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mapItems.get(getItemGuid(json)) == null) {
						listItems.add(json);
						mapItems.put(getItemGuid(json), json);
						((ArrayAdapter<?>) viewList.getAdapter()).notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The request runs on its own thread because it does network I/O.
	 */
	public void startAutoRun() {
		new Thread(AutoRunLive).start();
	}

	/**
	 * Asks for one live item (page 1, cpp 1) of the current station. Only an audio item is passed
	 * on, through handler code 6, so playback starts on the UI thread. An empty items array throws
	 * at get(0), and nothing plays.
	 */
	private Runnable AutoRunLive = new Runnable() {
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

				String response = HttpRequest.getString(m_context, URL.LIVE, HttpRequest.Method.GET, params, false, false);

				JSONObject json = new JSONObject(response);
				JSONArray items = (JSONArray) json.get("items");
				JSONObject item = (JSONObject) items.get(0);

				if (item.getString("ct_type").equals("audio")) {
					HashMap<String, String> liveInfo = new HashMap<String, String>();
					liveInfo.put("url", item.getString("ct_url"));
					liveInfo.put("thumbnail", item.getString("ch_thumbnail"));
					liveInfo.put("ct_name", item.getString("ct_name"));
					liveInfo.put("ch_guid", item.getString("ch_guid"));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 6, liveInfo));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Clears the previous audio info before setting the new one, then plays the content URL read
	 * back from the same singleton.
	 */
	private void playAutoLiveRun(HashMap<String, String> info) {
		ServerAudioInfo.getInstance().resetAudioInfo();
		ServerAudioInfo.getInstance().setAudioInfo(
				info.get("url"),
				info.get("thumbnail"),
				info.get("ct_name"),
				info.get("ch_guid"),
				true);
		ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
	}

	/**
	 * Maps tab indexes 0 to 3 to the ActMain refresh flags; any other index gives false.
	 */
	public boolean getTabRefresh(int whichTab) {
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
		}

		return false;
	}

	/**
	 * Marks the tab as refreshed. For tab 0 only the first call also starts the live auto-run,
	 * since the flag is already true afterwards. Other indexes are ignored.
	 */
	public void setTabRefresh(int whichTab) {
		switch (whichTab) {
		case 0:
			if (!ActMain.tab1_refresh) {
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

	/**
	 * The old map is cleared, so the caller must pass a different map object. WiFi or WiMAX adds
	 * network_type "wifi", 3G adds "3g", and other networks add nothing. The search load skips the
	 * cache-then-update chain.
	 */
	public void search_init(String url, Map<String, String> params) {
		this.url = url;
		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}

		if (Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
			params.put("network_type", "wifi");
		}
		else {
			if (Common.NETWORK_3G) {
				params.put("network_type", "3g");
			}
		}

		this.params = params;
		this.params.put("mode", "search");

		new ListAsyncTask().execute(SEARCH_CONTENT_LIST);
	}

	// Start from storage channels.
	public void storage_init(Map<String, String> params) {
		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}

		this.params = params;

		new ListAsyncTask().execute(STORAGE_CONTENT_LIST);
	}

	public boolean init(String url, Map<String, String> params) {
		this.url = url;

		if (this.params != null) {
			this.params.clear();
			this.params = null;
		}

		this.params = params;

		// The list load starts here only when initBanner returns false; the method returns true in
		// every case.
		if (!initBanner(this.params)) {
			initThread();
		}

		return true;
	}

	private void initThread() {
		// A cache load goes first; onPostExecute decides whether an update load follows.
		new ListAsyncTask().execute(CACHE_CONTENT_LIST);
	}

	/**
	 * Pull-to-top refresh: shows the dialog, scrolls to the first row, then fetches page 1 on a
	 * thread and replaces the whole list.
	 */
	public void update() {
		if (handlerMessage != null) {
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		}

		viewList.setSelection(0);

		final Runnable refreshListThread = new Runnable() {
			public void run() {
				params.put("page", "1");
				params.put("cpp", Integer.toString(pagePerCount));
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());

				String ret = null;
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);

				ret = HttpRequest.getString(
						m_context,
						url,
						HttpRequest.Method.GET,
						params,
						false,
						true,
						cookie);

				try {
					JSONObject json = new JSONObject(ret);
					totalPage = Integer.parseInt(json.getString("totalPage"));
					// Resets paging so more() continues from page 2.
					currentPage = 1;
					JSONArray jsonItem = (JSONArray) json.get("items");
					replaceListItem(jsonItem);
				} catch (Exception e) {
					// Reached when the request fails to give JSON with a numeric totalPage; the
					// list empties and the empty-text view is shown.
					clearList();

					handlerMessage.post(new Runnable() {
						public void run() {
							((TextView) layoutContent.findViewById(R.id.empty_textView)).setVisibility(View.VISIBLE);
						}
					});

					if (handlerMessage != null) {
						// Code 2 with arg1 1 refreshes the adapter, then code 0 with arg1 0 hides
						// the dialog.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}

					return;
				}

				handlerMessage.post(new Runnable() {
					public void run() {
						((TextView) layoutContent.findViewById(R.id.empty_textView)).setVisibility(View.GONE);
					}
				});

				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				}
			}
		};
		new Thread(refreshListThread).start();
	}

	/**
	 * currentPage is raised before the thread starts, so it requests the next page. With
	 * currentPage 1 and totalPage 3, calls ask for pages 2 and 3, and later calls do nothing.
	 * Always returns true.
	 */
	public boolean more() {
		if (currentPage < totalPage) {
			if (handlerMessage != null) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
			}
			currentPage++;

			final Runnable moreThread = new Runnable() {
				public void run() {
					try {
						params.put("page", Integer.toString(currentPage));
						params.put("cpp", Integer.toString(pagePerCount));
						params.put("device", "android");
						params.put("app_type", Config.getAppTypeName());

						String ret = null;
						String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
						Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);

						ret = HttpRequest.getString(
								m_context,
								url,
								HttpRequest.Method.GET,
								params,
								false,
								false,
								cookie);

						JSONObject json = new JSONObject(ret);
						totalPage = Integer.parseInt(json.getString("totalPage"));
						JSONArray jsonItem = (JSONArray) json.get("items");

						for (int i = 0; i < jsonItem.length(); i++) {
							// Items are appended through addListItem, so guids already shown are
							// skipped.
							addListItem((JSONObject) jsonItem.get(i));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (handlerMessage != null) {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
				}
			};
			new Thread(moreThread).start();
		}

		return true;
	}

	/**
	 * The search button starts a search; any other view goes to the superclass.
	 */
	public void onClick(View v) {
		try {
			if (btnSearchRight == v) {
				onSearchRequested();
				return;
			}

			super.onClick(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Search is allowed only while the search button is visible.
	 */
	public boolean onSearchRequested() {
		if (btnSearchRight.getVisibility() == View.VISIBLE) {
			return super.onSearchRequested();
		}
		else {
			return false;
		}
	}

	/**
	 * The query is URL-encoded for the "keyword" extra, while the raw query becomes the title: "a
	 * b" gives "a+b". The target activity is the same class as this one, and its extras depend on
	 * that class.
	 */
	public void onNewIntent(Intent newIntent) { // Search
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			String encodingQuery = null;

			try {
				encodingQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Intent intent = null;

			try {
				if (getClass() == ActHome.class) {
					intent = new Intent(this, ActHome.class);
					intent.putExtra("st_guid", Config.station.getString("st_guid"));
					intent.putExtra("ch_type", "G");
					intent.putExtra("ch_guid", params.get("ch_guid"));
				}
				else if (getClass() == ActLive.class) {
					intent = new Intent(this, ActLive.class);
					intent.putExtra("st_guid", Config.station.getString("st_guid"));
				}
				else if (getClass() == ActChannel.class) {
					intent = new Intent(this, ActChannel.class);
					intent.putExtra("channelType", navigationBackup.channelType);
				}
				else if (getClass() == ActFriend.class) {
					intent = new Intent(this, ActFriend.class);
					intent.putExtra("limit", "all");
				}

				intent.putExtra("parent_name", navigationBackup.title);
				intent.putExtra("title", query);
				intent.putExtra("tab_name", navigationBackup.strTabName);
				intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
				intent.putExtra("keyword", encodingQuery);
				intent.putExtra(START_MAIN_ACTIVITY_MODE, SEARCH_CONTENT_LIST);

				startActivityForResult(intent, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * param[0] picks the source: STORAGE_CONTENT_LIST reads the download database, and the other
	 * three request url. Those three differ only in the two boolean flags passed to
	 * HttpRequest.getString.
	 */
	public class ListAsyncTask extends AsyncTask<String, Void, Void> {

		private String methodOfContentList = null;
		private boolean isEmpty = false;
		JSONObject json = null;

		protected Void doInBackground(String... param) {
			try {
				methodOfContentList = param[0];

				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				}

				boolean change = false;

				// Network path: always asks for page 1 with pagePerCount items.
				if (!methodOfContentList.equals(STORAGE_CONTENT_LIST)) {
					String ret = null;
					params.put("page", "1");
					params.put("cpp", Integer.toString(pagePerCount));
					params.put("device", "android");
					params.put("app_type", Config.getAppTypeName());

					try {
						String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
						Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);

						if (methodOfContentList.compareTo(CACHE_CONTENT_LIST) == 0) {
							ret = HttpRequest.getString(
									m_context,
									url,
									HttpRequest.Method.GET,
									params,
									true,
									true,
									cookie);
						}
						else if (methodOfContentList.compareTo(UPDATE_CONTENT_LIST) == 0) {
							ret = HttpRequest.getString(
									m_context,
									url,
									HttpRequest.Method.GET,
									params,
									false,
									true,
									cookie);
						}
						else if (methodOfContentList.compareTo(SEARCH_CONTENT_LIST) == 0) {
							ret = HttpRequest.getString(
									m_context,
									url,
									HttpRequest.Method.GET,
									params,
									false,
									false,
									cookie);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// When the response is missing or has no numeric totalPage, the list is
					// cleared and marked empty and the dialog hidden. onPostExecute still runs
					// afterwards and may chain an update load.
					try {
						json = new JSONObject(ret);
						totalPage = Integer.parseInt(json.getString("totalPage"));
					} catch (Exception e) {
						clearList();
						isEmpty = true;

						handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));

						return null;
					}

					JSONArray jsonItem = (JSONArray) json.get("items");

					// An update replaces the whole list; cache and search loads append through the
					// guid check.
					if (methodOfContentList.equals(UPDATE_CONTENT_LIST)) {
						replaceListItem(jsonItem);
						change = true;
					}
					else {
						for (int i = 0; i < jsonItem.length(); i++) {
							addListItem((JSONObject) jsonItem.get(i));
						}
					}
				}
				else {
					// Storage path: each stored guid's content info is read from the database as a
					// stream and parsed as one JSON item. A null guid list counts as empty
					// storage.
					ArrayList<String> list_ctGuid = DownloadDBConnector.getAllContentsPrimaryKey(m_context);
					JSONArray jsonItem = null;

					if (list_ctGuid != null) {
						if (list_ctGuid.size() > 0) {
							change = true;
							jsonItem = new JSONArray();
						}

						for (int i = 0; i < list_ctGuid.size(); i++) {
							InputStream in = DownloadDBConnector.getContentsInfo(m_context, list_ctGuid.get(i));
							String itemObject = HttpRequest.s2s(in);
							JSONObject itemJson = new JSONObject(itemObject);
							jsonItem.put(itemJson);
						}

						for (int i = 0; i < jsonItem.length(); i++) {
							addListItem((JSONObject) jsonItem.get(i));
						}
					}
					else { // Storage Channel is empty.
						isEmpty = true;
					}
				}

				// The dialog is not hidden here on success; onPostExecute hides it, or leaves it
				// to the next chained task.
				if (handlerMessage != null) {
					if (change) {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
					}
					else {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));
					}
				}

			} catch (Exception e) {
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				}

				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so it can change views directly.
		 */
		protected void onPostExecute(Void v) {
			if (isEmpty) {
				((TextView) layoutContent.findViewById(R.id.empty_textView)).setVisibility(View.VISIBLE);
			}
			else {
				((TextView) layoutContent.findViewById(R.id.empty_textView)).setVisibility(View.GONE);
			}

			// Home channel screens copy the header from the first item when the station title is
			// blank. Each ch_guid is recorded in ActHome.cachedChGuid, so its update load is
			// chained only once.
			if (url.equals(URL.HOME)) {
				String homeType = params.get("home_type");

				if (homeType != null && homeType.equals("homeOfChannel")) {
					if (methodOfContentList.equals(CACHE_CONTENT_LIST)) {
						layoutContent.findViewById(R.id.layout_channelItem).setVisibility(View.VISIBLE);

						try {
							final TextView textStationTitle = (TextView) layoutContent.findViewById(R.id.textStation);

							if (Util.IsEmpty(textStationTitle.getText().toString()).equals("")) {
								final TextView textTitle = (TextView) layoutContent.findViewById(R.id.textTitle);
								textTitle.setText(listItems.get(0).getString("ch_name"));
								textStationTitle.setText(listItems.get(0).getString("st_name"));

								WebImage imageThumb = (WebImage) layoutContent.findViewById(R.id.imgChThumb);
								imageThumb.load(listItems.get(0).getString("ch_thumbnail"), true);
							}
						} catch (Exception e) {
							layoutContent.findViewById(R.id.layout_channelItem).setVisibility(View.GONE);
						}
						// The channel was already refreshed, so only the dialog is hidden.
						if (ActHome.cachedChGuid.get(params.get("ch_guid")) != null) {
							handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
							return;
						}

						ActHome.cachedChGuid.put(params.get("ch_guid"), "cached");

						if (!Common.NETWORK_NOT_CONNECTED) {
							new ListAsyncTask().execute(UPDATE_CONTENT_LIST);
							return;
						}
					}
				}
			}

			// A cache load chains an update load when this tab is not yet marked refreshed and the
			// network is connected. A finished update marks the tab, so later cache loads stop
			// there.
			if (methodOfContentList.compareTo(CACHE_CONTENT_LIST) == 0) {
				if (!getTabRefresh(navigationBackup.tabIndex) && !Common.NETWORK_NOT_CONNECTED) {
					new ListAsyncTask().execute(UPDATE_CONTENT_LIST);
					return;
				}
			}
			else if (methodOfContentList.compareTo(UPDATE_CONTENT_LIST) == 0) {
				setTabRefresh(navigationBackup.tabIndex);
			}

			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}

		protected void onCancelled() {

			super.onCancelled();
		}
	}

	/**
	 * Switches on resultCode, not requestCode. Result 601 reloads the list from the server; every
	 * other result goes to the superclass.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 601:
			new ListAsyncTask().execute(UPDATE_CONTENT_LIST);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
