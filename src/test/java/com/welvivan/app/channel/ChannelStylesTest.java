/*
 * Robolectric tests for four channel-list tab styles: a cover flow, a cover flow with a detail
 * panel, a pager of thumbs and a sliding strip. Each test first shapes the JSON the inherited
 * `server` answers from, then opens the tab. It checks what is shown, when the next page of
 * channels is requested, and which screen a tap starts. `requests` counts matching lines in the
 * server log, so a test can assert that a page was asked for exactly once and the page after it
 * never.
 */
package com.welvivan.app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.home.ActDownloadHome;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.navi.TransparentPasswordDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cover flow, detail cover flow, detail pager and slide tabs (station tabs 3, 7, 8 and 6). */
public class ChannelStylesTest extends AppBase {

	/** Adds channels after the stand-in's ten, so that a style gets more than one page. */
	private static void addChannels(int count) throws Exception {
		// This edits the live data the server answers from, so it has to run before the tab is
		// opened to change what the tab receives.
		JSONArray channels = server.data.getJSONArray("channels");
		for (int i = 1; i <= count; i++) {
			// Each extra channel is a copy of the first, made through its string form, so the puts
			// leave the first channel unchanged. The copy keeps all the first channel's other
			// fields. With count 35 the guids run from ch_extra1 to ch_extra35.
			channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("ch_guid", "ch_extra" + i)
					.put("ch_name", "Extra " + i).put("ch_desc", "Extra channel " + i));
		}
	}

	/** Opens a tab and waits until its channel list has been read and refreshed (two requests). */
	private static Activity openChannelTab(int index) throws Exception {
		Activity screen = openTab(index);
		// Waiting for the second channel request, not the first, keeps assertions from reading the
		// list before its refresh has been asked for.
		waitUntil(() -> requests("/api/channel?") == 2);
		// The pause and the always-true wait give the refreshed list time to reach the views
		// before the caller asserts on them.
		Thread.sleep(300);
		waitUntil(() -> true);
		return screen;
	}

	/**
	 * A line counts once however often it holds `part`, so the result is a number of requests, not
	 * of occurrences.
	 */
	private static int requests(String part) {
		int n = 0;
		// Iterating an array copy of the log means lines the server appends meanwhile do not
		// disturb the loop.
		for (String line : server.log.toArray(new String[0])) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** The gallery's last item is drawn for a measure and a layout; then its next page comes. */
	private static void lastDrawnTwice(Gallery gallery) throws Exception {
		// Two calls with no view to reuse, as a measure and a layout pass make. The tests then
		// expect exactly one page=2 request, so the adapter must not ask twice for the same page.
		gallery.getAdapter().getView(gallery.getCount() - 1, null, gallery);
		gallery.getAdapter().getView(gallery.getCount() - 1, null, gallery);
		waitUntil(() -> true);
		// Same pause as in openChannelTab, so the appended page is in the adapter before the
		// caller checks the count.
		Thread.sleep(300);
		waitUntil(() -> true);
	}

	/**
	 * Throws ClassCastException if the id does not name a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void coverFlowShowsTheCentredChannelPagesAndOpensItsHome() throws Exception {
		// 10 + 35 = 45 channels. At 15 per page that is three pages, and only the second should be
		// fetched here.
		addChannels(35);
		Activity screen = openChannelTab(3);
		Gallery flow = (Gallery) screen.findViewById(R.id.coverFlow);
		assertEquals(15, flow.getCount());
		// The title and description show a channel before any selection is made by the test.
		assertEquals("Bible Study", text(screen, R.id.txt_title));
		assertEquals("Bible Study channel", text(screen, R.id.txt_desc));

		// The title follows the selection asynchronously, hence the wait below.
		flow.setSelection(7, true);
		waitUntil(() -> text(screen, R.id.txt_title).equals("Choir"));
		assertEquals("Choir channel", text(screen, R.id.txt_desc));

		// the last cover, drawn twice as a layout does, asks for the next page once
		lastDrawnTwice(flow);
		// One page of 15 is appended: 15 + 15 = 30.
		waitUntil(() -> flow.getCount() == 30);
		assertEquals(1, requests("page=2"));
		assertEquals(0, requests("page=3"));

		// The selected view is passed with position 0, and the expected guid is that of the first
		// channel, ch_sermon, not the selected Choir.
		flow.performItemClick(flow.getSelectedView(), 0, 0);
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_sermon", home.getStringExtra("ch_guid"));
		assertEquals("homeOfChannel", home.getStringExtra("home_type"));
	}

	@Test
	public void aTappedChannelOpensWhatItsTypeAndContentsCallFor() throws Exception {
		// Only the ten base channels, enough for the positions tapped below.
		Activity screen = openChannelTab(3);
		Gallery flow = (Gallery) screen.findViewById(R.id.coverFlow);

		// Passing a null view shows that the position alone chooses the channel. Positions 4, 8, 3
		// and 6 pick channels whose type or contents lead to different screens.
		flow.performItemClick(null, 4, 0);
		Intent web = nextStarted();
		assertEquals(ActHtml.class.getName(), web.getComponent().getClassName());
		// The link is expected resolved against the server's base address.
		assertEquals(server.base + "/files/page.html", web.getStringExtra("linkUrl"));

		flow.performItemClick(null, 8, 0);
		Intent live = nextStarted();
		assertEquals(ActLiveAudioPlayer.class.getName(), live.getComponent().getClassName());
		assertEquals("ch_radio", live.getStringExtra("ch_guid"));

		// a channel with a password asks for it
		flow.performItemClick(null, 3, 0);
		Intent password = nextStarted();
		assertEquals(TransparentPasswordDialog.class.getName(), password.getComponent().getClassName());
		assertEquals("ch_secret", password.getStringExtra("ch_guid"));

		// a channel with one content opens the content itself
		flow.performItemClick(null, 6, 0);
		Intent content = nextStarted();
		assertEquals(ActDetailAudio.class.getName(), content.getComponent().getClassName());
		assertTrue(content.getStringExtra("item").contains("ct_hymn1"));
	}

	@Test
	public void detailCoverFlowShowsTheSelectedChannelsDetailsPagesAndOpensIt() throws Exception {
		// 10 + 60 = 70 channels. This style pages by 25, so two pages give 50 and a third is never
		// requested.
		addChannels(60);
		Activity screen = openChannelTab(7);
		Gallery flow = (Gallery) screen.findViewById(R.id.coverflow);
		View detail = screen.findViewById(R.id.layoutDetail);
		// The detail panel fills after the list arrives, so the test waits on its text first.
		waitUntil(() -> texts(detail).contains("Youth Group"));
		assertEquals(25, flow.getCount());
		assertEquals("Youth Group\nGroup channel\n3\n2012.12.01\nPastor Kim\nChoir\nSundays\n", texts(detail));

		// Selecting position 5 moves the detail panel to that channel.
		flow.setSelection(5, true);
		waitUntil(() -> text(screen, R.id.txtTitle).equals("Sermon Downloads"));

		// Tapping the panel opens the channel it shows. A download channel goes to the download
		// home with CH_DOWN_ON set.
		detail.performClick();
		Intent home = nextStarted();
		assertEquals(ActDownloadHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_store", home.getStringExtra("ch_guid"));
		assertTrue(home.getBooleanExtra("CH_DOWN_ON", false));

		// Paging still works after the selection and the tap above.
		lastDrawnTwice(flow);
		waitUntil(() -> flow.getCount() == 50);
		assertEquals(1, requests("page=2"));
		assertEquals(0, requests("page=3"));
	}

	@Test
	public void detailPagerShowsATappedThumbsChannelPagesAndOpensItOnASecondTap() throws Exception {
		// 10 + 40 = 50 channels, more than the first request fills.
		addChannels(40);
		// no default channel picture is stored: the thumbs show their channels' pictures all the same
		server.data.getJSONObject("station").getJSONObject("design").put("default_img_channel", "");
		Activity screen = openChannelTab(8);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		waitUntil(() -> text(screen, R.id.txtTitle).equals("Sunday Sermons"));
		assertTrue(texts(screen.findViewById(R.id.layoutDetail)).contains("Group channel\n3\n2012.12.01"));

		// The thumb is found by the plain numeric id 1 inside the pager's first page.
		View thumb = pager.getChildAt(0).findViewById(1);
		// Tapping before the picture is drawn would not show that thumbs load without a default
		// picture.
		waitUntil(() -> ((ImageView) thumb.findViewById(R.id.imgThumb)).getDrawable() != null);
		// The first tap only selects the thumb's channel in the detail area. The second tap on the
		// same thumb opens it.
		thumb.performClick();
		assertEquals("Bible Study", text(screen, R.id.txtTitle));
		thumb.performClick();
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_bible", home.getStringExtra("ch_guid"));

		// the pages of the first request are used up: the next ones are asked for
		pager.setCurrentItem(5);
		waitUntil(() -> requests("page=2") == 1);

		// Refresh starts again from the first channels
		pager.setCurrentItem(0);
		// Refresh makes two more channel requests (4 in all) yet no second page=2. It reads from
		// the first page again, and the title returns to the first channel.
		screen.findViewById(R.id.btnLeftRefresh).performClick();
		waitUntil(() -> requests("/api/channel?") == 4);
		Thread.sleep(300);
		waitUntil(() -> true);
		assertEquals(1, requests("page=2"));
		assertEquals("Sunday Sermons", text(screen, R.id.txtTitle));
	}

	@Test
	public void detailPagerKeepsItsPagesWhenThePhoneTurns() throws Exception {
		// The first started intent is dropped. After setCurrentTab the next one builds the pager
		// tab directly, so the test holds its controller for the configuration change.
		Robolectric.buildActivity(ActMain.class).setup();
		nextStarted();
		ActMain.setCurrentTab(RuntimeEnvironment.getApplication(), 8);
		ActivityController<ActChannelDetailPager> tab = Robolectric.buildActivity(ActChannelDetailPager.class, nextStarted()).setup();
		waitUntil(() -> text(tab.get(), R.id.txtTitle).equals("Sunday Sermons"));
		Configuration turned = new Configuration(tab.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Setting the qualifiers makes resources resolve as landscape for the recreated screen.
		// tab.get() is read again afterwards because the controller may then hold a new activity.
		RuntimeEnvironment.setQualifiers("+land");
		tab.configurationChange(turned);
		waitUntil(() -> true);
		assertEquals("Sunday Sermons", text(tab.get(), R.id.txtTitle));
	}

	@Test
	public void slideShowsTheTappedChannelMovesWithTheArrowsPagesAndOpensIt() throws Exception {
		// 70 channels with pages of 25, as in the detail cover flow.
		addChannels(60);
		Activity screen = openChannelTab(6);
		Gallery strip = (Gallery) screen.findViewById(R.id.galleryListView);
		waitUntil(() -> text(screen, R.id.txtTitle).equals("Sunday Sermons"));
		assertEquals("Sunday Sermons channel", text(screen, R.id.txtSubTitle));
		assertEquals(25, strip.getCount());

		// A tap on a strip item updates the title at once, with no wait.
		strip.performItemClick(strip.getChildAt(1), 1, 0);
		assertEquals("Bible Study", text(screen, R.id.txtTitle));

		// The right arrow moves the selection asynchronously. The title must then match whichever
		// channel ends up selected.
		screen.findViewById(R.id.imgSlideRight).performClick();
		waitUntil(() -> strip.getSelectedItemPosition() > 1);
		assertEquals(((JSONObject) strip.getSelectedItem()).getString("ch_name"), text(screen, R.id.txtTitle));

		// The channel picture opens the channel the title shows.
		screen.findViewById(R.id.imgChannel).performClick();
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());

		lastDrawnTwice(strip);
		waitUntil(() -> strip.getCount() == 50);
		// Two pages make 50, and the third is not requested by the double draw.
		assertEquals(0, requests("page=3"));
	}
}
