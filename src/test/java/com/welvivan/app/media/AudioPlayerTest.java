/*
 * Tests the audio player activity against the app's shared AudioPlayerService. Opening the player
 * with a detail-style intent starts playback. The player's buttons, the notification's controls
 * and phone-state broadcasts each move the service between STARTED, PAUSED and EMPTY. The service
 * is read from the application object on every check, since it outlives the player activity, as
 * the notification test shows by finishing the player first.
 */
package com.welvivan.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.media.AudioPlayerService;
import com.welvivan.media.AudioPlayerService.MediaPlayerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AudioPlayerTest extends AppBase {

	private static AudioPlayerService service() {
		return ((ApplicationExt) RuntimeEnvironment.getApplication()).mAudioService;
	}

	/** The intent ActDetailAudio builds for the stand-in's "Faith Works". */
	private Intent detailAudioIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAudioPlayer.class);
		intent.putExtra("title", "Faith Works");
		intent.putExtra("thumbnail", server.base + "/files/img/content.png");
		intent.putExtra("url", server.base + "/files/media/audio.wav");
		return intent;
	}

	@Test
	public void playsTheStandInAudioAndItsButtonsDriveTheService() throws Exception {
		final ActAudioPlayer player = open(detailAudioIntent());
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);
		final TextView current = (TextView) player.findViewById(R.id.textCurrentTime);
		// The duration label is the audio file's length in HH:MM:SS form.
		assertEquals("00:03:00", ((TextView) player.findViewById(R.id.textDuration)).getText().toString());

		// Times are compared as strings. With fixed HH:MM:SS width, string order equals time
		// order, so forward must reach at least 10 s and rewind must drop below 5 s.
		player.findViewById(R.id.btnPlayForward).performClick();
		waitUntil(() -> current.getText().toString().compareTo("00:00:10") >= 0);
		player.findViewById(R.id.btnPlayRewin).performClick();
		waitUntil(() -> current.getText().toString().compareTo("00:00:05") < 0);

		// The same button pauses and then resumes, and the service state is awaited after each
		// press.
		player.findViewById(R.id.btnPlayStop).performClick();
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.PAUSED);
		player.findViewById(R.id.btnPlayStop).performClick();
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);

		// The last button closes the player screen.
		player.findViewById(R.id.btnPlayLast).performClick();
		waitUntil(() -> player.isFinishing());
	}

	@Test
	public void theNotificationControlsThePlayingAndReopensThePlayer() throws Exception {
		// The player is finished as soon as it opens, so the notification is left as the only
		// control.
		open(detailAudioIntent()).finish();
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);
		Application app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(Common.NOTIFICATION_AUDIO_ID);

		// contentView is a RemoteViews. Applying it inflates real views, so its play button can be
		// clicked like any other.
		View controls = notification.contentView.apply(app, new FrameLayout(app));
		controls.findViewById(R.id.btnPlay).performClick();
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.PAUSED);

		// Reopening from the notification's content intent must show the title and the paused
		// state, with the play image on btnPlayStop.
		ActAudioPlayer player = open(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(texts(player.findViewById(android.R.id.content)).contains("Faith Works"));
		assertEquals(R.drawable.btn_audio_play_selector,
				shadowOf(((ImageButton) player.findViewById(R.id.btnPlayStop)).getDrawable()).getCreatedFromResId());
		player.findViewById(R.id.btnPlayStop).performClick();
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);
	}

	@Test
	public void aRingingCallStopsTheAudio() throws Exception {
		open(detailAudioIntent());
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.STARTED);
		Application app = RuntimeEnvironment.getApplication();
		// An idle state is broadcast before the ringing one. After ringing, the service must reach
		// EMPTY and no notification may remain.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
		waitUntil(() -> service().getMediaPlayerState() == MediaPlayerState.EMPTY);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
