/*
 * Checks CheckClient's update, cache-clearing and station-version decisions against the test
 * server's data, which AppBase resets before each test. serverOffers appends an item of a given
 * type and version to the server's client list.
 */
package com.welvivan.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvivan.AppBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CheckClientTest extends AppBase {

	private final Context context = RuntimeEnvironment.getApplication();
	private CheckClient checkClient;

	@Before
	public void setUp() throws Exception {
		Config.GROUP_NAME = context.getString(R.string.group_name);
		checkClient = new CheckClient(context);
		checkClient.initializeUpdateVersion(context);
	}

	private void serverOffers(String type, String ver) throws Exception {
		server.data.getJSONObject("client").getJSONArray("item").put(new JSONObject().put("type", type).put("ver", ver));
	}

	@Test
	public void updateIsOfferedOnlyForANewerInstall() throws Exception {
		assertFalse(checkClient.checkUpdateClient());
		serverOffers("install", "2");
		assertTrue(checkClient.checkUpdateClient());
	}

	@Test
	public void cacheIsClearedOnceForANewerClearCacheVersion() throws Exception {
		// The clear-cache answer follows the items the last checkUpdateClient read, so a new item
		// counts only after a second check.
		checkClient.checkUpdateClient();
		assertFalse(checkClient.checkClearCache());
		serverOffers("clear_cache", "2");
		checkClient.checkUpdateClient();
		assertTrue(checkClient.checkClearCache());
		checkClient.increaseUpdateVersion();
		// A fresh CheckClient also says no, so the version that increaseUpdateVersion raised
		// outlives the instance.
		assertFalse(new CheckClient(context).checkClearCache() || checkClient.checkClearCache());
	}

	@Test
	public void stationVersionChangeIsSeenOnce() throws Exception {
		// The first call sees the station's version as new and the same version again as not new;
		// a changed si_ver is new again.
		assertTrue(checkClient.updateStationVer());
		assertFalse(checkClient.updateStationVer());
		server.data.getJSONObject("station").put("si_ver", "2");
		assertTrue(checkClient.updateStationVer());
	}
}
