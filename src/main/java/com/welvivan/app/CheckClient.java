/*
 * Compares server-side version numbers against the installed app and against values cached in a
 * preferences store. From that it decides whether the station data changed, a newer client build
 * exists, or cached content should be cleared. checkUpdateClient fetches the update item list and
 * keeps it in jsonItem, which checkClearCache and increaseUpdateVersion then read, so it must run
 * before them. initializeUpdateVersion seeds the stored update version with the installed
 * versionCode the first time; the station version is tracked separately under its own key.
 */
package com.welvivan.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvivan.db.LocalSharePreference;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckClient {

	final private String CHECK_CLIENT = "SharedPreferences_CheckClient";
	final private String STATION_VERSION = "stationVersion";
	final private String UPDATE_VERSION = "updateVersion";
	private Context m_context;

	private HashMap<String, String> params;
	/**
	 * Item array from the last valid client-update response; it is null until checkUpdateClient
	 * has parsed one.
	 */
	private JSONArray jsonItem;
	
	private LocalSharePreference cachedLocalCheckClient;
	
	// Constructor
	public CheckClient(Context context) {
		m_context = context;
		params = new HashMap<String, String>();
		cachedLocalCheckClient = new LocalSharePreference(m_context, CHECK_CLIENT);
	}

	/**
	 * get cached station version data from local store
	 * 
	 * @return int
	 */	
	private int getCachedStationVersionData(){
		int ver = (Integer)cachedLocalCheckClient.getValue(STATION_VERSION, 0);
		return ver;
	}
	
	/**
	 *  cache station data to local store
	 * @param  val	station version
	 */
	private void setCacheStationVersionData(int val){

		cachedLocalCheckClient.addValueEditor(STATION_VERSION, val);
		cachedLocalCheckClient.commit();
	}
	
	/**
	 *  fetch the station version from the server
	 * @return station version
	 */
	private int getStationInfoVer()
	{
		// Stays 0 when the response is null or is not valid JSON, which updateStationVer treats as
		// no change.
		int server_ver = 0;
		try {
			params.clear();
			params.put("st_name", Config.GROUP_NAME);
			params.put("app_type", Config.getAppTypeName());
			params.put("ver", "1");
			String responsestr = HttpRequest.getString(m_context, URL.STATION_INFO, HttpRequest.Method.GET, params, false, false);
			if (responsestr == null) {
				return server_ver;
			}
			JSONObject response = new JSONObject(responsestr);
			server_ver = Integer.parseInt(response.getString("si_ver"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return server_ver;
	}

	public boolean updateStationVer()
	{
		boolean isChanged = false;
		int cacheVersion = getCachedStationVersionData();
		int serverVersion = getStationInfoVer();
		
		// Only a strictly higher server version counts: cached 3 and server 5 stores 5 and returns
		// true, while equal versions or a server result of 0 leave the cache unchanged.
		if(cacheVersion < serverVersion){
			isChanged = true;
			setCacheStationVersionData(serverVersion);
		}
		
		return isChanged;
	}
	
	private boolean isInstallType(JSONObject json) {
		boolean isInstall = false;

		try {
			// A missing "type" key throws and is caught, so the entry counts as not an install.
			String type = json.getString("type");

			if (type.compareTo("install") == 0)
				isInstall = true;
			else
				isInstall = false;
		} catch (Exception e) {
			e.printStackTrace();
			isInstall = false;
		}
		return isInstall;
	}
	
	public boolean checkUpdateClient() throws Exception
	{
		PackageInfo i = null;
		int version = 0;
	
		try {
			i = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			version = i.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		HashMap<String, String> params = new HashMap<String, String>();

		try {
			params.put("device", "android");
			params.put("ver", "1");
			params.put("client_ver", Integer.toString(version));
			params.put("group_name", Config.GROUP_NAME);
			String responsestr = HttpRequest.getString(m_context, URL.CLIENT_UPDATE, HttpRequest.Method.GET, params,
					false, false);

			if (responsestr == null) {
				return false;
			}

			JSONObject response = new JSONObject(responsestr);

			if (!HttpRequest.isValidResponse(response))
				return false;

			// Stored on the instance so the clear-cache check and the version bump can reuse this
			// list without another request.
			jsonItem = response.getJSONArray("item");

			for (int i1 = 0; i1 < jsonItem.length(); i1++) {
				if (isInstallType(jsonItem.getJSONObject(i1))) {
					int ver = Integer.parseInt(jsonItem.getJSONObject(i1).getString("ver"));

					// Returns on the first install entry newer than the installed build: an
					// installed versionCode of 12 and an install item with ver 13 gives true.
					if (version < ver) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setUpdateVersion(int value){
		cachedLocalCheckClient.addValueEditor(UPDATE_VERSION, value);
		cachedLocalCheckClient.commit();
	}

	private int getUpdateVersion(){
		int ver = (Integer)cachedLocalCheckClient.getValue(UPDATE_VERSION, 0);
		return ver;
	}
	
	private boolean isClearCacheType(JSONObject json)
	{
		boolean isInstall = false;

		try {
			String type = json.getString("type");

			if (type.compareTo("clear_cache") == 0)
				isInstall = true;
			else
				isInstall = false;
		} catch (Exception e) {
			e.printStackTrace();
			isInstall = false;
		}
		return isInstall;
	}
	
	public void initializeUpdateVersion(Context context) throws Exception
	{
		int version = 0;
		try {
			version = getUpdateVersion();
			// 0 is the default for an absent key, so seeding happens only while no update version
			// has been stored yet.
			if ( version == 0 ) {
				PackageInfo i = null;
				i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = i.versionCode;
				setUpdateVersion(version);
			}
		} catch (Exception e)

		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean checkClearCache()
	{
		boolean ret = false;
		
		if ( jsonItem != null ) {
			try {
				for (int i1 = 0; i1 < jsonItem.length(); i1++) {
					if (isClearCacheType(jsonItem.getJSONObject(i1))) {
						int ver = Integer.parseInt(jsonItem.getJSONObject(i1).getString("ver"));
						int chache_ver = getUpdateVersion();

						// Each clear_cache entry is compared with the stored update version, not
						// the installed versionCode: a stored 12 and an entry with ver 14 returns
						// true.
						if (chache_ver < ver) {
							ret = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void increaseUpdateVersion(){

		int last_version = 0;
		
		try{			
			// Takes the highest ver across all items of any type, so vers 13, 15 and 14 store 15.
			// A null jsonItem throws inside the try, so nothing is stored.
			for (int i1 = 0; i1 < jsonItem.length(); i1++) {
				int version = Integer.parseInt(jsonItem.getJSONObject(i1).getString("ver"));
				if (last_version < version)
					last_version = Integer.parseInt(jsonItem.getJSONObject(i1).getString("ver"));					
			}
			
			setUpdateVersion(last_version);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
