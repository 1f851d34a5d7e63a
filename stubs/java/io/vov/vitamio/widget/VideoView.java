/*
 * Stand-in for io.vov.vitamio.widget.VideoView of the Vitamio player library (VitamioBundle 3.x/4.x):
 * only the members the app calls. Like Vitamio's, it is a SurfaceView that opens the path once its surface
 * exists, and starts playing by itself once the media is prepared (the app never calls start()).
 * The playing is handed on to android.media.MediaPlayer; the listeners get an io.vov.vitamio.MediaPlayer.
 * It does not extend android.widget.VideoView: the app's players implement the listeners of both, and the
 * calls would be ambiguous.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

/**
 * Shows a path on its own surface through android.media.MediaPlayer. openVideo runs from
 * setVideoPath and from surfaceCreated, but only once both a path and a surface exist, and it
 * releases any old player before preparing asynchronously. When the media is prepared, the view
 * records the video size, fits itself with setVideoLayout, starts playing and shows the
 * controller, unless the prepared listener has replaced or released the player. Native callbacks
 * reach the app's listeners with the io.vov.vitamio.MediaPlayer wrapper. Losing the surface, or
 * calling stopPlayback, releases the player and clears mPrepared.
 */
public class VideoView extends SurfaceView {
	private String mPath;
	private SurfaceHolder mSurfaceHolder;
	private android.media.MediaPlayer mMediaPlayer;
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	private int mVideoWidth;
	private int mVideoHeight;
	// 1 = VIDEO_LAYOUT_SCALE, the only layout the app asks for
	private int mVideoLayout = 1;
	private float mAspectRatio;
	private int mBufferPercentage;
	private MediaController mMediaController;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoQuality(int quality) {
		// quality of Vitamio's own decoder; android.media.MediaPlayer has no such setting
	}

	public void setVideoPath(String path) {
		mPath = path;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	public void stopPlayback() {
		mPath = null;
		release();
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Sizes the view to show the whole video in the window with its aspect ratio (aspectRatio 0: the video's own).
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		// The layout value is only stored, and every value is sized the same way, fitting the
		// whole video inside the window, whereas Vitamio also has origin, stretch and zoom layouts
		// that size the view differently. Example: a 1280x720 window (ratio 1.78) and a 4:3 video
		// give a 960x720 view.
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;

		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null || mVideoWidth <= 0 || mVideoHeight <= 0) return;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float windowRatio = dm.widthPixels / (float) dm.heightPixels;
		float videoRatio = aspectRatio <= 0.01f ? mVideoWidth / (float) mVideoHeight : aspectRatio;
		lp.width = windowRatio < videoRatio ? dm.widthPixels : (int) (videoRatio * dm.heightPixels);
		lp.height = windowRatio > videoRatio ? dm.heightPixels : (int) (dm.widthPixels / videoRatio);
		setLayoutParams(lp);
		getHolder().setFixedSize(mVideoWidth, mVideoHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPrepared && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return false;
	}

	private void openVideo() {
		if (mPath == null || mSurfaceHolder == null) return;

		release();
		try {
			mMediaPlayer = new android.media.MediaPlayer();
			mPlayer = new MediaPlayer(mMediaPlayer);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mBufferPercentage = 0;
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			attachMediaController();
		} catch (Exception e) {
			mErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		if (mMediaController != null) {
			mMediaController.hide();
		}
	}

	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(mControl);
			mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
			mMediaController.setEnabled(mPrepared);
		}
	}

	private android.media.MediaPlayer.OnPreparedListener mPreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(android.media.MediaPlayer mp) {
			mPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mPlayer);
			}
			// the listener may have stopped it
			if (mp != mMediaPlayer) return;

			if (mVideoWidth > 0 && mVideoHeight > 0) {
				setVideoLayout(mVideoLayout, mAspectRatio);
			}
			mp.start();
			if (mMediaController != null) {
				mMediaController.show();
			}
		}
	};

	private android.media.MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				setVideoLayout(mVideoLayout, mAspectRatio);
			}
		}
	};

	private android.media.MediaPlayer.OnCompletionListener mCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(android.media.MediaPlayer mp) {
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mPlayer);
			}
		}
	};

	private android.media.MediaPlayer.OnErrorListener mErrorListener = new android.media.MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
			mPrepared = false;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mPlayer, what, extra);
			}
			// handled: no completion after an error
			return true;
		}
	};

	private android.media.MediaPlayer.OnInfoListener mInfoListener = new android.media.MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				return mOnInfoListener.onInfo(mPlayer, what, extra);
			}
			return false;
		}
	};

	private android.media.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
			mBufferPercentage = percent;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			release();
		}
	};

	private android.widget.MediaController.MediaPlayerControl mControl = new android.widget.MediaController.MediaPlayerControl() {
		@Override
		public void start() {
			if (mPrepared) mMediaPlayer.start();
		}

		@Override
		public void pause() {
			if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
		}

		@Override
		public int getDuration() {
			return mPrepared ? mMediaPlayer.getDuration() : -1;
		}

		@Override
		public int getCurrentPosition() {
			return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
		}

		@Override
		public void seekTo(int pos) {
			if (mPrepared) mMediaPlayer.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			return VideoView.this.isPlaying();
		}

		@Override
		public int getBufferPercentage() {
			return mBufferPercentage;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
		}
	};
}
