/*
 * Checks downloading channel content into local storage. The download channel's list is opened,
 * and a row's right-hand button downloads its audio into the app's file storage. The stored copy
 * is then found through More's Storage list, played from its local path while the server is marked
 * down, and deleted. A second test leaves a partial file in place first and checks that the
 * finished file matches the server's byte for byte. Both tests judge completion with downloaded(),
 * which reads the download database and the shared downloader instance.
 */
package com.welvivan.app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.net.HttpMultiFileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GroupServer;

public class ActDownloadHomeTest extends AppBase {

	/**
	 * The application context, shared by the database lookups, the downloader and the storage
	 * paths.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The app is started, then the download channel is opened as the channel list opens it. */
	private ActDownloadHome openDownloadChannel() throws Exception {
		Robolectric.buildActivity(ActMain.class).setup();
		// The activity ActMain starts is taken off the queue, so later nextStarted() calls return
		// only what the download screen starts.
		nextStarted();
		Intent intent = new Intent(context, ActDownloadHome.class);
		intent.putExtra("title", "Sermons");
		intent.putExtra("parent_name", "Sermons");
		intent.putExtra("tab_name", "Sermons");
		intent.putExtra("categoryIdx", "1");
		intent.putExtra("st_guid", "st1");
		intent.putExtra("ch_type", "G");
		intent.putExtra("ch_guid", "ch_store");
		intent.putExtra("home_type", "homeOfChannel");
		intent.putExtra("ch_name", "Sermon Downloads");
		intent.putExtra("CH_DOWN_ON", true);
		ActDownloadHome home = open(intent);
		// The list is awaited until a known title shows, so its rows exist before the tests index
		// into them.
		waitUntil(() -> texts(home.findViewById(R.id.list)).contains("Christmas Sermon"));
		
		return home;
	}

	/** Stored, and the downloader is free again. */
	private boolean downloaded(String ctGuid) {
		// The database row alone is not taken as done. The shared downloader's content id must
		// also be null again before the file is read.
		return DownloadDBConnector.existData(context, ctGuid)
				&& HttpMultiFileDownloader.getDownloaderInstance(context).getCtGuid() == null;
	}

	private static byte[] audio() throws Exception {
		// The expected bytes are read from the test server's own file directory.
		return Files.readAllBytes(new File(GroupServer.DIR, "files/media/audio.wav").toPath());
	}

	@Test
	public void downloadedContentIsStoredThenOpenedWithTheServerDownAndDeleted() throws Exception {
		ActDownloadHome home = openDownloadChannel();
		ListView list = (ListView) home.findViewById(R.id.list);
		// Row texts join their views with newlines, and the two rows show two layouts: a title
		// over a time and date, and a month.day and weekday before a title.
		assertTrue(texts(list).contains("Easter Sermon\n01:15 PM Dec 10 2012"));
		assertTrue(texts(list).contains("12.11\nTue\nChristmas Sermon"));
		// a tap plays the sermon from the server
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = nextStarted();
		assertEquals(ActAudioPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(server.base + "/files/media/audio.wav", play.getStringExtra("url"));

		// The right-hand button on the same row downloads ct_store2, whose file is stored under
		// its server name audio.wav.
		list.getChildAt(1).findViewById(R.id.imgRight).performClick();
		waitUntil(() -> downloaded("ct_store2"));
		File file = new File(Util.getFileStorageDirectory(context), "audio.wav");
		assertArrayEquals(audio(), Files.readAllBytes(file.toPath()));

		// More's Storage row opens the storage list, which needs no server
		Activity more = openTab(22);
		// The server is marked down only after the More tab opens, so everything from the Storage
		// row on must work from local data.
		server.down = true;
		more.findViewById(R.id.MoreLinearStorage).performClick();
		ActHome storage = open(nextStarted());
		assertEquals("Storage", ((TextView) storage.findViewById(R.id.textBarTitle)).getText().toString());
		ListView rows = (ListView) storage.findViewById(R.id.layout_contentList);
		waitUntil(() -> texts(rows).contains("Christmas Sermon"));

		// The storage row's detail gets the stored file's absolute path as its url and no url_3g,
		// and playing it must hand that same path to the audio player.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(ActDetailAudio.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("STORAGE_CONTENT_LIST", false));
		JSONObject data = new JSONObject(detail.getStringExtra("item")).getJSONArray("data").getJSONObject(0);
		assertEquals(file.getAbsolutePath(), data.getString("url"));
		assertFalse(data.has("url_3g"));
		open(detail).findViewById(R.id.left_playButton).performClick();
		Intent played = nextStarted();
		assertEquals(ActAudioPlayer.class.getName(), played.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), played.getStringExtra("url"));

		// the edit button turns the arrows into delete buttons
		storage.findViewById(R.id.btnEdit).performClick();
		waitUntil(() -> rows.getChildAt(0).findViewById(R.id.btn_arrow).isEnabled());
		// A down event on the arrow, once enabled, asks for deletion, and the positive button of
		// the latest dialog confirms it.
		rows.getChildAt(0).findViewById(R.id.btn_arrow).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion must remove the list row, the database record and the file.
		waitUntil(() -> rows.getCount() == 0);
		assertFalse(DownloadDBConnector.existData(context, "ct_store2"));
		assertFalse(file.exists());
	}

	@Test
	public void brokenOffDownloadResumesWithRange() throws Exception {
		ActDownloadHome home = openDownloadChannel();
		// an earlier download broke off after 1000 bytes
		File file = new File(Util.getFileStorageDirectory(context), "audio.wav");
		FileOutputStream out = new FileOutputStream(file);
		// Exactly the first 1000 bytes of the expected audio are written, so a correct resume has
		// to fetch only bytes 1000 onward.
		out.write(audio(), 0, 1000);
		out.close();

		((ListView) home.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.imgRight).performClick();
		waitUntil(() -> downloaded("ct_store2"));
		// the server sent the rest only: a whole file again would have been appended
		assertArrayEquals(audio(), Files.readAllBytes(file.toPath()));
	}
}
