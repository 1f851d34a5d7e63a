/*
 * Shows an image fetched through HttpRequest.getData, either synchronously on the caller's thread
 * via loadCore or in a BitmapDownloaderTask whose result is applied on the UI thread. Both paths
 * record the bitmap's pixel size in WebImageWidth and WebImageHeight, update loaded and then
 * notify the optional WebImageListener. A weak reference to the last started task lets a new
 * request cancel a download for a different URL, and a round flag makes the task clip its result
 * to rounded corners.
 */
package com.welvivan.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.welvivan.app.Util;
import com.welvivan.net.HttpRequest;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class WebImage extends ImageView {
	public interface WebImageListener {
		public void onLoadCompleted(WebImage imgView, boolean success);
	}
	
	/**
	 * Called after each attempt on the thread that finished it: the caller's for synchronous
	 * loads, the UI thread for tasks.
	 */
	public WebImageListener listener = null;
	private boolean loaded = false;
	private WebImage self = null;
	public int WebImageHeight = 0;
	public int WebImageWidth = 0;
	private boolean round = false;
	
	private BitmapDownloaderTask bitmapDownloadTask;
	
    public boolean isLoad() {
    	return loaded;
    }
	
    private WeakReference<BitmapDownloaderTask> bitmapDownloadTaskReference;
    
	public WebImage (Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	public void setinVisible() {
		setVisibility(android.view.View.INVISIBLE);
	}
	
	public void setVisible() {
		setVisibility(android.view.View.VISIBLE);
	}
	
	public void cancelDownload() {
		if (bitmapDownloadTaskReference != null) {
			final BitmapDownloaderTask bitmapDownloadTask = bitmapDownloadTaskReference.get();
			bitmapDownloadTask.cancel(true);
		}
	}
	
    /**
     * Returns false without cancelling when the running task has the same URL; otherwise cancels
     * it, drops the reference and returns true, which is also the result when no task is alive.
     */
    private boolean cancelPotentialDownload(String url) {
		if (bitmapDownloadTaskReference != null) {
			final BitmapDownloaderTask bitmapDownloadTask = bitmapDownloadTaskReference.get();
			if (bitmapDownloadTask != null) {
				String bitmapUrl = bitmapDownloadTask.url;
				if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
					bitmapDownloadTask.cancel(true);
					bitmapDownloadTaskReference = null;
				} else {
					// The same URL is already being downloaded.
					return false;
				}
			}
		}
		return true;
    }
    
	public boolean load(String url) {
		self = this;
		return load(url, false);
	}
	
	/**
	 * A null or empty URL returns false before anything starts; otherwise this returns true
	 * whatever happens, so the outcome is seen only through loaded and the listener.
	 */
	public boolean load(String url, boolean bAsync) {
		
		if (url == null || url.compareTo("") == 0) {
			return false;
		}

		self = this;
		if (bAsync) {
			load(url, bAsync, false);
		} else {
			loadCore(url);
		}
		
		return true;		
	}
	
	
	public boolean load(String url, boolean bAsync , boolean cache){
		if (Util.IsEmpty( url ).equals("")) {
			return false;
		}    	
		
		self = this;
		
		// 开始异步加载
		if (bAsync) {
			cancelPotentialDownload(url);
    		bitmapDownloadTask = new BitmapDownloaderTask();
    		bitmapDownloadTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloadTask);
    		if (cache) {
    			// The cache choice travels to the task as its second argument: the marker string
    			// selects the getData call with both flags true, anything else the one with both
    			// false.
    			bitmapDownloadTask.execute( url, "saveDB");
			} else {
				bitmapDownloadTask.execute( url, "");
			}
		} else {
			loadCore(url, cache);
		}				
		return true;
	}	
	
	public boolean load(String url, boolean bAsync , boolean cache, Bitmap default_resource){
		if (Util.IsEmpty( url ).equals("")) {
			return false;
		}    	
		
		self = this;
		
		// 开始异步加载
		if (bAsync) {
			// The placeholder is shown only when no task for this same URL is running, so
			// re-requesting it leaves the current image in place.
			if (cancelPotentialDownload(url)) {
				setImageBitmap(default_resource);			
			}
    		bitmapDownloadTask = new BitmapDownloaderTask();
    		bitmapDownloadTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloadTask);
    		if (cache) {
    			bitmapDownloadTask.execute( url, "saveDB");
			} else {
				bitmapDownloadTask.execute( url, "");
			}
		} else {
			loadCore(url, cache);
		}				
		return true;
	}
	
	/**
	 * Only onPostExecute reads round, so it affects asynchronous loads alone, and it stays set for
	 * later loads.
	 */
	public boolean load(String url, boolean bAsync, boolean cache, boolean round) {
		this.round = round;
		load(url, bAsync, cache);
		
		return true;
	}
	
	/**
	 * Synchronized on this view, so two synchronous loads into it run one after another; loaded is
	 * set only when a bitmap decodes.
	 */
	private synchronized boolean loadCore(String url) {
		Bitmap bmp = null;		
		try {	
			InputStream is = HttpRequest.getData(getContext(), url, HttpRequest.Method.GET, null, false, false );
			
			if (is != null) {
				bmp = BitmapFactory.decodeStream(is, null, Util.getBitmapFactoryOption());
				if ( bmp != null) {
					WebImageHeight = bmp.getHeight();
		    		WebImageWidth = bmp.getWidth();
		    		is.close();
		    		setImageBitmap(bmp);
		    		loaded = true;
				}
				
				is.close();
			}
		} catch (Exception e) {
			Log.d(this.getClass().getName(), e.toString());
		}
		
		if (listener != null) {
			listener.onLoadCompleted(self, loaded);
		}
		
		return true;
	}
	
	private synchronized boolean loadCore(String url, boolean cache) {
		Bitmap bmp = null;		
		try {	
			// cache picks between the two getData flag settings, matching the task's marker
			// string.
			InputStream is = cache ? HttpRequest.getData(getContext(), url, HttpRequest.Method.GET, null, true, true )
			   : HttpRequest.getData(getContext(), url, HttpRequest.Method.GET, null, false, false );
			
			if (is != null) {
				bmp = BitmapFactory.decodeStream(is, null, Util.getBitmapFactoryOption());
				if ( bmp != null) {
					WebImageHeight = bmp.getHeight();
		    		WebImageWidth = bmp.getWidth();
		    		is.close();
		    		setImageBitmap(bmp);
		    		loaded = true;
				}
				
				is.close();
			}
		} catch (Exception e) {
			Log.d(this.getClass().getName(), e.toString());
		}
		
		if (listener != null) {
			listener.onLoadCompleted(self, loaded);
		}
		
		return true;
	}
	
	/**
	 * Decoding failures leave bmp null, and that null still reaches onPostExecute.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Void> {
		private String url;
		Bitmap bmp = null;

		@Override
		protected Void doInBackground(String... params) {
			url = params[0];

			try {
				InputStream is = null;
				if (params[1].compareTo("saveDB") != 0) {
					is = HttpRequest.getData(
							getContext(), params[0], HttpRequest.Method.GET, null, false, false);
				} else {
					is = HttpRequest.getData(
							getContext(), params[0], HttpRequest.Method.GET, null, true, true);
				}
								
				if (is != null) {
					bmp = BitmapFactory.decodeStream(is, null, Util.getBitmapFactoryOption());
					if (bmp != null) {
						WebImageHeight = bmp.getHeight();
						WebImageWidth = bmp.getWidth();						
						is.close();
					}

					is.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// round uses a 5 dp corner radius converted to pixels by Util.dip2px.
			if (round) {
				setImageBitmap(null);
				setImageBitmap(getRoundedCornerBitmap(bmp, Util.dip2px(getContext(), 5)));
			} else {
				setImageBitmap(null);// 先placemap为空,再显示下载的图片
				setImageBitmap(bmp);
			}

			// loaded is reset on every finished task, so a failed download reports false.
			loaded = (bmp != null);

			if (listener != null) {
				listener.onLoadCompleted(self, loaded);
			}
		}
	}

	/**
	 * Draws an opaque rounded rectangle into a transparent ARGB_8888 bitmap of the same size, then
	 * draws the source with SRC_IN, which keeps source pixels only inside the rectangle, so the
	 * corners come out transparent. Any exception, including one from a null input, returns the
	 * input unchanged.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap roundedbmp = bitmap;
		try {
			roundedbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(roundedbmp);
		    int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectf = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectf, pixels, pixels, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (Exception e) {
			roundedbmp = bitmap;
		}
		return roundedbmp;
	}

}
