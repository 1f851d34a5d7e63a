package com.welvivan.lib.templete.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Loads thumbnails from their URL into ImageViews, off the UI thread.
 * One instance per LTImageViewImpl; a later download() for the same ImageView
 * cancels the earlier one. Loaded bitmaps are kept in this instance's cache
 * until clearCache().
 */
public class HttpImageDownloadTask {
	private static final String TAG = "HttpImageDownloadTask";
	/**
	 * Milliseconds: 10 s to connect and 20 s of read inactivity.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private BitmapDrawable mDefaultBitmapDrawable;
	private boolean mClearLoadedBitmap = false;

	/**
	 * Bitmaps by URL, growing until clearCache. Every access takes its lock.
	 */
	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/**
	 * The running task for each ImageView, so a newer request can cancel the older one.
	 */
	private final WeakHashMap<ImageView, BitmapDownloaderTask> mTasks = new WeakHashMap<ImageView, BitmapDownloaderTask>();

	public HttpImageDownloadTask(Context context) {
	}

	/**
	 * the image shown when a download fails (and while loading, see setClearLoadedBitmap)
	 */
	public void setDefaultBitmapDrawable(BitmapDrawable drawable) {
		mDefaultBitmapDrawable = drawable;
	}

	/**
	 * true: the old picture is replaced by the default image while a new one loads
	 */
	public void setClearLoadedBitmap(boolean clear) {
		mClearLoadedBitmap = clear;
	}

	public void download(String url, ImageView imageView, ProgressBar progress) {
		if (url == null || imageView == null) {
			return;
		}

		Bitmap cached;
		synchronized (mCache) {
			cached = mCache.get(url);
		}

		BitmapDownloaderTask running = mTasks.get(imageView);
		if (running != null) {
			if (cached == null && url.equals(running.mUrl) && !running.isCancelled()) {
				// the same URL is already being downloaded
				return;
			}
			// Otherwise the older task is cancelled, so its late result cannot overwrite this
			// view.
			running.cancel(true);
			mTasks.remove(imageView);
		}

		if (cached != null) {
			showBitmap(imageView, progress, cached);
			return;
		}

		// Without this, the previous picture stays until the new one arrives.
		if (mClearLoadedBitmap) {
			imageView.setImageDrawable(mDefaultBitmapDrawable);
			imageView.setVisibility(View.VISIBLE);
		}
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}

		BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView, progress);
		// Registered before starting, so onPostExecute can tell whether it is still the view's
		// current task.
		mTasks.put(imageView, task);
		// The thread pool runs downloads side by side, while plain execute() runs tasks one after
		// another on newer Android versions.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * forgets the bitmaps loaded so far (they are not recycled: views may still show them)
	 */
	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	private void showBitmap(ImageView imageView, ProgressBar progress, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(mDefaultBitmapDrawable);
		}
		imageView.setVisibility(View.VISIBLE);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any status but 200 gives null, so the default image is shown.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url + " " + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final String mUrl;
		private final ImageView mImageView;
		private final ProgressBar mProgress;

		BitmapDownloaderTask(String url, ImageView imageView, ProgressBar progress) {
			mUrl = url;
			mImageView = imageView;
			mProgress = progress;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(mUrl);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled or superseded task leaves the view alone and caches nothing.
			if (isCancelled() || mTasks.get(mImageView) != this) {
				return;
			}
			mTasks.remove(mImageView);
			// Failures are not cached, so the next download() of that URL tries again.
			if (bitmap != null) {
				synchronized (mCache) {
					mCache.put(mUrl, bitmap);
				}
			}
			showBitmap(mImageView, mProgress, bitmap);
		}
	}
}
