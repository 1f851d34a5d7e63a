/*
 * Stand-in for io.vov.vitamio.MediaPlayer of the Vitamio player library (VitamioBundle 3.x/4.x):
 * only the members the app calls (the listener interfaces, the buffering info codes, the video size
 * and the size listener). It is the handle that io.vov.vitamio.widget.VideoView hands to the listeners,
 * over the android.media.MediaPlayer that does the playing. It does not extend android.media.MediaPlayer:
 * the app's players implement the listeners of both, and the calls would be ambiguous.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final android.media.MediaPlayer mPlayer;

	/** The player that plays; made by io.vov.vitamio.widget.VideoView. */
	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	public int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	/** As in Vitamio, this replaces the size listener of the VideoView that owns the player. */
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		if (listener == null) {
			mPlayer.setOnVideoSizeChangedListener(null);
			return;
		}
		mPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}
}
