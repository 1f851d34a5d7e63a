/*
 * Builds each channel thumbnail in code as a FrameLayout holding a WebImage and a semi-transparent
 * live badge, caching views by position with no refresh bypass. getView sends message code 4 to
 * the handler when the last item is drawn and more pages remain. Each time a thumbnail finishes
 * loading while mIsInitialize is false, message code 10 is sent, and getInitialize reports the
 * flag afterwards. resetPage clears the cache, both page counters and the initialized flag. setUI
 * fills the views through the shared mViewHolder field, so it only works right after getView has
 * assigned that holder.
 */
package com.welvivan.app.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DetailCoverflowAdapter extends ArrayAdapter<JSONObject> {
	private int currentPage;
	private int totalPage;
	private boolean mIsInitialize = false;
    private HashMap<String, View> mapView;
    private Context mContext = null;
    private ViewHolder mViewHolder = null;
    private Handler mHandlerMessage = null;

    public DetailCoverflowAdapter(Context context, int resource,
			int textViewResourceId, List<JSONObject> objects, Handler handlerMessage) {
		super(context, resource, textViewResourceId, objects);

		mContext = context;
		mHandlerMessage = handlerMessage;
		mapView = new HashMap<String, View>();
		
		// Runs after mapView exists so the starting page state comes from the same code used for
		// later resets.
		resetPage();
	}
    
	class ViewHolder {
		FrameLayout mLayout;
		WebImage mWebImgChThumb;
		ImageView mImgLive;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void nextPage() {
		currentPage++;
	}

	public void resetPage() {
		if(mapView != null){
			mapView.clear();
		}
		
		currentPage = 1;
		totalPage = 0;
		mIsInitialize = false;
	}
    
	 public boolean getInitialize() {
		 return this.mIsInitialize;
	 }
	 
	 /**
	  * Reads the item through JSONParser.getJSONString, so its branches compare string results
	  * rather than catching missing-key exceptions.
	  */
	 private void setUI(int position) {
		 JSONObject jsonData = getItem(position);

			if(JSONParser.getJSONString(jsonData, "ch_type").equals("live_video") || JSONParser.getJSONString(jsonData, "ch_type").equals("live_audio")) {
				mViewHolder.mImgLive.setAlpha(160);
				// The badge appears only for "live_video" and "live_audio" types; the Boolean tag
				// records the "live_on" state on the view for code that reads it later.
				mViewHolder.mImgLive.setVisibility(View.VISIBLE);

				if(JSONParser.getJSONString(jsonData, "live_on").equals("true")) {
					mViewHolder.mImgLive.setImageResource(R.drawable.icon_live);
					
					mViewHolder.mImgLive.setTag(true);
				}else{
					mViewHolder.mImgLive.setImageResource(R.drawable.icon_live_off);
					
					mViewHolder.mImgLive.setTag(false);
				}
			} else {
				// Non-live channels hide the badge entirely so it takes no space.
				mViewHolder.mImgLive.setVisibility(View.GONE);
			}

			// Prefers the larger "ch_thumb_512" image and falls back to "ch_thumb_300" only when
			// the 512 entry is empty.
			if(JSONParser.getJSONString(jsonData, "ch_thumb_512").equals("")){
				mViewHolder.mWebImgChThumb.load(JSONParser.getJSONString(jsonData, "ch_thumb_300"), true, true);
			}else{
				mViewHolder.mWebImgChThumb.load(JSONParser.getJSONString(jsonData, "ch_thumb_512"), true, true);
			}
	 }
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the last item is shown: ask for the next page
		if(!Common.NETWORK_NOT_CONNECTED && currentPage < totalPage && position == this.getCount() - 1) {
			if(!Common.NETWORK_NOT_CONNECTED) {
				if(mHandlerMessage != null)
					mHandlerMessage.sendMessage(Message.obtain(mHandlerMessage, 4));
			}
		}
		
		FrameLayout layoutItem = (FrameLayout) getReusableView(position);
		if(layoutItem == null) {
			layoutItem = new FrameLayout(mContext);
			WebImage imgChThumb = new WebImage(mContext, null);
			
			// Thumbnail is a 90dp square.
			imgChThumb.setLayoutParams(new ViewGroup.LayoutParams(Util.dip2px(getContext(), 90),
                    Util.dip2px(getContext(),  90)));
			imgChThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The framework ids give the two children fixed ids that other code can look them up
			// by.
			imgChThumb.setId(android.R.id.inputArea);
			imgChThumb.setBackgroundResource(R.drawable.rounded_corner);
			
			if(FileManager.existFile(getContext(), "default_img_channel")){
				Bitmap bmp = BitmapFactory.decodeFile(getContext().getFileStreamPath("default_img_channel").getPath(), Util.getBitmapFactoryOption());
				if(bmp != null) {
					imgChThumb.setImageBitmap(bmp);
				}
			}
			
			// Every new thumbnail gets this listener, so the first load to complete after a reset,
			// whether it succeeded or not, sends message 10. Each completion also clears the
			// rounded-corner background.
			imgChThumb.listener = new WebImage.WebImageListener() {
				@Override
				public void onLoadCompleted(WebImage webImage, boolean isSuccess) {
					if(!mIsInitialize) {
						mHandlerMessage.sendMessage(Message.obtain(mHandlerMessage, 10));
					}
					
					webImage.setBackgroundColor(Color.TRANSPARENT);
					
					mIsInitialize = true;
				}
			};
			
			ImageView imgLive = new ImageView(mContext);
			imgLive.setId(android.R.id.icon);
			imgLive.setAlpha(160);
			imgLive.setVisibility(View.GONE);
			
			layoutItem.addView(imgChThumb);
			layoutItem.addView(imgLive);
			
			// The holder is replaced for each new view and must be set before setUI, which reads
			// it.
			mViewHolder = new ViewHolder();
			mViewHolder.mLayout = layoutItem;
			mViewHolder.mWebImgChThumb = imgChThumb;
			mViewHolder.mImgLive = imgLive;
			
			setUI(position);

			setReusableView(position, layoutItem);
		}

		return layoutItem;
	}
	
	protected View getReusableView(int position) {
	return mapView.get(Integer.toString(position));
	}
	protected void setReusableView(int position, View view) {
		mapView.put(Integer.toString(position), view);
	}
}
