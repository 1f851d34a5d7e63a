/*
 * Builds cover-flow item views for a list of JSON channel records, caching each built view in a
 * map keyed by position and returning that cached view instead of recycling convertView. When the
 * last item is drawn and more pages remain, getView sends message code 4 to the supplied handler.
 * The caller keeps paging state in step through setTotalPage and nextPage, and resetPage drops
 * every cached view and returns to page 1. DataSetChanged(true) makes getView ignore the cache and
 * rebuild views until it is called again with false.
 */
package com.welvivan.app.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CoverFlowAdapter extends ArrayAdapter<JSONObject> {
	private LayoutInflater inflater;
	private HashMap<String, View> mapView;
	private Handler handlerMessage = null;
	/**
	 * While true, every getView call rebuilds its view and overwrites that position's cache entry.
	 */
	private boolean refresh = false;
	private int totalPage;
	private int currentPage;
	
	public CoverFlowAdapter(Context context, List<JSONObject> list, Handler handlerMessage) {
		super(context, 0, list);
		mapView = new HashMap<String, View>();
		totalPage = 0;
		// Pages count from 1; with totalPage at 0, no next-page message is sent until setTotalPage
		// raises it.
		currentPage = 1;
		this.handlerMessage = handlerMessage;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	public void nextPage() {
		currentPage++;
	}

	public void resetPage() {
		mapView.clear();
		currentPage = 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = null;
		
		// A failure in the page check or cache lookup is only printed, and layoutItem stays null,
		// so a fresh view is built below.
		try{
			// the last item is shown: ask for the next page
			if(!Common.NETWORK_NOT_CONNECTED && currentPage < totalPage && position == this.getCount() - 1) {
				if(!Common.NETWORK_NOT_CONNECTED) {
					if(handlerMessage != null)
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 4));
				}
			}
			if(refresh == false) {
				layoutItem = (LinearLayout) getReusableView(position);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(layoutItem == null) {
			try{
				layoutItem = new LinearLayout(getContext());
				
				JSONObject jsonData = getItem(position);
				inflater.inflate(R.layout.coverflow_item, layoutItem, true);
				
				WebImage webImage = (WebImage) layoutItem.findViewById(R.id.webImage);
				webImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				// Fixes the thumbnail to a 120dp square inside its FrameLayout parent.
				webImage.setLayoutParams(new FrameLayout.LayoutParams(Util.dip2px(getContext(), 120), Util.dip2px(getContext(), 120)));
				
				webImage.setBackgroundResource(R.drawable.rounded_corner);
				
				// Shows a placeholder from the app-private file "default_img_channel", falling
				// back to the bundled default if decoding returns null. If the file is absent, the
				// thumbnail keeps whatever the layout gives it.
				if(FileManager.existFile(getContext(), "default_img_channel")){
					Bitmap bmp = BitmapFactory.decodeFile(getContext().getFileStreamPath("default_img_channel").getPath(), Util.getBitmapFactoryOption());
					if(bmp != null) {
						webImage.setImageBitmap(bmp);
					}else{
						webImage.setImageResource(R.drawable.img_default_57x57);
					}
				}
				
				try{
					// Its own try keeps a bad or missing "ch_thumb_300" from skipping the live
					// badge below.
					webImage.load(jsonData.getString("ch_thumb_300"), true, true, true);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// getString throws if "ch_type" or "live_on" is missing; the outer catch then
				// leaves the badge hidden, but the view is still cached.
				if(jsonData.getString("ch_type").equals("live_video") || jsonData.getString("ch_type").equals("live_audio")) {
					ImageView imgLive = (ImageView) layoutItem.findViewById(R.id.imgLive);
					
					imgLive.setAlpha(160);
					imgLive.setVisibility(View.VISIBLE);
					
					if(Util.IsEmpty(jsonData.getString("live_on")).equals("true")){
						imgLive.setImageResource(R.drawable.icon_live);
					}else{
						imgLive.setImageResource(R.drawable.icon_live_off);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Caches even a partly built view, so a failed build is not retried until resetPage or
			// a refresh.
			setReusableView(position, layoutItem);
		}
		
		return layoutItem;
    }
	
    protected View getReusableView(int position) {
        // Keys are the position as a string, so a cached view stays tied to its index even if the
        // list contents change.
        return mapView.get(Integer.toString(position));
    }
     
    protected void setReusableView(int position, View view) {
        mapView.put(Integer.toString(position), view);
    }
    
    public void DataSetChanged(boolean refresh) {
    	if(refresh){
    		this.refresh = true;
    	}else{
    		this.refresh = false;
    	}
    	
    	notifyDataSetChanged();
    }
}
