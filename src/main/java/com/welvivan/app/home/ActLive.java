/*
 * Live-content variant of ActContent that loads from URL.LIVE. onCreate copies the station guid
 * and banner extras into the request parameters, then loads the normal list or the search list.
 */
package com.welvivan.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvivan.app.URL;

import java.util.HashMap;

public class ActLive extends ActContent {

	public ActLive() {
		url = URL.LIVE;
	}

	final public static String ST_GUID = "st_guid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			HashMap<String, String> params = new HashMap<String, String>();

			if (intent.getStringExtra(ST_GUID) != null)
				params.put(ST_GUID, intent.getStringExtra(ST_GUID));
			// bannerResolution is copied even when null; bannertype and banneraction default to ""
			// with the same nesting as in ActHome.
			if (intent.getStringExtra("banner") != null) {
				params.put("banner", intent.getStringExtra("banner"));
				params.put("bannerResolution", intent.getStringExtra("bannerResolution"));

				if (intent.getStringExtra("bannertype") != null) {
					params.put("bannertype", intent.getStringExtra("bannertype"));

					if (intent.getStringExtra("banneraction") != null) {
						params.put("banneraction", intent.getStringExtra("banneraction"));
					} else {
						params.put("banneraction", "");
					}

				} else {
					params.put("bannertype", "");
				}
			}
			// A null START_MODE loads the normal list with search shown, SEARCH_CONTENT_LIST loads
			// search results, and any other mode loads nothing.
			if (intent.getStringExtra("START_MODE") == null) {
				btnSearchRight.setVisibility(View.VISIBLE);
				init(url, params);
			} else if (intent.getStringExtra("START_MODE").compareTo(
			        "SEARCH_CONTENT_LIST") == 0) {
				params.put("keyword", intent.getStringExtra("keyword"));
				search_init(url, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
