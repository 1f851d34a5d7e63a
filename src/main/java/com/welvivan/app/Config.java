/*
 * Keeps app-wide configuration in static fields: the group name and screen metrics set by
 * initialize, and the station JSON loaded by loginByStation, which also points URL at the
 * station's domain. initialize must run with an Activity before GROUP_NAME is used in requests.
 * loginByGroupAPI authenticates the group with its name and key and reports success only for
 * result code "000".
 */
package com.welvivan.app;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	public static String GROUP_NAME;
	public static final String device = "android"; // android device
	public static JSONObject station = null;

	public enum AppType {
		WELVIVAN, GROUP
	}

	/**
	 * Fixed to GROUP, so getAppTypeName always sends "group" to the server.
	 */
	public static final AppType APP_TYPE = AppType.GROUP;
	public static float screen_width = 0;
	public static float screen_height = 0;
	public static float navi_height = 0;
	public static float tabbar_height = 0;
	public static float banner_height = 0;

	public Config() {
	}

	public static void initialize(Activity act) {

		GROUP_NAME = (String) act.getApplicationContext().getResources().getText(R.string.group_name);


		DisplayMetrics displayMetrics = new DisplayMetrics();

		// Get Screen width, height
		WindowManager w = act.getWindowManager();
		Display d = w.getDefaultDisplay();
		d.getMetrics(displayMetrics);

		// The status bar is taken as 25 dp rounded up to whole pixels, so a density of 2.0 gives
		// 50, which is then subtracted from the display height.
		int statusBarHeight = (int) Math.ceil(25 * act.getResources().getDisplayMetrics().density);

		screen_width = d.getWidth();
		screen_height = d.getHeight() - statusBarHeight;

		navi_height = Util.getPixelByDipID(act.getBaseContext(), R.dimen._navi_height);
		tabbar_height = Util.getPixelByDipID(act.getBaseContext(), R.dimen.tab_height);
		banner_height = Util.getPixelByDipID(act.getBaseContext(), R.dimen.banner_height);
	}

	public static String getAppTypeName() {

		return (APP_TYPE == AppType.GROUP) ? "group" : "welvivan";
	}

	/**
	 * Shared across calls to loginByStation; each call overwrites the same three keys before
	 * sending.
	 */
	private static HashMap<String, String> params = new HashMap<String, String>();

	public static boolean loginByStation(Context context, String st_name, boolean readCache, boolean addCache) {
		boolean ret = false;

		try {

			params.put("st_name", st_name);
			params.put("app_type", getAppTypeName());
			params.put("ver", "3");
			String responseStr = HttpRequest.getString(context, URL.STATION_INFO, HttpRequest.Method.POST, params,
					readCache, addCache);
			if (responseStr == null) {
				return false;
			}
			// On a JSON parse error, the catch below leaves station at its previous value and the
			// method returns false.
			station = new JSONObject(responseStr);

			// cache lbs search type
			LocalSharePreference cachedLoginData = new LocalSharePreference(context, "WELVIVAN_API_DB");
			// Caches the station's lbs.search_type under LBS_SEARCH_TYPE so it can be read later
			// from preferences.
			cachedLoginData.addValueEditor(
					"LBS_SEARCH_TYPE",
					JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"),
							"search_type"));

			cachedLoginData.commit();

			if (station != null) {

				// Points URL at the domain reported by the station before true is returned.
				URL.setDomain(JSONParser.getJSONString(station, "domain"));

				ret = true;
			} else {
				ret = false;
			}
		} catch (JSONException e) {

		}

		return ret;
	}

	public static boolean loginByGroupAPI(Context context) {

		boolean result = false;

		// Send group info api
		HashMap<String, String> params = new HashMap<String, String>();

		// fall back to the cached group name when GROUP_NAME is not set
		String group_name = Util.IsEmpty(Config.GROUP_NAME).equals("") ? (String) new LocalSharePreference(
				context, "CACHE_GROUP_NAME").getValue("GROUP_NAME", "") : Util.IsEmpty(Config.GROUP_NAME);

		params.put("gr_nm", group_name);
		params.put("gr_key", context.getResources().getString(R.string.group_key));
		params.put("jver", "1");

		String responseStr = HttpRequest.getString(context, URL.GROUP_LOGIN_FOR_APP, HttpRequest.Method.POST, params,
				false, false);

		if (responseStr != null) {
			try {
				JSONObject responseJSON = new JSONObject(responseStr);
				// Any other code, a null response or a body that cannot be parsed leaves the
				// result false.
				result = HttpRequest.getWelvivanAPI2ResultCode(responseJSON).equals("000");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static AppType getAppType() {
		return APP_TYPE;
	}
}
