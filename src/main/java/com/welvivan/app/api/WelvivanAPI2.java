/*
 * Builds request parameter maps and makes HTTP calls for view counting, purchase history,
 * location-based lists and single-content lookup, returning the raw response strings. getInstance
 * keeps one shared instance holding the first Context it was given, while the public constructor
 * can still create separate instances. Purchase history and location lists attach cookies saved
 * for the group login URL. Every method except setContentCount runs on the caller's thread and
 * returns what HttpRequest.getString returns.
 */
package com.welvivan.app.api;

import android.content.Context;
import android.location.Location;

import com.welvivan.app.Config;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;
import com.welvivan.net.HttpRequest.Method;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class WelvivanAPI2 {
	
	private Context _context;
	
	private static WelvivanAPI2 mInstance = null;
	public final static String WELVIVAN_API_DB = "WELVIVAN_API_DB";
	public final static String LBS_SEARCH_TYPE = "LBS_SEARCH_TYPE";

	public WelvivanAPI2(Context context) {
		_context = context;
	}
	
	/**
	 * Later calls ignore their Context argument and return the instance made by the first call.
	 */
	public static WelvivanAPI2 getInstance(Context context) {
		
		if (mInstance == null) {
			mInstance = new WelvivanAPI2(context);
		}		
		return mInstance;
	}
	
	/**
	 * A new thread sends the view-count GET and its response is discarded; when ct_guid reads as
	 * an empty string no request is made.
	 */
	public void setContentCount(final JSONObject item) {
		// Set up Content Count	
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> coutView_params = new HashMap<String, String>();
			
				if (!JSONParser.getJSONString(item, "ct_guid").equals("")) {
					coutView_params.put("idx", JSONParser.getJSONString(item, "ct_guid"));
					// The station guid is read from the shared Config.station object at the time
					// the thread runs.
					coutView_params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
					coutView_params.put("action_from", "A");
					coutView_params.put("devide", "android"); 
					coutView_params.put("ver", "0");
			
					HttpRequest.getString(_context, URL.VIEW_COUNT, Method.GET, coutView_params, false, false);
		
				}
			}
		}).start();
	}
	
	/**
	 * Posts page and count with fixed ver, in_ct_thumb and expired values, sending the stored
	 * login cookies with the request.
	 */
	public String getPurchaseHistory(int count, int page) {

		HashMap<String, String> params = new HashMap<String, String>();	

		params.put("ver", "2");
		params.put("count", Integer.toString(count));
		params.put("page", Integer.toString(page));
		params.put("in_ct_thumb", "150");
		params.put("expired", "N");
		
		// The cookie string saved for the group login URL is split into Cookie objects for
		// URL.DOMAIN and sent along.
		String cookieString = Util.getCookie(_context, URL.GROUP_LOGIN_FOR_APP);
		final Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
		
		String result = HttpRequest.getString(_context, URL.PURCHASE_HISTROY_API2, Method.POST, params, false, false, cookie);
		return result;
	}
	
	/**
	 * Delegates with the Location's latitude and longitude; loc must not be null.
	 */
	public String getLBSList(Location loc, String radius, int count, int page) {
		
		return getLBSList(loc.getLatitude(), loc.getLongitude(), radius, count, page);		
	}
	
	public String getLBSList(double lat, double lng, String radius, int count, int page) {
		
		// The search type is the value last stored under LBS_SEARCH_TYPE in the WELVIVAN_API_DB
		// preferences, defaulting to an empty string.
		String prev_type = (String)(new LocalSharePreference(_context, WELVIVAN_API_DB).getValue(LBS_SEARCH_TYPE, ""));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", "1");
		// Location is sent as "lat,lng" in Java's double formatting, so 37.5 and 127.0 give
		// "37.5,127.0".
		params.put("location", new StringBuilder().append(lat ).append(",").append( lng ).toString());        
		params.put("search_type", prev_type);
		params.put("radius", radius);
		// count is sent only when positive, while page is always sent.
		if ( count > 0 ) {
		    params.put("count", Integer.toString(count));
		}	
		params.put("page", Integer.toString(page));	
		

		String cookieString = Util.getCookie(_context, URL.GROUP_LOGIN_FOR_APP);
		final Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
		
		String result = HttpRequest.getString(_context, URL.LBS_API2, Method.GET, params, false, false, cookie);
		
		return result;
		
	}
	
	/**
	 * Asks the HOME endpoint for page 1 with cpp 1 across all channels of the current station,
	 * filtered by ctGuid; no cookies are attached.
	 */
	public String getSpecificContents(String ctGuid) {

		HashMap<String, String> params = new HashMap<String, String>();	

		params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
		params.put("ch_type", "G");
		params.put("ch_guid", "all");
		
		params.put("ct_guid", ctGuid);
		params.put("page", "1");
		params.put("cpp", "1");
		params.put("device", "android");
		params.put("app_type", Config.getAppTypeName());
		params.put("ver", "11");
		
		String result = HttpRequest.getString(_context, URL.HOME, Method.GET, params, false, false);
		return result;
	}
}
