/*
 * Checks that HttpRequest.getString, with both flags true, answers a repeated GET with the same
 * URL and parameters from its cache, and that the returned strings match.
 */
package com.welvivan.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvivan.AppBase;
import com.welvivan.app.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpRequestTest extends AppBase {

	@Test
	public void cachedAnswerIsReadWithoutTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ch_guid", "ch_bible");
		String first = HttpRequest.getString(context, URL.HOME, HttpRequest.Method.GET, params, true, true);
		assertEquals(3, new JSONObject(first).getJSONArray("items").length());
		// The log size after the first call is the baseline; an unchanged size means the second
		// call sent no request.
		int requests = server.log.size();

		String second = HttpRequest.getString(context, URL.HOME, HttpRequest.Method.GET, params, true, true);
		assertEquals(first, second);
		assertEquals(requests, server.log.size());
	}
}
