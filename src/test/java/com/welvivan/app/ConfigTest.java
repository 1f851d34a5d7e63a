/*
 * Checks logging in by station and through the group API, a group key the server refuses, and the
 * user login cookie as Util reads it back.
 */
package com.welvivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvivan.AppBase;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigTest extends AppBase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void stationAndGroupLoginGiveTheSessionCookie() throws Exception {
		Config.GROUP_NAME = context.getString(R.string.group_name);
		assertTrue(Config.loginByStation(context, Config.GROUP_NAME, false, false));
		assertEquals("st1", Config.station.getString("st_guid"));
		assertEquals("127.0.0.1", URL.DOMAIN);

		assertTrue(Config.loginByGroupAPI(context));
		// The cookie stored for the group login URL must be a gr_session for URL.DOMAIN whose
		// value the server recorded as one of its sessions.
		Cookie[] cookies = Util.parseCookieString(Util.getCookie(context, URL.GROUP_LOGIN_FOR_APP), URL.DOMAIN);
		assertEquals("gr_session", cookies[0].getName());
		assertTrue(server.sessions.contains(cookies[0].getValue()));
		assertEquals(URL.DOMAIN, cookies[0].getDomain());
	}

	@Test
	public void wrongGroupKeyIsRefused() throws Exception {
		Config.GROUP_NAME = context.getString(R.string.group_name);
		server.data.put("group_key", "another key");
		assertFalse(Config.loginByGroupAPI(context));
		assertTrue(Util.getCookie(context, URL.GROUP_LOGIN_FOR_APP) == null);
	}

	@Test
	public void loginCookieMakesTheUserLoggedIn() {
		// AppBase removes all cookies before each test, so the user starts logged out.
		assertFalse(Util.isLogin(context));
		loginAs("hong");
		assertTrue(Util.isLogin(context));
		assertEquals("hong", Util.getCookieUserID(context));
	}
}
