package com.welvivan.app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class VideoPlayerTest extends AppBase {

	@Test
	public void theVideoShowsItsDownloadedSubtitlesAtTheirTimes() throws Exception {
		// the app is started from its launcher (its first tab is left unopened)
		Robolectric.buildActivity(ActMain.class).setup();
		nextStarted();
		// as ActDetailVideo starts it for the stand-in's "Grace and Peace"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
		intent.putExtra("title", "Grace and Peace");
		intent.putExtra("url", server.base + "/files/media/video.mp4");
		intent.putExtra("subTitle", server.base + "/files/media/video.smi");
		ActVideoPlayer player = open(intent);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final VideoViewCustom video = (VideoViewCustom) player.findViewById(R.id.videoplayer);
		waitUntil(() -> video.isPlaying());
		assertEquals(server.base + "/files/media/video.mp4", shadowOf(video).getVideoURIString());

		final TextView subtitle = (TextView) player.findViewById(R.id.subtitle);
		video.seekTo(1500);
		waitUntil(() -> subtitle.getText().toString().equals("Grace and peace to you"));
		video.seekTo(4500);
		waitUntil(() -> subtitle.getText().toString().equals("Let us pray\ntogether"));
		video.seekTo(6500);
		// "&nbsp;" clears the line
		waitUntil(() -> subtitle.getText().toString().equals("\u00a0"));
	}
}
