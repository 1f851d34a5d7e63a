/*
 * Shows a set of locations on a map drawn by a bundled HTML page in a WebView, which the activity
 * drives by loading javascript: URLs. It reads an LBSMapData extra and finishes at once if there
 * is none. In direct-map mode it shows one marker for the nearby point. Otherwise a distance
 * spinner picks a radius, and each change runs LBSListTask: the task clears the markers, fetches
 * the items around the current position, replaces mMapList and redraws through setMap. setMap
 * first runs when the page has finished loading, and taps on markers come back through
 * JavaScriptInterface to open a detail screen.
 */
package com.welvivan.app.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMap extends ActTabNavigation {
	
	/**
	 * Index into mMapList whose marker gets true as the last argument of addSearchItemMarker; it
	 * is reset to 0 whenever a new list is fetched.
	 */
	private int mClickPosition;
	private String mName;
	/**
	 * Makes sure setMap runs only for the first finished page, so later navigations inside the
	 * WebView do not add the markers again.
	 */
	private boolean isFirstPageLoaded;

	/**
	 * Each entry is one JSON object kept as a string; the code reads latitude, longitude, gr_nm or
	 * usr_nm, the thumb arrays and address from it. LBSListTask swaps this list on its background
	 * thread.
	 */
	private ArrayList<String> mMapList;
	
	private WebView webView;
	
	private double mCurrentLatitude;
	private double mCurrentLongitude;
	private double mNearbyLatitude;
	private double mNearbyLongitude;
	
	private boolean mIsDirectMap;
	
	private LBSListTask mTask;
	/**
	 * Spinner index that doInBackground maps to a radius in meters.
	 */
	private int mSelectPosition;
	
	public static final String LBS_MAP_DATA = "LBS_MAP_DATA";
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras, because getExtras() is dereferenced here; the
		// else branch keeps the rest of setup from running after finish().
		if(getIntent().getExtras().getSerializable(LBS_MAP_DATA)==null)
			finish();
		else {
			LBSMapData data = (LBSMapData) getIntent().getExtras().getSerializable(LBS_MAP_DATA);
			
			mIsDirectMap = getIntent().getBooleanExtra("directMap", false);
			
			if(!mIsDirectMap) {
				btnSpinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, ActLBS.DISTANCE);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				btnSpinner.setAdapter(spinnerAdapter);
				btnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View view, int position, long arg3) {
						((TextView)parentView.getChildAt(0)).setTextColor(Color.WHITE);
						// mSelectPosition is set to the stored index right after setSelection, so
						// the callback for that first selection finds the two equal and starts no
						// task; only a different choice fetches a new list.
						if(mSelectPosition != position) {
							mSelectPosition = position;
							mTask = new LBSListTask();
							mTask.execute();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				LocalSharePreference localDB = new LocalSharePreference(m_context, "LBS_DB");
				// With no stored value the index defaults to 1, which doInBackground turns into
				// 300 meters.
				btnSpinner.setSelection((Integer)localDB.getValue("LBS_METER", 1));
				mSelectPosition = (Integer)localDB.getValue("LBS_METER", 1);
			}
			
			mCurrentLatitude = data.getCurrentLatitude();
			mCurrentLongitude = data.getCurrentLongitude();
			mNearbyLatitude = data.getNearbyLatitude();
			mNearbyLongitude = data.getNearbyLongitude();
			
			mName = data.getName();
			mMapList = data.getLocationList();
			mClickPosition = data.getClickPosition();
			
			btnBack.setVisibility(View.VISIBLE);
			webView = new WebView(this, null);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// LOAD_NO_CACHE makes the map page load fresh every time.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			
			webView.setVerticalScrollbarOverlay(true);
			
			webView.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// A script alert is shown as a native dialog and confirmed at once, so the
					// script carries on without waiting for the user.
					Common.alertDialogOkMessage_Show(message, (Activity) m_context);
					result.confirm();
					return true;
				}
			});
			
			// Makes JavaScriptInterface visible to the page as JSInterface, so the page can call
			// itemClick with a marker's index.
			webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
			
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					try {
						Common.showTransparentDialog(m_context, false);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						// setMap calls functions defined by Map.html, so it has to wait until the
						// page has finished loading.
						if(!isFirstPageLoaded) {
							setMap();
							isFirstPageLoaded = true;
						}
						
						Common.showTransparentDialog(m_context, false);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					try {
						Common.showTransparentDialog(m_context, true, true);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result;
					try {
						// Every navigation is loaded in this WebView instead of being handed to
						// another app.
						view.loadUrl(url);
						result = true;
					} catch(Exception e) {
						e.printStackTrace();
						result = false;
					}
					return result;
				}
			});
			try {
				webView.loadUrl("file:///android_asset/Map.html", null);
			} catch(Exception e) {}
			
			layoutContent.addView(webView);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute from running, so setMap is not called after the activity
		// is gone.
		if(mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJs(String value) {
		if(value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
				.replace("%", "%25");
	}
	
	/**
	 * The map is initialized on the current position first, then one marker call is made per item,
	 * and resizeMap runs last.
	 */
	private void setMap() {
		webView.loadUrl("javascript:initialize("+mCurrentLatitude + "," + mCurrentLongitude+")");
		
		if(mIsDirectMap) {
			// In direct mode there is a single marker with index 0, and it is the selected one.
			String str = "javascript:addSearchItemMarker("+ mNearbyLatitude + "," + mNearbyLongitude + ", 0 ,'"+ escapeJs(mName) +"', true)";
			webView.loadUrl(str);
			Log.d("test", str);
		} else {
			for( int i = 0; i < mMapList.size(); i++) {
				// Marker i takes its unquoted latitude and longitude from entry i. Its label is
				// gr_nm when the station's lbs search_type is group, and usr_nm otherwise. Only i
				// == mClickPosition passes true; for example, with three entries and
				// mClickPosition 1 the flags are false, true, false.
				String str = "javascript:addSearchItemMarker("+JSONParser.getJSONString(JSONParser.getJSONObject(mMapList.get(i)), "latitude") 
						+ "," + JSONParser.getJSONString(JSONParser.getJSONObject(mMapList.get(i)), "longitude") + ","+ i +",'"
						+ escapeJs(JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "search_type").equals("group")?JSONParser.getJSONString(JSONParser.getJSONObject(mMapList.get(i)), "gr_nm"):JSONParser.getJSONString(JSONParser.getJSONObject(mMapList.get(i)), "usr_nm"))
						+ "'," + Boolean.toString((i == mClickPosition ? true : false)) + ")";
				webView.loadUrl(str);
				Log.d("test", str);	
			}
		}
		webView.loadUrl("javascript:resizeMap()");
	}
	
	/**
	 * Called from the page with a marker index, which equals the mMapList index because setMap
	 * numbers the markers by list position. The call is ignored in direct mode; otherwise it opens
	 * TransparentLBSInfo with the item's thumb URL, its name chosen by search_type as in setMap,
	 * and its address.
	 */
	public class JavaScriptInterface {
		public void itemClick(int index) {
			if(!mIsDirectMap) {
				// The index must be within the current mMapList, which a finished fetch may have
				// replaced.
				JSONObject data = JSONParser.getJSONObject(mMapList.get(index));
				Intent intent = new Intent(m_context, TransparentLBSInfo.class);
				intent.putExtra("LBS_THUMB", JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "search_type").equals("group")?JSONParser.getValidStringInJSONArray(JSONParser.getJSONArray(data, "gr_thumb"),"url"):JSONParser.getValidStringInJSONArray(JSONParser.getJSONArray(data, "usr_thumb"),"url"));
				intent.putExtra("LBS_NAME", JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "search_type").equals("group")?JSONParser.getJSONString(data, "gr_nm"):JSONParser.getJSONString(data, "usr_nm"));
				intent.putExtra("LBS_ADDRESS", JSONParser.getJSONString(data, "address"));
				startActivity(intent);
			}
		}
	}
	
	private class LBSListTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showTransparentDialog(m_context, true, false);
			// Runs on the UI thread before the fetch, so the old markers disappear while the
			// loading dialog is shown.
			webView.loadUrl("javascript:clearAllSearchItemMarker()");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = null;
			String meter = null;
			// The indexes map 0 to 5 onto 100, 300, 500, 1000, 5000 and 7000 meters; any other
			// index leaves meter null.
			switch(mSelectPosition) {
			case 0:meter="100";break;
			case 1:meter="300";break;
			case 2:meter="500";break;
			case 3:meter="1000";break;
			case 4:meter="5000";break;
			case 5:meter="7000";break;
			}
			// The returned string is the response body, which is parsed as JSON below.
			url = WelvivanAPI2.getInstance(m_context).getLBSList(mCurrentLatitude, mCurrentLongitude, meter,-1, 1);

			boolean isSuccess = false;

			// Only result code "000" counts as success. Otherwise mMapList keeps its old entries
			// and setMap is skipped, so the map stays without the markers that onPreExecute
			// cleared.
			if(!HttpRequest.getWelvivanAPI2ResultCode(JSONParser.getJSONObject(url)).equals("000")) {
				isSuccess = false;
			} else {
				JSONArray array = JSONParser.getJSONArray(JSONParser.getJSONObject(url), "data");
				if(mMapList != null) {
					mMapList.clear();
					mMapList = null;
				}
				mMapList = new ArrayList<String>();
				// After a reload the first item is the selected marker.
				mClickPosition = 0;
				// A missing data array leaves an empty list but still counts as success, so the
				// map is set up again with no markers.
				if(array != null) {
					for(int i = 0; i < array.length(); i++) {
						mMapList.add(JSONParser.getJSONObject(array,i).toString());
					}
				}
				isSuccess = true;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				setMap();
			}
			// The loading dialog is hidden whether or not the fetch succeeded.
			Common.showTransparentDialog(m_context, false, false);
		}
	}
}
