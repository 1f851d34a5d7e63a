/*
 * Robolectric tests that open each kind of content from the home timeline and check its detail
 * screen. They cover what the screen shows, what it changes on the server and which player or
 * viewer it starts. openRow launches the app, taps the row whose ct_name matches, opens the
 * started screen and waits until the server has logged the contents_property call. Tests that
 * alter content data through CoreCalls do so before openRow, so the screen receives the altered
 * data.
 */
package com.welvivan.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.net.HttpRequest;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CoreCalls;
import stubserver.GroupServer;

public class ContentDetailTest extends AppBase {

	/** Taps the content's row on the timeline and opens the screen the app starts. */
	private Activity openRow(String ctName) throws Exception {
		Activity home = launch();
		AbsListView list = (AbsListView) home.findViewById(R.id.layout_contentList);
		// The timeline fills asynchronously, and scanning an empty adapter would end in the
		// AssertionError below.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are JSON objects, and the first row whose name matches exactly is
			// tapped.
			if (((JSONObject) list.getAdapter().getItem(i)).getString("ct_name").equals(ctName)) {
				list.performItemClick(null, i, i);
				Activity detail = open(nextStarted());
				// Returning only after the property request is logged lets callers assert on the
				// loaded details.
				waitUntil(() -> server.log.toString().contains("contents_property"));
				return detail;
			}
		}
		throw new AssertionError(ctName + " is not on the timeline");
	}

	private static String shown(Activity activity) {
		return texts(activity.findViewById(R.id.layoutContent));
	}

	/**
	 * Returns 0 while no bitmap is set, so tests can poll until the expected width appears.
	 */
	private static int thumbnailWidth(View cell) {
		Drawable picture = ((ImageView) cell.findViewById(R.id.img_thumb)).getDrawable();
		return (picture instanceof BitmapDrawable) ? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
	}

	private static Intent play(Activity detail) throws Exception {
		// The same left play button starts every content type's player or viewer. The returned
		// intent says which.
		detail.findViewById(R.id.left_playButton).performClick();
		return nextStarted();
	}

	@Test
	public void videoShowsItsDataCountsTheViewAndPlaysWithSubtitle() throws Exception {
		Activity detail = openRow("Grace and Peace");
		assertTrue(detail instanceof ActDetailVideo);
		assertEquals("Sunday Sermons", ((TextView) detail.findViewById(R.id.textBarTitle)).getText().toString());
		// The shown text is the failure message, so a mismatch prints what the screen held.
		assertTrue(shown(detail), shown(detail).contains("Grace and Peace\n02:15 PM Dec 02 2012\nViews : 3\n"));
		assertTrue(shown(detail).contains("Grace and Peace of our church"));
		// The views counter on the server goes from 3, as displayed, to 4, showing that opening
		// the screen counts a view.
		waitUntil(() -> CoreCalls.content(server, "ct_sermon1").getString("ct_views").equals("4"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.left_downloadButton).getVisibility());

		Intent player = play(detail);
		assertEquals(ActVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(server.base + "/files/media/video.mp4", player.getStringExtra("url"));
		assertEquals(server.base + "/files/media/video.smi", player.getStringExtra("subTitle"));
	}

	@Test
	public void audioPlaysItsFile() throws Exception {
		Activity detail = openRow("Faith Works");
		assertTrue(shown(detail).contains("Faith Works of our church"));
		Intent player = play(detail);
		assertEquals(ActAudioPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(server.base + "/files/media/audio.wav", player.getStringExtra("url"));
		assertEquals("Faith Works", player.getStringExtra("title"));
	}

	@Test
	public void audioDownloadIsConfirmedThenStoredWithItsLocalPath() throws Exception {
		Activity detail = openRow("Faith Works");
		detail.findViewById(R.id.left_downloadButton).performClick();
		// The download starts only after the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> DownloadDBConnector.existData(detail, "ct_sermon2"));
		// The stored record's first data entry carries the local file path in place of the remote
		// address.
		JSONObject stored = new JSONObject(HttpRequest.s2s(DownloadDBConnector.getContentsInfo(detail, "ct_sermon2")));
		File file = new File(stored.getJSONArray("data").getJSONObject(0).getString("url"));
		// The file keeps its server name under download/ on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/audio.wav"), file);
		// Equal lengths show the whole file was written.
		assertEquals(new File(GroupServer.DIR, "files/media/audio.wav").length(), file.length());
	}

	@Test
	public void textShowsItsDescriptionAndHtmlTextItsPage() throws Exception {
		Activity text = openRow("Weekly Bulletin");
		assertTrue(text instanceof ActDetailText);
		assertTrue(shown(text).contains("Weekly Bulletin\n"));
		assertTrue(shown(text).contains("Weekly Bulletin of our church"));

		Activity html = openRow("Youth Camp News");
		WebView page = (WebView) html.findViewById(R.id.webDesc);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, html.findViewById(R.id.layout_detail_top_bar).getVisibility());
		// The HTML body is loaded as data with a base URL, not fetched as a page.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Youth camp starts <b>Friday</b>."));
	}

	@Test
	public void pictureOpensInThePictureViewer() throws Exception {
		Activity detail = openRow("Genesis Map");
		assertTrue(shown(detail).contains("Genesis Map of our church"));
		Activity viewer = open(play(detail));
		WebView picture = (WebView) viewer.findViewById(R.id.picture_webview);
		assertEquals(server.base + "/files/img/content.png", shadowOf(picture).getLastLoadedUrl());
	}

	@Test
	public void pdfOpensInThePdfViewer() throws Exception {
		Activity detail = openRow("Study Notes");
		assertTrue(shown(detail).contains("Study Notes of our church"));
		Activity viewer = open(play(detail));
		WebView pdf = (WebView) viewer.findViewById(R.id.pdf_webview);
		assertEquals(URL.PDF_VIEWER + "?embedded=true&url=" + server.base + "/files/media/notes.pdf",
				shadowOf(pdf).getLastLoadedUrl());
	}

	@Test
	public void albumShowsThumbnailsThenSlidesThroughThePictures() throws Exception {
		// Giving the third picture a different thumbnail, 100 pixels wide against 80 for the
		// others, makes a reused cell that still shows the first picture detectable.
		CoreCalls.content(server, "ct_bible3").getJSONArray("data").getJSONObject(2).put("thumbnail",
				server.base + "/files/img/channel.png");
		Activity detail = openRow("Retreat Photos");
		assertTrue(shown(detail).contains("Retreat Photos of our church"));
		Activity thumbnails = open(play(detail));
		AbsListView grid = (AbsListView) thumbnails.findViewById(R.id.gridThumbnail);
		assertEquals(3, grid.getAdapter().getCount());
		// a cell scrolled away and used again for the third picture shows that picture
		View cell = grid.getAdapter().getView(0, null, grid);
		waitUntil(() -> thumbnailWidth(cell) == 80);
		grid.getAdapter().getView(2, cell, grid);
		waitUntil(() -> thumbnailWidth(cell) == 100);

		// Tapping the second picture opens the album at it, shown as 2/3.
		grid.performItemClick(null, 1, 1);
		Activity album = open(nextStarted());
		TextView title = (TextView) album.findViewById(R.id.textBarTitle);
		assertEquals("2/3", title.getText().toString());
		// Moving past the last picture hides the next button.
		album.findViewById(R.id.btn_next).performClick();
		assertEquals("3/3", title.getText().toString());
		assertEquals(View.INVISIBLE, album.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void paidContentAsksForPaymentInsteadOfPlaying() throws Exception {
		// A streaming price on the content, set before the screen reads it, makes play ask for
		// payment.
		CoreCalls.content(server, "ct_sermon1").getJSONObject("point").put("streaming", "100");
		loginAs("hong");
		Activity detail = openRow("Grace and Peace");
		detail.findViewById(R.id.left_playButton).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.need_payment),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No player was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
