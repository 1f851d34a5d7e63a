package com.welvivan.app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.net.HttpMultiFileDownloader;
import com.welvivan.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.GroupServer;

public class ActDownloadHomeTest extends AppBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The app is started, then the download channel is opened as the channel list opens it. */
	private ActDownloadHome openDownloadChannel() throws Exception {
		Robolectric.buildActivity(ActMain.class).setup();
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
		waitUntil(() -> texts(home.findViewById(R.id.list)).contains("Christmas Sermon"));
		
		return home;
	}

	/** Stored, and the downloader is free again. */
	private boolean downloaded(String ctGuid) {
		return DownloadDBConnector.existData(context, ctGuid)
				&& HttpMultiFileDownloader.getDownloaderInstance(context).getCtGuid() == null;
	}

	private static byte[] audio() throws Exception {
		return Files.readAllBytes(new File(GroupServer.DIR, "files/media/audio.wav").toPath());
	}

	@Test
	public void downloadButtonStoresTheContentAndItsFile() throws Exception {
		ActDownloadHome home = openDownloadChannel();
		ListView list = (ListView) home.findViewById(R.id.list);
		assertTrue(texts(list).contains("Easter Sermon\n01:15 PM Dec 10 2012"));
		assertTrue(texts(list).contains("12.11\nTue\nChristmas Sermon"));

		list.getChildAt(1).findViewById(R.id.imgRight).performClick();
		waitUntil(() -> downloaded("ct_store2"));

		JSONObject stored = new JSONObject(HttpRequest.s2s(DownloadDBConnector.getContentsInfo(context, "ct_store2")));
		JSONObject data = stored.getJSONArray("data").getJSONObject(0);
		File file = new File(Util.getFileStorageDirectory(context), "audio.wav");
		assertEquals(file.getAbsolutePath(), data.getString("url"));
		assertTrue(!data.has("url_3g"));
		assertArrayEquals(audio(), Files.readAllBytes(file.toPath()));
		assertEquals("Christmas Sermon", stored.getString("ct_name"));
	}

	@Test
	public void brokenOffDownloadResumesWithRange() throws Exception {
		ActDownloadHome home = openDownloadChannel();
		// an earlier download broke off after 1000 bytes
		File file = new File(Util.getFileStorageDirectory(context), "audio.wav");
		FileOutputStream out = new FileOutputStream(file);
		out.write(audio(), 0, 1000);
		out.close();

		((ListView) home.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.imgRight).performClick();
		waitUntil(() -> downloaded("ct_store2"));
		// the server sent the rest only: a whole file again would have been appended
		assertArrayEquals(audio(), Files.readAllBytes(file.toPath()));
	}
}
