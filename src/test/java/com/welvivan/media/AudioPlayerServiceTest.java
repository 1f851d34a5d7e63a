/*
 * Checks the audio player service through the app's ServerAudioInfo calls: the state it reaches
 * and the callbacks a registered client receives. setUp waits until the application holds the
 * service instance. Each request goes out as a started intent, and deliverStartedIntent lets the
 * service receive it before the next check. Client records the callbacks by name, so their whole
 * order can be compared as one string.
 */
package com.welvivan.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welvivan.AppBase;
import com.welvivan.app.ApplicationExt;
import com.welvivan.app.media.ServerAudioInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AudioPlayerServiceTest extends AppBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioPlayerService service;
	private String url;

	/** A player screen: it records the service's callbacks. */
	private static class Client implements AudioPlayerServiceInterface {
		final List<String> calls = new ArrayList<String>();
		public void onPlayerPlayLoading() { calls.add("loading"); }
		public void onPlayerPlaySuccess() { calls.add("success"); }
		public void onPlayerPlayCompletion() { calls.add("completion"); }
		public void onPlayerPlaySeeking() { calls.add("seeking"); }
		public void onPlayerPlayError() { calls.add("error"); }
		public void onPlayerPlayPause() { calls.add("pause"); }
		public void onPlayerPlayStop() { calls.add("stop"); }
	}

	@Before
	public void setUp() throws Exception {
		// The application sets its service reference in the background, so setUp polls until it is
		// present.
		waitUntil(() -> ((ApplicationExt) app).mAudioService != null);
		service = ((ApplicationExt) app).mAudioService;
		url = server.base + "/files/media/audio.wav";
	}

	/** The service gets the intent that the app started. */
	private void deliverStartedIntent() throws Exception {
		// The condition holds from the start; the call is used only for the pending work waitUntil
		// runs.
		waitUntil(() -> true);
	}

	@Test
	public void playPauseAndStopReachTheClient() throws Exception {
		Client client = new Client();
		service.setClient(client);
		ServerAudioInfo.getInstance().playAudio(app, url);
		deliverStartedIntent();
		// Playback starts in the background, so the test waits for the STARTED state.
		waitUntil(() -> service.getMediaPlayerState() == AudioPlayerService.MediaPlayerState.STARTED);
		assertTrue(service.isPlaying());
		// 180000 ms is three minutes, the length of the served file.
		assertEquals(180000, service.getDuration());

		ServerAudioInfo.getInstance().pauseAudio(app);
		deliverStartedIntent();
		assertEquals(AudioPlayerService.MediaPlayerState.PAUSED, service.getMediaPlayerState());
		ServerAudioInfo.getInstance().stopAudio(app);
		deliverStartedIntent();
		// Seeking and completion never fire in this run, and stop follows pause.
		assertEquals("[loading, success, pause, stop]", client.calls.toString());
	}

	@Test
	public void secondClientReplacesTheFirst() throws Exception {
		Client first = new Client();
		Client second = new Client();
		service.setClient(first);
		service.setClient(second);
		// Removing the first client after the second was set leaves the second in place, and only
		// the second receives success.
		service.removeClient(first);
		ServerAudioInfo.getInstance().playAudio(app, url);
		deliverStartedIntent();
		waitUntil(() -> second.calls.contains("success"));
		assertTrue(first.calls.isEmpty());
	}
}
