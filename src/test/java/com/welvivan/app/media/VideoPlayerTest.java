/*
 * Tests subtitles in the video player, both from a SAMI file downloaded from the server and from a
 * stored file given by local path. Each test seeks the video and waits for the subtitle view to
 * show the line whose start the position has passed.
 */
package com.welvivan.app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class VideoPlayerTest extends AppBase {

	@Test
	public void theVideoShowsItsDownloadedSubtitlesAtTheirTimes() throws Exception {
		// the app is started from its launcher (its first tab is left unopened)
		Robolectric.buildActivity(ActMain.class).setup();
		// The activity ActMain starts is taken off the queue, so it is not mistaken for one
		// started later.
		nextStarted();
		// as ActDetailVideo starts it for the stand-in's "Grace and Peace"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
		intent.putExtra("title", "Grace and Peace");
		intent.putExtra("url", server.base + "/files/media/video.mp4");
		intent.putExtra("subTitle", server.base + "/files/media/video.smi");
		ActVideoPlayer player = open(intent);

		// An alert appears when the player opens, and its positive button must be pressed before
		// the video plays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final VideoViewCustom video = (VideoViewCustom) player.findViewById(R.id.videoplayer);
		waitUntil(() -> video.isPlaying());
		assertEquals(server.base + "/files/media/video.mp4", shadowOf(video).getVideoURIString());

		final TextView subtitle = (TextView) player.findViewById(R.id.subtitle);
		// Each seek lands at a position where the subtitle view must show a different line from
		// the server's file.
		video.seekTo(1500);
		waitUntil(() -> subtitle.getText().toString().equals("Grace and peace to you"));
		video.seekTo(4500);
		waitUntil(() -> subtitle.getText().toString().equals("Let us pray\ntogether"));
		video.seekTo(6500);
		// "&nbsp;" clears the line
		waitUntil(() -> subtitle.getText().toString().equals("\u00a0"));
	}

	@Test
	public void aStoredVideosSubtitleShowsFromItsStartOnly() throws Exception {
		Robolectric.buildActivity(ActMain.class).setup();
		nextStarted();
		File smi = new File(RuntimeEnvironment.getApplication().getFilesDir(), "psalm.smi");
		// The file has two sync points, at 2000 and 5000 ms, and is written as US-ASCII.
		Files.write(smi.toPath(), ("<SAMI><BODY>\n<SYNC Start=2000><P Class=KRCC>The Lord is my shepherd\n"
				+ "<SYNC Start=5000><P Class=KRCC>I shall not want\n</BODY></SAMI>\n").getBytes("US-ASCII"));
		// as ActDetailVideo starts a stored video
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
		intent.putExtra("title", "Psalm 23");
		intent.putExtra("url", server.base + "/files/media/video.mp4");
		intent.putExtra("STORAGE_CONTENT_LIST", true);
		intent.putExtra("LOCAL_SUBTITLE", smi.getPath());
		ActVideoPlayer player = open(intent);

		final VideoViewCustom video = (VideoViewCustom) player.findViewById(R.id.videoplayer);
		final TextView subtitle = (TextView) player.findViewById(R.id.subtitle);
		// At 5000 ms the second line shows. Seeking back to 1000 ms, before the first sync at
		// 2000, must leave the view empty.
		video.seekTo(5000);
		waitUntil(() -> subtitle.getText().toString().equals("I shall not want"));
		video.seekTo(1000);
		waitUntil(() -> subtitle.getText().toString().equals(""));
	}
}
