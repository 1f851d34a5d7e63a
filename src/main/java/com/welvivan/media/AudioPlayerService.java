/*
 * Keeps one MediaPlayer and a state enum, driven by AUDIO_* intents in onStartCommand and by the
 * player's prepared, completion and error callbacks. play() moves the state through CREATED and
 * LOADING to STARTED once prepareAsync completes; pause, stop, completion and errors move it to
 * PAUSED, CREATED or EMPTY. Each state change calls updateNotification and the matching callback
 * on the current client, if there is one. Position and duration are read only in STARTED or
 * PAUSED. The notification shows live or on-demand buttons, chosen by ServerAudioInfo, whose
 * clicks send the same AUDIO_* actions back here.
 */
package com.welvivan.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ServerAudioInfo;

/**
 * Plays the app's one audio (on-demand file or live stream) with android.media.MediaPlayer and keeps its notification.
 * Started and bound by ApplicationExt; ServerAudioInfo and the audio players send it the AUDIO_* actions.
 * One client at a time gets the callbacks, on the main thread.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** EMPTY: no player; CREATED: player idle; LOADING: preparing; STARTED: playing; PAUSED: paused */
	public static enum MediaPlayerState {
		EMPTY, CREATED, LOADING, STARTED, PAUSED
	}

	// rewind / fast forward step (ms)
	private static final int SEEK_STEP = 10000;

	private final IBinder mBinder = new AudioPlayerBinder();
	private MediaPlayer mMediaPlayer;
	/**
	 * volatile, so a read from another thread sees the latest state.
	 */
	private volatile MediaPlayerState mState = MediaPlayerState.EMPTY;
	/**
	 * The one client that receives playback callbacks; null when no screen is attached, which
	 * every callback site checks.
	 */
	private AudioPlayerServiceInterface mClient;
	private NotificationManager mNotificationManager;
	/**
	 * Set only when play() starts a load, so later notification updates for the same playback keep
	 * the same time.
	 */
	private long mNotificationWhen;

	public class AudioPlayerBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is treated like no action.
		String action = intent == null ? null : intent.getAction();

		if (action == null) {
			// started by ApplicationExt only to keep the service alive
		} else if (action.equals("AUDIO_PLAY")) {
			play(intent.getStringExtra("AUDIO_URL"));
		} else if (action.equals("AUDIO_PAUSE")) {
			pause();
		} else if (action.equals("AUDIO_STOP")) {
			stop();
		} else if (action.equals("AUDIO_SEEKING")) {
			seekTo(intent.getIntExtra("SEEKING_POSITION", 0));
		} else if (action.equals("AUDIO_MOVE_TO_PREVIOUS")) {
			seekTo(0);
		} else if (action.equals("AUDIO_REWIN")) {
			// Example: at 25,000 ms a rewind seeks to 15,000; at 4,000 it asks for -6,000, which
			// seekTo clamps to 0.
			seekTo(getCurrentPosition() - SEEK_STEP);
		} else if (action.equals("AUDIO_FAST_FORWARD")) {
			seekTo(getCurrentPosition() + SEEK_STEP);
		} else if (action.equals("AUDIO_MOVE_TO_NEXT")) {
			// one track only: go to its end
			seekTo(getDuration());
		}

		// START_STICKY makes the system recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		mState = MediaPlayerState.EMPTY;
		// The notification is cancelled directly, since updateNotification is not called here.
		mNotificationManager.cancel(Common.NOTIFICATION_AUDIO_ID);
		super.onDestroy();
	}

	public void setClient(AudioPlayerServiceInterface client) {
		mClient = client;
	}

	public void removeClient(AudioPlayerServiceInterface client) {
		// an old screen's onDestroy may come after the new screen's setClient
		if (mClient == client) {
			mClient = null;
		}
	}

	public MediaPlayerState getMediaPlayerState() {
		return mState;
	}

	public boolean isPlaying() {
		return mState == MediaPlayerState.STARTED;
	}

	public int getDuration() {
		if (isPrepared()) {
			try {
				// Math.max turns the negative duration MediaPlayer reports when none is known, as
				// for live streams, into 0, which seekTo treats as not seekable.
				return Math.max(0, mMediaPlayer.getDuration());
			} catch (IllegalStateException e) {
			}
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (isPrepared()) {
			try {
				return mMediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
			}
		}
		return 0;
	}

	private boolean isPrepared() {
		// In LOADING the player is not yet prepared, so duration and position are not read there.
		return mMediaPlayer != null && (mState == MediaPlayerState.STARTED || mState == MediaPlayerState.PAUSED);
	}

	/**
	 * With a url: load and play it. Without: resume when paused, or replay ServerAudioInfo's url when idle.
	 */
	private void play(String url) {
		if (Util.IsEmpty(url).equals("")) {
			switch (mState) {
			case PAUSED:
				// A paused player is already prepared, so it resumes without reloading.
				mMediaPlayer.start();
				mState = MediaPlayerState.STARTED;
				updateNotification();
				if (mClient != null) mClient.onPlayerPlaySuccess();
				return;
			case EMPTY:
			case CREATED:
				// In EMPTY or CREATED there is nothing to resume, so ServerAudioInfo's content url
				// is loaded again; without one, nothing happens.
				url = ServerAudioInfo.getInstance().getContentUrl();
				if (Util.IsEmpty(url).equals("")) return;
				break;
			default:
				// LOADING or STARTED already
				return;
			}
		}

		try {
			// A new player gets the three listeners once; an existing one is reset to idle so that
			// setDataSource can be called again, and it keeps its listeners.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
			} else {
				mMediaPlayer.reset();
			}
			mState = MediaPlayerState.CREATED;
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(url);
			// LOADING is set before prepareAsync, because onPrepared acts only in LOADING.
			mState = MediaPlayerState.LOADING;
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed setup releases the player and reports an error; the notification and the
			// loading callback below are skipped.
			fail();
			return;
		}

		mNotificationWhen = System.currentTimeMillis();
		updateNotification();
		if (mClient != null) mClient.onPlayerPlayLoading();
	}

	private void pause() {
		switch (mState) {
		case STARTED:
			mMediaPlayer.pause();
			mState = MediaPlayerState.PAUSED;
			updateNotification();
			if (mClient != null) mClient.onPlayerPlayPause();
			break;
		case LOADING:
			// nothing to pause yet: drop the loading
			mMediaPlayer.reset();
			// The state leaves LOADING, so onPrepared would not start this load.
			mState = MediaPlayerState.CREATED;
			updateNotification();
			if (mClient != null) mClient.onPlayerPlayStop();
			break;
		default:
			break;
		}
	}

	private void stop() {
		// With no player there is nothing to release and the client is not told.
		if (mState == MediaPlayerState.EMPTY) return;

		releasePlayer();
		mState = MediaPlayerState.EMPTY;
		updateNotification();
		if (mClient != null) mClient.onPlayerPlayStop();
	}

	private void seekTo(int msec) {
		int duration = getDuration();
		// not prepared, or a live stream
		if (duration <= 0) return;

		// Example: with a 180,000 ms track, a fast forward from 175,000 asks for 185,000 and is
		// clamped to 180,000.
		mMediaPlayer.seekTo(Math.max(0, Math.min(msec, duration)));
		if (mClient != null) mClient.onPlayerPlaySeeking();
	}

	private void fail() {
		releasePlayer();
		mState = MediaPlayerState.EMPTY;
		updateNotification();
		if (mClient != null) mClient.onPlayerPlayError();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores a callback from a player that was replaced or released, or one that arrives
		// after pause dropped the load.
		if (mp != mMediaPlayer || mState != MediaPlayerState.LOADING) return;

		mp.start();
		mState = MediaPlayerState.STARTED;
		updateNotification();
		if (mClient != null) mClient.onPlayerPlaySuccess();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != mMediaPlayer) return;

		// The player is reset to idle rather than released, so a later play() reuses it; a play
		// without a url then reloads from ServerAudioInfo.
		mp.reset();
		mState = MediaPlayerState.CREATED;
		updateNotification();
		if (mClient != null) mClient.onPlayerPlayCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mMediaPlayer) {
			fail();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * Shows the notification while loading, playing or paused; removes it otherwise.
	 */
	private void updateNotification() {
		if (mState != MediaPlayerState.LOADING && mState != MediaPlayerState.STARTED && mState != MediaPlayerState.PAUSED) {
			mNotificationManager.cancel(Common.NOTIFICATION_AUDIO_ID);
			return;
		}

		ServerAudioInfo info = ServerAudioInfo.getInstance();
		String name = Util.IsEmpty(info.getContentName());
		// playing is true in LOADING too, so the button offers pause while the stream loads.
		boolean playing = mState != MediaPlayerState.PAUSED;

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_audio);
		views.setTextViewText(R.id.textStation, getText(R.string.app_name));
		views.setTextViewText(R.id.textTitle, name);

		// Live shows only its own control group; on-demand shows the five seek and play buttons.
		int onDemand = info.getLive() ? View.GONE : View.VISIBLE;
		views.setViewVisibility(R.id.layoutLiveControl, info.getLive() ? View.VISIBLE : View.GONE);
		views.setViewVisibility(R.id.btnMoveToBegin, onDemand);
		views.setViewVisibility(R.id.btnRewind, onDemand);
		views.setViewVisibility(R.id.btnPlay, onDemand);
		views.setViewVisibility(R.id.btnFastForward, onDemand);
		views.setViewVisibility(R.id.btnMoveToLast, onDemand);

		Intent intent = new Intent();
		if (info.getLive()) {
			views.setImageViewResource(R.id.btnLivePlay, playing ? R.drawable.btn_status_stop_selector : R.drawable.btn_status_play_selector);
			views.setOnClickPendingIntent(R.id.btnLivePlay, getActionIntent(playing ? "AUDIO_PAUSE" : "AUDIO_PLAY"));

			intent.setClass(this, ActLiveAudioPlayer.class);
			intent.putExtra(ActLiveAudioPlayer.SENDER, ActLiveAudioPlayer.SENDER_TYPE.RETURN.value());
		} else {
			views.setImageViewResource(R.id.btnPlay, playing ? R.drawable.btn_status_pause_selector : R.drawable.btn_status_play_selector);
			views.setOnClickPendingIntent(R.id.btnMoveToBegin, getActionIntent("AUDIO_MOVE_TO_PREVIOUS"));
			views.setOnClickPendingIntent(R.id.btnRewind, getActionIntent("AUDIO_REWIN"));
			views.setOnClickPendingIntent(R.id.btnPlay, getActionIntent(playing ? "AUDIO_PAUSE" : "AUDIO_PLAY"));
			views.setOnClickPendingIntent(R.id.btnFastForward, getActionIntent("AUDIO_FAST_FORWARD"));
			views.setOnClickPendingIntent(R.id.btnMoveToLast, getActionIntent("AUDIO_MOVE_TO_NEXT"));

			// no "url": the player returns to the current playback
			intent.setClass(this, ActAudioPlayer.class);
		}
		intent.putExtra("title", name);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The ticker text is set only while loading, so it appears when a playback starts and not
		// on pause or resume updates.
		Notification notification = new Notification(R.drawable.icon, mState == MediaPlayerState.LOADING ? name : null, mNotificationWhen);
		notification.contentView = views;
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Ongoing and no-clear, so the user cannot swipe the notification away while audio is
		// loaded.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		mNotificationManager.notify(Common.NOTIFICATION_AUDIO_ID, notification);
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new Intent(this, AudioPlayerService.class);
		intent.setAction(action);
		// All action intents share request code 0; Intent.filterEquals compares the action, so
		// each button keeps its own PendingIntent.
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
