/*
 * Robolectric tests that drive the channel screens against a test server. The server's editable
 * data lives in server.data and its request lines in server.log. Each test first changes that data
 * where it needs to, then opens a tab or activity through the AppBase helpers and uses waitUntil
 * to wait for the asynchronous loads. It then checks the shown text, the intents the app started
 * and the server log. A started activity is only run when the test pulls its intent with
 * nextStarted and opens it, and a result reaches a screen only when the test hands it over with
 * receiveResult.
 */
package com.welvivan.app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.home.ActDownloadHome;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.control.PageSlideIndexView;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CoreCalls;

public class ChannelTest extends AppBase {

	/**
	 * Gathers the text of every view under the content root, one entry per line as the expected
	 * strings show, so the tests can match with contains.
	 */
	private static String shown(Activity screen) {
		return texts(screen.findViewById(android.R.id.content));
	}

	/** Adds channels named "Extra 1".. to a category of the stand-in. */
	private static void addChannels(String ctgIdx, int count) throws Exception {
		// Each new channel is a copy of the first channel made through a string round trip, so the
		// later put calls change only the copy; only guid, name and category differ. With count 3
		// the names are Extra 1, Extra 2 and Extra 3.
		JSONArray channels = server.data.getJSONArray("channels");
		for (int i = 1; i <= count; i++) {
			channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("ch_guid", "ch_extra" + i)
					.put("ch_name", "Extra " + i).put("ctg_idx", ctgIdx));
		}
	}

	@Test
	public void listTabShowsItsCategoryAndPagesOn() throws Exception {
		// Fifteen extra channels in category 1 make the list longer than one server page.
		addChannels("1", 15);
		Activity screen = openTab(1);
		waitUntil(() -> shown(screen).contains("Sunday Sermons"));
		assertTrue(shown(screen).contains("Bible Study"));
		assertFalse(shown(screen).contains("Hymns"));

		// the last row of the first page asks for the next one
		ListView list = (ListView) screen.findViewById(R.id.layout_contentList);
		// Before paging the adapter holds 12 rows. Selecting index 11, the last of them, must
		// produce a GET /api/channel request with page=2 and grow the adapter to 21.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		list.setSelection(11);
		waitUntil(() -> list.getAdapter().getCount() == 21);
		assertTrue(server.log.stream().anyMatch(r -> r.startsWith("GET /api/channel?") && r.contains("page=2")));
		// Selecting the new last row (index 20) must bring the last added channel on screen.
		list.setSelection(20);
		waitUntil(() -> shown(screen).contains("Extra 15"));
	}

	@Test
	public void allChannelsFromMoreHaveCategoryHeaders() throws Exception {
		launch();
		// These are the extras that open the every-category listing with the More tab as its
		// parent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChannel.class);
		intent.putExtra("channelType", "all_category");
		intent.putExtra("title", "Channels");
		intent.putExtra("parent_name", "Channels");
		intent.putExtra("tab_name", "More");
		intent.putExtra("categoryIdx", "tab22");
		intent.putExtra("WHICHTAB", -1);
		Activity screen = open(intent);
		ListView list = (ListView) screen.findViewById(R.id.layout_contentList);
		// Ten rows are expected, with category headers mixed in among the channel rows. Calling
		// getView with a null convertView builds each row fresh, so rows below the visible area
		// are checked as well.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(texts(list.getAdapter().getView(i, null, list)));
		}
		// The row text doubles as the failure message, so a mismatch prints what was actually
		// listed.
		assertTrue(rows.toString(), rows.toString().startsWith("Sermons\nSunday Sermons\nNAMASTE\nBible Study\n"));
		assertTrue(rows.toString(), rows.toString().contains("Sermon Downloads\nNAMASTE\nMusic\nHymns\n"));
	}

	/** Taps the row of a list screen that holds the channel. */
	private static void tapRow(Activity screen, String name) throws Exception {
		// The list fills asynchronously, so the search is repeated until a matching row exists.
		// The loop does not break, so if two rows share the name the last one is tapped. Every
		// item must be a JSONObject, or the cast fails.
		ListView list = (ListView) screen.findViewById(R.id.layout_contentList);
		final int[] row = { -1 };
		waitUntil(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				if (((JSONObject) list.getItemAtPosition(i)).getString("ch_name").equals(name)) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		// The view is null and the position doubles as the id, which is enough for the list's
		// item-click listener.
		list.performItemClick(null, row[0], row[0]);
	}

	@Test
	public void listTapOpensTheChannelHomeWithItsContents() throws Exception {
		Activity screen = openTab(1);
		tapRow(screen, "Sunday Sermons");
		// A plain channel row starts ActHome with the channel's ch_guid. Opening that intent makes
		// the channel home load its own contents.
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_sermon", home.getStringExtra("ch_guid"));
		Activity channelHome = open(home);
		waitUntil(() -> shown(channelHome).contains("Grace and Peace"));

		// a channel of style 2 opens as a download home
		tapRow(screen, "Sermon Downloads");
		Intent downloads = nextStarted();
		assertEquals(ActDownloadHome.class.getName(), downloads.getComponent().getClassName());
		// The download home must be told to show downloads through the CH_DOWN_ON extra.
		assertTrue(downloads.getBooleanExtra("CH_DOWN_ON", false));
	}

	@Test
	public void anEmptyCategoryShowsTheEmptyText() throws Exception {
		// Tab 1 now points at category 9. The test expects that category to be empty, so the
		// screen falls back to its empty text.
		server.data.getJSONObject("station").getJSONArray("tabs").getJSONObject(1).put("ctg_idx", "9");
		Activity screen = openTab(1);
		waitUntil(() -> shown(screen).contains("There is nothing to show."));
	}

	@Test
	public void protectedChannelAsksForThePassword() throws Exception {
		// the app encodes the password once more than the form does
		CoreCalls.channel(server, "ch_secret").put("ch_password", "amen & amen!");
		Activity screen = openTab(1);
		tapRow(screen, "Leaders Only");
		Intent ask = nextStarted();
		assertEquals("ch_secret", ask.getStringExtra("ch_guid"));
		Activity dialog = open(ask);
		EditText password = (EditText) dialog.findViewById(R.id.editPassword);
		// A wrong password only shows a toast, and the dialog stays open.
		password.setText("0000");
		dialog.findViewById(R.id.btnConfirm).performClick();
		waitUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isFinishing());

		password.setText("amen & amen!");
		dialog.findViewById(R.id.btnConfirm).performClick();
		waitUntil(() -> dialog.isFinishing());
		// On success the dialog finishes with result code 602, and the test hands that result to
		// the list screen itself.
		assertEquals(602, shadowOf(dialog).getResultCode());
		shadowOf(screen).receiveResult(ask, 602, shadowOf(dialog).getResultIntent());
		// its one content opens at once
		Intent content = nextStarted();
		assertEquals(ActDetailText.class.getName(), content.getComponent().getClassName());
		// The item extra carries the channel's content as a JSON string, which includes its title.
		assertTrue(content.getStringExtra("item").contains("Leaders Meeting"));
	}

	@Test
	public void matrixTabsShowTheirIconsAndPageOn() throws Exception {
		// Tab 2's channels fit on one page, so the indicator has one dot.
		Activity matrix = openTab(2);
		waitUntil(() -> shown(matrix).contains("Hymns\nChoir\nNamaste Radio\nNamaste TV\n"));
		assertEquals(1, ((PageSlideIndexView) matrix.findViewById(R.id.pageSlideIndexView)).getChildCount());

		// Tab 5 shows seven channels across two pages, hence two dots.
		Activity threeByTwo = openTab(5);
		waitUntil(() -> shown(threeByTwo).contains("Sunday Sermons\nBible Study\nYouth Group\nLeaders Only\nChurch Homepage\nSermon Downloads\nHymns"));
		assertEquals(2, ((PageSlideIndexView) threeByTwo.findViewById(R.id.pageSlideIndexView)).getChildCount());

		// 22 channels: 8 pages of 3; the server's first page holds 18 of them
		addChannels("1", 12);
		// Tab 4 lays out three icons per page.
		Activity threeByOne = openTab(4);
		PageSlideIndexView dots = (PageSlideIndexView) threeByOne.findViewById(R.id.pageSlideIndexView);
		waitUntil(() -> dots.getChildCount() == 8);
		// The pages are visited one at a time, as swipes would be. Page index 6 covers items 18 to
		// 20, which lie past the 18 channels from the first response, so showing Extra 9 to 11
		// needs the page=2 request.
		for (int page = 1; page <= 6; page++) {
			((ViewPager) threeByOne.findViewById(R.id.pager)).setCurrentItem(page);
		}
		waitUntil(() -> shown(threeByOne).contains("Extra 9\nExtra 10\nExtra 11\n"));
		assertTrue(server.log.stream().anyMatch(r -> r.startsWith("GET /api/channel?") && r.contains("page=2")));
		// Only the dot for the current page is enabled.
		assertTrue(dots.getChildAt(6).isEnabled() && !dots.getChildAt(0).isEnabled());
	}

	@Test
	public void matrixTapOpensWhatTheChannelHolds() throws Exception {
		Activity matrix = openTab(2);
		waitUntil(() -> shown(matrix).contains("Hymns"));
		// The first icon's channel holds a single audio content, so the tap opens it directly. The
		// test then waits until the server has counted the view, raising it to 34.
		matrix.findViewById(R.id.layoutIcon1_1).performClick();
		Intent content = nextStarted();
		assertEquals(ActDetailAudio.class.getName(), content.getComponent().getClassName());
		assertTrue(content.getStringExtra("item").contains("Amazing Grace"));
		waitUntil(() -> CoreCalls.content(server, "ct_hymn1").optString("ct_views").equals("34"));

		// a live channel goes to its player without asking the server
		matrix.findViewById(R.id.layoutIcon1_3).performClick();
		Intent live = nextStarted();
		assertEquals(ActLiveAudioPlayer.class.getName(), live.getComponent().getClassName());
		assertEquals("ch_radio", live.getStringExtra("ch_guid"));
	}

	/** What the login dialog's web view does: the user sends the stand-in's form, the page sets its cookie and goes on. */
	private static void logInOnThePage(Activity dialog, String userId, String password) throws Exception {
		// The dialog's WebView is the first child of custom_container.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom_container)).getChildAt(0);
		// Robolectric's WebView does not submit the page, so the test posts the credentials itself
		// to the URL the page last loaded. Redirects are turned off so that the 302 and its
		// headers can be read.
		HttpURLConnection form = (HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		// The body is not URL-encoded, so a user id or password containing & or = would be split
		// wrongly.
		form.getOutputStream().write(("usr_id=" + userId + "&usr_pw=" + password).getBytes("UTF-8"));
		// Only a 302 counts as a successful login. Its cookie is stored for URL.LOGIN_DOMAIN, and
		// its Location is passed to the app's WebViewClient. That navigation is what finishes the
		// dialog, as the next assertions show.
		if (form.getResponseCode() == 302) {
			CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, form.getHeaderField("Set-Cookie"));
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
		}
	}

	@Test
	public void forcedLoginTabAsksForLoginAndThenLoads() throws Exception {
		server.data.getJSONObject("station").getJSONArray("tabs").getJSONObject(1).put("force_login", "true");
		Activity screen = openTab(1);
		Intent ask = nextStarted();
		assertEquals(TransparentLoginDialog.class.getName(), ask.getComponent().getClassName());
		Activity dialog = open(ask);
		// A wrong password gets no redirect, so the dialog stays open.
		logInOnThePage(dialog, "hong", "0000");
		assertFalse(dialog.isFinishing());
		logInOnThePage(dialog, "hong", "1234");
		assertTrue(dialog.isFinishing());
		// The list must not load before the login.
		assertFalse(shown(screen).contains("Sunday Sermons"));

		// After the login result the tab starts itself again, and the restarted screen loads the
		// channels with the cookie's user.
		shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Activity reloaded = open(nextStarted());
		waitUntil(() -> shown(reloaded).contains("Sunday Sermons"));
		assertEquals("hong", Util.getCookieUserID(reloaded));
	}

	@Test
	public void webLinkTabAndLinkChannelLoadTheirLink() throws Exception {
		// Tab 19 is a web-link tab and loads its link straight away.
		Activity web = openTab(19);
		assertEquals(server.base + "/files/page.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		Activity list = openTab(1);
		// A link channel in the list opens ActHtml with the same page.
		tapRow(list, "Church Homepage");
		Activity channel = open(nextStarted());
		assertEquals(ActHtml.class, channel.getClass());
		assertEquals(server.base + "/files/page.html", shadowOf((WebView) channel.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
