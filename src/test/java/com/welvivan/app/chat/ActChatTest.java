package com.welvivan.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class ActChatTest extends AppBase {

	/** The page has loaded: the WebView tells the screen, as it would on the phone. */
	private static void pageLoaded(WebView webView) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
	}

	private static ActChat.JavascriptInterface page(Activity chat) {
		return (ActChat.JavascriptInterface) shadowOf((WebView) chat.findViewById(R.id.webView)).getJavascriptInterface(
				"android");
	}

	@Test
	public void chatTabLogsInOnItsPageAndOutFromItsMenu() throws Exception {
		Activity chat = openTab(20);
		WebView webView = (WebView) chat.findViewById(R.id.webView);
		assertEquals(URL.CHAT + "/login/login", shadowOf(webView).getLastLoadedUrl());
		pageLoaded(webView);
		assertEquals("Login to NAMASTE", ((TextView) chat.findViewById(R.id.textBarTitle)).getText().toString());
		// a link to another site opens in the browser; the chat's own pages stay in the chat
		WebViewClient pages = shadowOf(webView).getWebViewClient();
		assertTrue(pages.shouldOverrideUrlLoading(webView, "http://example.com/news"));
		assertEquals("http://example.com/news", shadowOf(chat).getNextStartedActivity().getDataString());
		assertFalse(pages.shouldOverrideUrlLoading(webView, URL.CHAT + "/login/join"));

		// the login page sets the login cookie and reports the success
		loginAs("hong");
		page(chat).sendLoginSuccess();
		waitUntil(() -> true);
		assertEquals("hong", ((TextView) chat.findViewById(R.id.txtNaviLeft)).getText().toString());

		chat.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(URL.CHAT + "/login/logout", shadowOf(webView).getLastLoadedUrl());
		assertFalse(Util.isLogin(chat));
	}

	@Test
	public void aChatRoomSendsATextAPictureAndAVideo() throws Exception {
		// lee logged in before (on More): the chat opens on the talk list and sends as lee
		server.data.getJSONArray("users").put(new JSONObject().put("id", "lee").put("password", "5678"));
		loginAs("lee");
		Activity chat = openTab(20);
		assertEquals(URL.CHAT + "/messages?view_type=talk",
				shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl());
		page(chat).sendChatWindowLoad("kim");
		Activity room = open(shadowOf(chat).getNextStartedActivity());
		WebView webView = (WebView) room.findViewById(R.id.webView);
		assertEquals(URL.CHAT + "/messages/kim", shadowOf(webView).getLastLoadedUrl());

		((EditText) room.findViewById(R.id.editText)).setText("Hi Kim");
		room.findViewById(R.id.btnMessage).performClick();
		waitUntil(() -> "javascript:add_message_complite()".equals(shadowOf(webView).getLastLoadedUrl()));
		JSONObject text = server.data.getJSONArray("messages").getJSONObject(0);
		assertEquals("lee kim text Hi Kim", text.getString("usr_nm") + " " + text.getString("dst_nm") + " "
				+ text.getString("ct_type") + " " + text.getString("message"));

		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		Files.copy(new File("stubs/server/files/img/content.png").toPath(), picture.toPath());
		JSONObject sent = pickAndSend(room, R.id.buttonExistingPhoto, picture, 2);
		assertEquals("picture kim", sent.getString("ct_type") + " " + sent.getString("dst_nm"));
		assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
				Base64.getDecoder().decode(sent.getJSONObject("file").getString("content"))));
		// a video from the gallery goes the same way
		assertEquals("movie", pickAndSend(room, R.id.buttonExistingVideo, picture, 3).getString("ct_type"));
	}

	/** The user picks a file from the gallery with one of the room's buttons; returns the message that reached the server. */
	private static JSONObject pickAndSend(Activity room, int button, File file, int count) throws Exception {
		room.findViewById(button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitUntil(() -> server.data.getJSONArray("messages").length() == count);
		return server.data.getJSONArray("messages").getJSONObject(count - 1);
	}
}
