/*
 * Tests the live radio and TV players against schedules written into the test server's data during
 * each test. schedule() gives a channel two programs today, split at a time some seconds ahead in
 * a zone where the whole day fits. The tests watch the program name switch at that time, the music
 * list follow it, and the notification lead back to the playing channel. Further tests cover an
 * auto-run radio, an off-air TV, the day's schedule dialog with its now mark, a password-locked
 * radio, and the radio's chat web page.
 */
package com.welvivan.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.media.AudioPlayerService;
import com.welvivan.media.AudioPlayerService.MediaPlayerState;

import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.CoreCalls;
import stubserver.GroupServer;

public class LivePlayerTest extends AppBase {

	/** the channel's zone: one where it is now about 6 am, so that the programs below stay within the day */
	private static final ZoneOffset ZONE = ZoneOffset.ofHours(Math.floorMod(18 - OffsetDateTime.now(ZoneOffset.UTC).getHour(), 24) - 12);

	private static JSONObject program(String id, String name, String start, String end, String title, String artist)
			throws Exception {
		// Each program carries one song with its title and artist and an empty thumbnail list.
		JSONObject song = new JSONObject().put("title", title).put("artist", artist).put("thumbnail", new JSONArray());
		return new JSONObject().put("id", id).put("name", name).put("start", start).put("end", end).put("thumb", "")
				.put("desc", name + " live").put("content", new JSONArray().put(song));
	}

	/** Today the channel airs "Praise Hour" until some seconds from now, then "Evening Word". */
	private void schedule(String chGuid, int seconds) throws Exception {
		// The change time is the zone's current time plus the given seconds, so 06:00:00 plus 8
		// gives 06:00:08.
		String change = LocalTime.now(ZONE).plusSeconds(seconds).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		JSONArray schedules = server.data.getJSONArray("schedules");
		for (int i = 0; i < schedules.length(); i++) {
			// Each schedule with this ch_guid is rewritten so that the first program runs from
			// 00:00 to the change and the second from there to 24:00, leaving no gap in the day.
			if (schedules.getJSONObject(i).getString("ch_guid").equals(chGuid)) {
				schedules.getJSONObject(i).put("timezone", ZONE.getId()).put("program", new JSONArray()
						.put(program("p1", "Praise Hour", "00:00", change, "Amazing Grace", "Namaste Choir"))
						.put(program("p2", "Evening Word", change, "24:00", "Be Thou My Vision", "Youth Band")));
			}
		}
	}

	private static AudioPlayerService service() {
		return ((ApplicationExt) RuntimeEnvironment.getApplication()).mAudioService;
	}

	@Test
	public void radioPlaysTheStreamAndFollowsTheSchedule() throws Exception {
		final Activity radio = openTab(16);
		// the player asks for the day's programs 2 s after it opens
		schedule("ch_radio", 8);
		final View screen = radio.findViewById(android.R.id.content);
		final TextView program = (TextView) radio.findViewById(R.id.textCtName);
		waitUntil(() -> program.getText().toString().equals("Praise Hour"));
		assertEquals(MediaPlayerState.STARTED, service().getMediaPlayerState());
		// The screen reads the content name, Chat, then the current program's song title and
		// artist.
		assertTrue(texts(screen).startsWith("Morning Praise\nChat\nAmazing Grace\nNamaste Choir\n"));

		// its icon slides the music list up
		final View panel = radio.findViewById(R.id.slidePannel);
		// The music panel starts pushed below by a negative bottom margin, and the icon brings the
		// margin to 0.
		assertTrue(((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin < 0);
		radio.findViewById(R.id.iconSelectionOfMusic).performClick();
		waitUntil(() -> ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin == 0);

		// the program ends: the next one and its music
		waitUntil(() -> program.getText().toString().equals("Evening Word"));
		assertTrue(texts(screen).startsWith("Morning Praise\nChat\nBe Thou My Vision\nYouth Band\n"));

		// the notification leads back to the playing channel
		Intent back = shadowOf(shadowOf((NotificationManager) radio.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(Common.NOTIFICATION_AUDIO_ID).contentIntent).getSavedIntent();
		final Activity again = open(back);
		final TextView programAgain = (TextView) again.findViewById(R.id.textCtName);
		waitUntil(() -> programAgain.getText().toString().equals("Evening Word"));
		assertEquals(MediaPlayerState.STARTED, service().getMediaPlayerState());
	}

	@Test
	public void radioOpenedFromTheAutoRunsNotificationSwitchesToTheNextProgramOnce() throws Exception {
		// the live radio plays by itself when the app starts: no player screen has kept its data
		JSONArray contents = server.data.getJSONArray("contents");
		for (int i = 0; i < contents.length(); i++) {
			if (contents.getJSONObject(i).getString("ct_guid").equals("ct_live_audio")) {
				// Marking ct_live_audio as auto_run makes the radio play when the app launches.
				contents.getJSONObject(i).put("auto_run", "true");
			}
		}
		final Activity first = launch();
		// The null check lets the wait begin before the service exists.
		waitUntil(() -> service() != null && service().getMediaPlayerState() == MediaPlayerState.STARTED);
		schedule("ch_radio", 8);
		final Activity radio = open(shadowOf(shadowOf((NotificationManager) first.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(Common.NOTIFICATION_AUDIO_ID).contentIntent).getSavedIntent());
		final TextView program = (TextView) radio.findViewById(R.id.textCtName);
		waitUntil(() -> program.getText().toString().equals("Praise Hour"));
		waitUntil(() -> program.getText().toString().equals("Evening Word"));
		// one schedule timer: nothing switches it on to the content's name
		final long later = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > later);
		assertEquals("Evening Word", program.getText().toString());
	}

	@Test
	public void tvShowsTheProgramOnAirAndTheDaysSchedule() throws Exception {
		// With the change an hour ahead, Praise Hour stays on air for the whole test.
		schedule("ch_tv", 3600);
		final Activity tv = openTab(17);
		final TextView program = (TextView) tv.findViewById(R.id.textCtName);
		waitUntil(() -> program.getText().toString().equals("Praise Hour"));
		VideoViewCustom video = (VideoViewCustom) tv.findViewById(R.id.videoPlayer);
		assertTrue(video.isPlaying());
		assertEquals(server.base + "/files/media/video.mp4", shadowOf(video).getVideoURIString());

		// the day's programs, the one on air first and marked
		tv.findViewById(R.id.btnSchedule).performClick();
		final Activity dialog = open(nextStarted());
		final View list = dialog.findViewById(android.R.id.content);
		LocalDate today = LocalDate.now(ZONE);
		// Today's list names Praise Hour twice, once as the program on air at the top and once in
		// its place in the day. The .* stands for the change time, which varies from run to run.
		assertTrue(texts(list).matches(date(today) + "\n00:00~.*\nPraise Hour\n00:00~.*\nPraise Hour\n.*~24:00\nEvening Word\n"));
		assertEquals(1, nowMarks(list));

		// the next day has no program on air
		dialog.findViewById(R.id.SbtnRight).performClick();
		waitUntil(() -> texts(list).matches(date(today.plusDays(1)) + "\n00:00~.*\nPraise Hour\n.*~24:00\nEvening Word\n"));
		assertEquals(0, nowMarks(list));
	}

	@Test
	public void tvOffAirShowsItsPictureAndPlaysNothing() throws Exception {
		JSONArray contents = server.data.getJSONArray("contents");
		for (int i = 0; i < contents.length(); i++) {
			if (contents.getJSONObject(i).getString("ct_guid").equals("ct_live_video")) {
				// live_on is set to "false" on the first data entry of the live video content.
				contents.getJSONObject(i).getJSONArray("data").getJSONObject(0).put("live_on", "false");
			}
		}
		final Activity tv = openTab(17);
		waitUntil(() -> texts(tv.findViewById(android.R.id.content)).startsWith("Sunday Service Live\n"));
		// Off air, the thumbnail shows in place of the video, which is hidden and not playing.
		assertEquals(View.VISIBLE, tv.findViewById(R.id.imgThumbnail).getVisibility());
		assertEquals(View.GONE, tv.findViewById(R.id.videoPlayer).getVisibility());
		assertFalse(((VideoViewCustom) tv.findViewById(R.id.videoPlayer)).isPlaying());
	}

	private static String date(LocalDate day) {
		// Four-digit year, two-digit month and two-digit day joined by dots, the form the dialog's
		// date header must match.
		return day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
	}

	private static int nowMarks(View view) {
		// A view counts when it is a visible imgNow. Every child of a group is then added
		// recursively, and any other view ends the loop at once.
		int marks = view.getId() == R.id.imgNow && view.getVisibility() == View.VISIBLE ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			marks += nowMarks(((ViewGroup) view).getChildAt(i));
		}
		return marks;
	}

	@Test
	public void aLockedChannelsRadioAsksForItsPassword() throws Exception {
		// A password on the radio's channel makes the tab ask for it for ct_live_audio before
		// anything plays.
		CoreCalls.channel(server, "ch_radio").put("ch_password", "1234");
		Activity radio = openTab(16);
		Intent ask = nextStarted();
		assertEquals("ct_live_audio", ask.getStringExtra("ct_guid"));
		Activity dialog = open(ask);
		((EditText) dialog.findViewById(R.id.editPassword)).setText("1234");
		dialog.findViewById(R.id.btnConfirm).performClick();
		waitUntil(() -> dialog.isFinishing());
		// The dialog's result code and intent are delivered to the radio by hand. After the
		// correct password the service must start playing.
		shadowOf(radio).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);
	}

	/** The chat page's form as the web view sends it, with the web view's cookies; returns the page. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new java.net.URL(url).openConnection();
		// The web view's cookies go along, so the server sees the same session as the page.
		page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		// Turning output on makes the request a POST. The reply is read whole and decoded as
		// UTF-8.
		page.setDoOutput(true);
		page.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(GroupServer.readAll(page.getInputStream()), "UTF-8");
	}

	@Test
	public void theRadiosChatPageListsWhatIsPostedAndClosesTheChat() throws Exception {
		// Logging in as hong is why the posted line reads "hong: Amen!".
		loginAs("hong");
		final Activity radio = openTab(16);
		waitUntil(() -> radio.findViewById(R.id.btnRightSearch).getVisibility() == View.VISIBLE);
		radio.findViewById(R.id.btnRightSearch).performClick();
		waitUntil(() -> radio.findViewById(R.id.webView) != null);
		WebView chat = (WebView) radio.findViewById(R.id.webView);
		assertEquals(URL.CHAT + "/live/ch_radio", shadowOf(chat).getLastLoadedUrl());
		// the page lists what is posted on it for its channel only
		assertTrue(post(shadowOf(chat).getLastLoadedUrl(), "message=Amen%21").contains("hong: Amen!"));
		assertFalse(post(URL.CHAT + "/live/ch_tv", "").contains("Amen"));

		// window.android.closeChat() of the chat page
		Object page = shadowOf(chat).getJavascriptInterface("android");
		page.getClass().getMethod("closeChat").invoke(page);
		waitUntil(() -> radio.findViewById(R.id.webView) == null);
	}
}
