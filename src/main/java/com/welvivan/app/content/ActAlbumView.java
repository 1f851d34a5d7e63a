/*
 * Shows one album picture at a time in a paging flipper, with prev/next arrows and an "index/size"
 * title. The flipper pulls pages through FlipperDelegate, which builds each ImageView on demand
 * from albumList, and reports page changes through flipperIndexDelegate, which keeps m_index and
 * the title current. onCreate sizes the content area by orientation, then restores albumList and
 * m_index, either from the object kept across a configuration change or from the intent. Pictures
 * come from local files when the intent carries STORAGE_CONTENT_LIST, otherwise from the web image
 * scheduler, whose thread onDestroy stops.
 */
package com.welvivan.app.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActNavigation;
import com.welvivan.control.PageSlideViewFlipper;
import com.welvivan.module.WebImageListScheduler;

import java.util.ArrayList;
import java.util.HashMap;

public class ActAlbumView extends ActNavigation implements View.OnClickListener {
	
	private ArrayList<String> albumList; 
	private LinearLayout layout_album_bottom;
    private Display display;
    private WebImageListScheduler imgLoder;
	
    /**
     * True when the album entries are local file paths rather than web URLs; chosen once in
     * onCreate from the intent.
     */
    private boolean mIsStorage; 
    /**
     * Zero-based index of the shown picture; the title displays it plus one.
     */
    private int m_index;
	private PageSlideViewFlipper viewFlipper;	
	private ImageView prevButton;
	private ImageView nextButton;
	
	/**
	 * Called by the flipper when the page changes, so a swipe updates the title and m_index just
	 * as the arrow buttons do.
	 */
	private PageSlideViewFlipper.PageSlideIndexDelegate flipperIndexDelegate= new PageSlideViewFlipper.PageSlideIndexDelegate() {
		
		@Override
		public void pageSlideCount(int index) {
			setTitle((index+1) + "/" + albumList.size());
			m_index = index;
		}
	};
	
	/**
	 * Supplies pages lazily by index and toggles the arrow buttons at the ends of the album.
	 */
	private PageSlideViewFlipper.PageSlideViewFlipperDelegate FlipperDelegate = new PageSlideViewFlipper.PageSlideViewFlipperDelegate() {

		@Override
		public View getPageSlideViewWithIndex(int index) {
			return makeImageView(albumList.get(index));
		}
		
		@Override
		public int getCountPageSlideView() {
			return albumList.size();
		}
		
		@Override
		public void isFirstPage() {
			prevButton.setVisibility(View.INVISIBLE);			
		}
		
		@Override
		public void isLastPage() {
			nextButton.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void isMiddlePage() {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);			
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		img_background.setVisibility(View.GONE);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        
        // Created before the layout is inflated and the flipper wired, so it exists by the time
        // the flipper first asks for a page.
        this.imgLoder = new WebImageListScheduler(m_context, true); 
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.album_view, layoutContent);        
        
        viewFlipper = ((PageSlideViewFlipper)findViewById(R.id.flipper_page));
		viewFlipper.setPageSlideViewFlipperDelegate(FlipperDelegate);
		viewFlipper.setPageSlideIndexDelegate(flipperIndexDelegate);
		
		layout_album_bottom = (LinearLayout)findViewById(R.id.layout_album_bottom);
        this.prevButton = (ImageView)findViewById(R.id.btn_prev);
        this.prevButton.setOnClickListener(this);
        this.nextButton = (ImageView)findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(this);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();    
        WindowManager w = getWindowManager(); 
        Display d = w.getDefaultDisplay();
    	d.getMetrics(displayMetrics);
    	
    	float title_bar = 25.0f;
    	// Converts a 25dp title bar to pixels, rounding up; at density 2.0 this gives ceil(50.0) =
    	// 50 pixels.
    	int title = (int)Math.ceil(title_bar * getResources().getDisplayMetrics().density);
    	
    	// In portrait the navigation bar height is also taken off; in landscape the navigation and
    	// bottom bars are hidden and the content gets the rest of the display height.
    	float height = d.getHeight() - title;
    	if (isOrientationPort()) {        	
    		layoutNaviBar.setVisibility(View.VISIBLE);
    		layout_album_bottom.setVisibility(View.VISIBLE);
    		layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height - Config.navi_height)));
    	} else {
    		layoutNaviBar.setVisibility(View.GONE);
    		layout_album_bottom.setVisibility(View.GONE);
    		layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
    	}
        
        // Non-null only when this activity is re-created after a configuration change such as
        // rotation; it is the map built in onRetainCustomNonConfigurationInstance.
        Object backUpObj = getLastCustomNonConfigurationInstance();
        
        if (backUpObj != null)
        {
        	HashMap<String, Object> backUpMap = (HashMap<String, Object>)backUpObj;

        	if (backUpMap.get("albumList") != null)
            {
            	this.albumList = (ArrayList<String>)backUpMap.get("albumList");
            }
            // The index is always stored by onRetainCustomNonConfigurationInstance, so it is
            // unboxed without a null check.
            this.m_index = (Integer)backUpMap.get("index");
            this.mIsStorage = this.getIntent().getBooleanExtra("STORAGE_CONTENT_LIST", false);
        } else {
        	Intent intent = this.getIntent();
        	this.albumList = intent.getExtras().getStringArrayList("albumList");
    		// Falls back to the first picture when no index is sent, as when ActDetailAlbum opens
    		// local album content.
    		this.m_index = intent.getIntExtra("index", 0);
    		this.mIsStorage = intent.getBooleanExtra("STORAGE_CONTENT_LIST", false);
        }
		
        
        if(m_index == 0){
        	prevButton.setVisibility(View.INVISIBLE);
        } else if ( m_index == (albumList.size() - 1)) {
        	nextButton.setVisibility(View.INVISIBLE);
        }
    	
    	// Runs only after albumList and m_index are set, because the flipper asks the delegate for
    	// the page count and the page view at this index.
    	viewFlipper.update(m_index);
        btnBack.setVisibility(View.VISIBLE);
        setTitle((m_index + 1) + "/" + albumList.size());
        
        
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	
    	HashMap<String, Object> backUpMap = new HashMap<String, Object>();
		
    	if (albumList != null)
    		backUpMap.put("albumList", albumList.clone());
    	
    	backUpMap.put("index", m_index);
    	
    	return backUpMap;
    }
    
    @Override
    protected void onDestroy() {
    	this.imgLoder.stopThread();
    	this.imgLoder = null;
        super.onDestroy();
    }
    
    protected boolean isOrientationPort() {
        // Rotations 0 and 180 count as portrait, 90 and 270 as landscape; any other value also
        // falls back to portrait.
        switch(display.getRotation()) {
        case Surface.ROTATION_0: 
        case Surface.ROTATION_180:
        	return true; 
        case Surface.ROTATION_90: 
        case Surface.ROTATION_270:
        	return false; 
        }
        return true;
    }
    
    /**
     * Always returns a view, even if loading fails, so the flipper has a page to show; a decode
     * that yields null leaves the view empty.
     */
    private View makeImageView(String url) {
    	
    	ImageView imgView = null;
    	FrameLayout.LayoutParams params = null;
    	
    	try {
    		imgView = new ImageView(m_context);
    		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    		imgView.setLayoutParams(params);
    		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		imgView.setTag(url);
    		if(mIsStorage) {
    			// Local files are decoded at once on the calling thread with the shared bitmap
    			// options, while web URLs are handed to the scheduler to fill the view.
    			Bitmap bmp = BitmapFactory.decodeFile(url, Util.getBitmapFactoryOption());
    			if(bmp != null) {
    				imgView.setImageBitmap(bmp);
                }
    		} else {
    			imgLoder.DisplayImage(url, imgView, 5);
    		}
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgView;
    }

	@Override
	public void onClick(View v) { 
		if (v.equals(prevButton)) {
			// The flipper returns the index it moved to, which becomes the new m_index and title.
			m_index = viewFlipper.previousSlide();
			setTitle((m_index+1) + "/" + this.albumList.size());
		} else if (v.equals(nextButton)) {
			m_index = viewFlipper.nextSlide(); 
			setTitle((m_index+1) + "/" + this.albumList.size());
		}
		// Passed up after the arrow handling so the navigation base class still handles its own
		// views.
		super.onClick(v);
	}	
}
