package com.welvivan.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.net.HttpRequest;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 웹상에 있는 이미지를 처리할때 UI에 어떤 element에 들어갈 것인가를 스케줄 해주는 Child Thread
 */
public class WebImageListScheduler
{
	/**
	 * When true, a successful load also makes the background transparent. The stub image leaves
	 * the background unchanged.
	 */
	private boolean 	m_changeBackground = false;
	private Context 	m_context;
    PhotosQueue   		photosQueue = new PhotosQueue();
    PhotosLoader   		photoLoaderThread = new PhotosLoader();
    /**
     * Shown whenever the download or decode yields no bitmap.
     */
    final int           stub_id = R.drawable.no_img;

    public WebImageListScheduler(Context context){
    	m_context = context;
    }
    public WebImageListScheduler(Context context, boolean chageBackground){
    	m_context = context;
    	m_changeBackground = chageBackground;
    }

    /**
     * priority is not used. Requests are served first in, first out.
     */
    public void DisplayImage( String    url,
                              ImageView image,
                              int priority)
    {
        queuePhoto( url, image );
    }

    /**
     * Clean runs before every offer. As long as only this method adds tasks, each ImageView has at
     * most one pending task.
     */
    private void queuePhoto( String     url, 
                             ImageView  imageView  )
    {
    	//This ImageView may be used for other images before. So there may be some old tasks in the queue. We need to discard them. 
        photosQueue.Clean(imageView);
        DataSet p = new DataSet( url, imageView);

        synchronized( photosQueue.dataSetList)
        {
            photosQueue.dataSetList.offer( p );
            // offer and notifyAll must hold the same monitor the loader waits on. Calling
            // notifyAll without it throws IllegalMonitorStateException.
            photosQueue.dataSetList.notifyAll();
        }

        // start thread if it's not started yet
        if ( photoLoaderThread.getState() == Thread.State.NEW )
            photoLoaderThread.start();
    }

    private Bitmap getBitmap( String url )
    {
    	Bitmap bitmap = null;
    	InputStream inputStream = null;
    	
    	try
    	{
    		// Runs on the loader thread. Any failure returns null, and the stub image is
    		// displayed.
    		inputStream = HttpRequest.getData(m_context, url, HttpRequest.Method.GET, null, false, false);
    		if (inputStream != null) {
    			bitmap = BitmapFactory.decodeStream(inputStream, null, Util.getBitmapFactoryOption());
    			inputStream.close(); 
    		}
    		if (bitmap != null) return bitmap;
    		return null;
    	}catch (Exception e){
    		e.printStackTrace();
    		return null;
    	}
    }

    public void stopThread ()
    {
    	photoLoaderThread.interrupt();
    }
    //Task for the queue
    private class DataSet {
        public String url;
        public ImageView imageView;

        public DataSet(String u, ImageView i)
        {
            url = u;
            imageView = i;
        }
    }

    class PhotosLoader extends Thread
    {
        public void run()
        {
            try
            {
                while(true)
                {
                    //thread waits until there are images in the queue to be retrieved
                    synchronized( photosQueue.dataSetList){
                        if( photosQueue.dataSetList.size() == 0 )
                        	photosQueue.dataSetList.wait();
                    }

                    if( photosQueue.dataSetList.size() != 0)
                    {
                        DataSet photoToLoad;
                        synchronized( photosQueue.dataSetList)
                        {
                            photoToLoad = photosQueue.dataSetList.poll();
                        }

                        Bitmap bmp = getBitmap( photoToLoad.url );
                        // The bitmap is shown only if the view's tag is still this url string.
                        // Callers must set the tag to the url before DisplayImage, or nothing is
                        // displayed.
                        Object tag = photoToLoad.imageView.getTag();

                        //Checking if the ImageView is used for another image before loading the image
                        if( ( tag != null) && ((String)tag).equals( photoToLoad.url))
                        {
                            BitmapDisplayer bd = new BitmapDisplayer( bmp, photoToLoad.imageView );

                            //Getting the activity who started the thread
                            //TODO: if activity has been destroyed, all of the images will be loaded for nothing
                            Activity a = (Activity)photoToLoad.imageView.getContext();

                            // And the code it's run on the UI thread
                            a.runOnUiThread( bd );
                        }
                    }
                    // Checks the interrupt flag once per pass and clears it. An interrupt during
                    // wait ends the loop through the InterruptedException instead.
                    if( Thread.interrupted())
                        break;
                }
            }
            catch( InterruptedException e){}
        }
    } //private class PhotosLoader extends Thread


    //stores list of images to download
    class PhotosQueue
    {
        private Queue<DataSet> dataSetList = new LinkedList<DataSet>();

        //removes the first queued task of this ImageView
        public void Clean( ImageView image )
        {
            try 
            {
            	synchronized( dataSetList )
            	{
            		Iterator <DataSet> itr = dataSetList.iterator();
            		while( itr.hasNext () )
            		{
            			DataSet item = itr.next();
            			// Compares by identity, so only this exact view instance matches.
            			if ( item.imageView == image ) {
            				itr.remove();
            				return;
            			}
            		} 	
            	}
            } 
            catch (Exception e)
            {
            	e.printStackTrace();
            }  
        }
    }	// class PhotosQueue


    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageView imageView;
        public BitmapDisplayer(Bitmap b, ImageView i)
        {
            bitmap = b;
            imageView = i;
        }

        /**
         * Posted with runOnUiThread, so it touches the view only on the UI thread.
         */
        public void run()
        {
            if (bitmap != null) {
            	imageView.setImageBitmap(bitmap);
            	if(m_changeBackground) {
            		imageView.setBackgroundColor(Color.TRANSPARENT);
            	}
            } else
            	imageView.setImageResource(stub_id);
        }
    }
}
