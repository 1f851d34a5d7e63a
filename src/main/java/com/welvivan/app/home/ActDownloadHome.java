/*
 * Shows a paged list of a group channel's content items fetched from the home endpoint, and opens
 * a viewer for the item the user taps. onCreate inflates the list and starts a ContentsListTask
 * for page 1. Each successful task appends the response's "items" to mData, which the adapter also
 * reads, records the page total once, and advances mCurrentPage. The scroll listener starts the
 * next task when the last row is visible and no task is running, until the page total is passed.
 * onItemClick finds the data entry that matches the item's ct_type and hands it to
 * startContentsURL, or hands "ialbum" items to startAlbum.
 */
package com.welvivan.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActAlbumThumbnail;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActPDFView;
import com.welvivan.app.content.ActPictureView;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActDownloadHome extends ActTabNavigation implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key whose boolean value is handed to the adapter when it is built.
	 */
	public static final String CH_DOWN = "CH_DOWN_ON";
	
	/**
	 * True from onPreExecute until onPostExecute, so the scroll listener never starts a second
	 * page load while one is running.
	 */
	private boolean mIsRunTime = false;
	/**
	 * The next page to request, counting from 1; it only advances after a successful load.
	 */
	private int mCurrentPage = 1;
	/**
	 * Stays -1 until a response supplies totalPage. While it is -1, the scroll check mCurrentPage
	 * <= mTotalPageCount fails, so no further page loads.
	 */
	private int mTotalPageCount = -1;
	private final int PAGE_PER_COUNT = 25;

	private ContentsListTask mTask;

	private String mChGuid;

	private ListView mList;
	private TextView mEmptyTextView;
	private DownloadHomeListAdapter mAdapter;
	/**
	 * The same list instance the adapter was given; it is only ever appended to, then
	 * notifyDataSetChanged refreshes the rows.
	 */
	private ArrayList<JSONObject> mData;

	private boolean mIsDownChannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a login is forced and the user is not logged in, this returns before the list,
		// adapter and task are created.
		if (getIntent().getBooleanExtra("forceLogin", false) && Util.isLogin(m_context) == false)
			return;

		mChGuid = getIntent().getStringExtra("ch_guid");
		mIsDownChannel = getIntent().getBooleanExtra(CH_DOWN, false);

		mData = new ArrayList<JSONObject>();
		mAdapter = new DownloadHomeListAdapter(m_context, mData, mIsDownChannel);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_list, layoutContent);
		mList = (ListView) layoutContent.findViewById(R.id.list);
		mEmptyTextView = (TextView) layoutContent.findViewById(R.id.empty_textView);

		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setBackgroundColor(Color.WHITE);

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(mScrollListener);

		// Kept in a field so onDestroy can cancel whichever task was started last.
		mTask = new ContentsListTask();
		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so the dialog shown in onPreExecute is
		// dismissed separately below.
		if (mTask != null)
			mTask.cancel(true);

		Common.dismissTransparentDialog();
	}

	public class ContentsListTask extends AsyncTask<Void, Void, Boolean> {
		private JSONObject mResponseJson;

		@Override
		protected void onPreExecute() {
			Common.showTransparentDialog(m_context, true);
			mIsRunTime = true;
		}

		@Override
		protected Boolean doInBackground(Void... Params) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
			params.put("ch_type", "G");
			params.put("ch_guid", mChGuid);
			// page comes from mCurrentPage and cpp from PAGE_PER_COUNT, so each run asks for the
			// page after the last successful one.
			params.put("page", Integer.toString(mCurrentPage));
			params.put("cpp", Integer.toString(PAGE_PER_COUNT));
			params.put("device", "android");
			params.put("app_type", Config.getAppTypeName());
			params.put("ver", "11");
			// The cookie saved for the group login URL is parsed against URL.DOMAIN and sent with
			// the request.
			String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
			Cookie[] cookie;
			cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
			
			String response = HttpRequest.getString(m_context, URL.HOME,
					HttpRequest.Method.GET, params, false, false, cookie);
			
			// "355": the group channel requires a password
			if (HttpRequest.getWelvivanAPI2ResultCode(JSONParser.getJSONObject(response)).equals("355")) {
				// This opens the password dialog with request code 508, and the task then returns
				// false, so the empty view is shown.
				Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
				intent.putExtra("ch_guid", params.get("ch_guid"));
				startActivityForResult(intent, 508);
			} else if (HttpRequest.getWelvivanAPI2ResultCode(JSONParser.getJSONObject(response)).equals("000")) {
				// The parsed JSON is kept in a field because views can only be updated later, in
				// onPostExecute, on the UI thread.
				mResponseJson = JSONParser.getJSONObject(response);
				setTotalPageCount(response);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// mCurrentPage advances only on this branch. On failure the whole list is hidden,
				// even if earlier pages were already shown.
				mEmptyTextView.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				
				addContentsData(mResponseJson, "items");
				mAdapter.notifyDataSetChanged();
				mCurrentPage++;
			} else {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
			}

			mIsRunTime = false;
			// Passing false here pairs with the true passed in onPreExecute.
			Common.showTransparentDialog(getApplicationContext(), false);
		}
	}

	public AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This is true once the last row is on screen. For example, first 20 + visible 5 ==
			// total 25 triggers a load. The mIsRunTime check stops duplicates while a load is in
			// progress.
			if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsRunTime) {
				if (mCurrentPage <= mTotalPageCount) {
					mTask = new ContentsListTask();
					mTask.execute();
				}
			}
		}
	};
	
	/**
	 * Appends each element of the named array in order. A missing or empty array adds nothing, and
	 * an exception keeps whatever was already added.
	 */
	protected void addContentsData(JSONObject json, String dataJsonName) {
		try {
			JSONArray jsonArray = JSONParser.getJSONArray(json, dataJsonName);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					mData.add(JSONParser.getJSONObject(jsonArray, i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTotalPageCount(String response) {
		// Only the first successful response sets the total. Later totalPage values are ignored,
		// and an empty string leaves it at -1.
		if (mTotalPageCount <= 0) {
			JSONObject obj = JSONParser.getJSONObject(response);
			String totalPage = JSONParser.getJSONString(obj, "totalPage");

			if (!totalPage.equals(""))
				mTotalPageCount = Integer.parseInt(totalPage);
		}
	}
	
	/**
	 * Collects the thumbnail and url of each "picture" child into two lists that line up index by
	 * index; children of other types are skipped.
	 */
	private void startAlbum(JSONObject item) {
		Intent intentAlbum = new Intent(this, ActAlbumThumbnail.class);
		Bundle extras = new Bundle();

		ArrayList<String> thumbnailAlbumList = new ArrayList<String>();
		ArrayList<String> albumList = new ArrayList<String>();

		// Not null-checked here, because onItemClick only calls this method when "data" is
		// non-empty.
		JSONArray dataArray = JSONParser.getJSONArray(item, "data");
		for (int j = 0; j < dataArray.length(); j++) {
			JSONObject child = JSONParser.getJSONObject(dataArray, j);

			if (JSONParser.getJSONString(child, "type").equals("picture")) {
				thumbnailAlbumList.add(JSONParser.getJSONString(child, "thumbnail"));
				albumList.add(JSONParser.getJSONString(child, "url"));
			}
		}

		extras.putSerializable("thumbnailList", thumbnailAlbumList);
		extras.putSerializable("albumList", albumList);

		intentAlbum.putExtras(extras);

		intentAlbum.putExtra("title", JSONParser.getJSONString(item, "ct_name"));
		intentAlbum.putExtra("parent_name", navigationBackup.title);
		intentAlbum.putExtra("tab_name", navigationBackup.strTabName);
		intentAlbum.putExtra("categoryIdx", navigationBackup.categoryIdx);
		startActivity(intentAlbum);
		overridePendingTransition(0, 0);
	}

	/**
	 * Chooses the viewer activity from ctType. For any other type, intent stays null and nothing
	 * opens. "text" passes the whole item JSON instead of a url.
	 */
	private void startContentsURL(String ctType, JSONObject item, String url, String subTitle) {
		Intent intent = null;

		if (ctType.equals("movie")) {
			intent = new Intent(this, ActVideoPlayer.class);
			intent.putExtra("url", url);

			if (!Util.IsEmpty(subTitle).equals(""))
				intent.putExtra("subTitle", subTitle);
		} else if (ctType.equals("audio")) {
			intent = new Intent(this, ActAudioPlayer.class);
			intent.putExtra("thumbnail", JSONParser.getJSONString(item, "ct_thumbnail_middle"));
			intent.putExtra("url", url);
		} else if (ctType.equals("picture")) {
			intent = new Intent(this, ActPictureView.class);
			intent.putExtra("picture_url", url);
		} else if (ctType.equals("pdf")) {
			intent = new Intent(this, ActPDFView.class);
			intent.putExtra("pdf_url", url);
		} else if (ctType.equals("text")) {
			intent = new Intent(this, ActDetailText.class);
			intent.putExtra("item", item.toString());
		}

		if (intent != null) {
			intent.putExtra("title", JSONParser.getJSONString(item, "ct_name"));
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While offline, only the alert is shown and the item is not read.
		if (Common.NETWORK_NOT_CONNECTED) {
			Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
		} else {
			final JSONObject item = mData.get(position);

			// This counts the item before any data checks, so the count is sent even when a toast
			// follows or nothing opens.
			WelvivanAPI2.getInstance(m_context).setContentCount(item);
			// Lower-casing with Locale.ENGLISH keeps the comparisons with lowercase literals
			// independent of the device's locale.
			String ctType = JSONParser.getJSONString(item, "ct_type").toLowerCase(Locale.ENGLISH);

			JSONArray dataArray = JSONParser.getJSONArray(item, "data");
			if (dataArray != null && dataArray.length() > 0) {
				if (!ctType.equals("ialbum")) {
					// Only the first child whose type equals ctType counts: status "S" shows
					// "Preparing", and any other status opens it. If no child matches, nothing
					// happens.
					for (int j = 0; j < dataArray.length(); j++) {
						JSONObject child = JSONParser.getJSONObject(dataArray, j);

						if (JSONParser.getJSONString(child, "type").equals(ctType) && JSONParser.getJSONString(child, "status").equals("S")){
							Toast.makeText(m_context, "Preparing", Toast.LENGTH_SHORT).show();
							return;
						} else if (JSONParser.getJSONString(child, "type").equals(ctType)) {
							String url = null;
							String subTitle = null;

							
							if (ctType.equals("movie") || ctType.equals("audio")) {
								// On Wi-Fi or WiMAX, "url" is used, and on 3G, "url_3g". On any
								// other network, url stays null and the check below rejects it.
								if (Common.NETWORK_WIFI || Common.NETWORK_WIMAX)
									url = JSONParser.getJSONString(child, "url");
								else if (Common.NETWORK_3G)
									url = JSONParser.getJSONString(child, "url_3g");

								if (ctType.equals("movie")) {
									// Only the "ko" entry of the child's subtitle object is passed
									// on.
									JSONObject childSub = JSONParser.getJSONObject(child, "subtitle");
									subTitle = JSONParser.getJSONString(childSub, "ko");
								}
							} else {
								url = JSONParser.getJSONString(child, "url");
							}

							// "text" is exempt because ActDetailText receives the item JSON rather
							// than a url.
							if (!ctType.equals("text") && Util.IsEmpty(url).equals("")) {
								Toast.makeText(m_context, "Invalid contents url",Toast.LENGTH_SHORT).show();
								return;
							}
							
							startContentsURL(ctType, item, url, subTitle);
							return;
						}
					}
				} else {
					startAlbum(item);
				}
			} else {
				Toast.makeText(m_context, "there is no contents data", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
