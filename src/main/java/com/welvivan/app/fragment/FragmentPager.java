/*
 * Builds one page of a grid of channel thumbnails. onCreateView reads the page position and the
 * grid counts from the arguments, then setLayout stacks horizontal strips whose items come from
 * getUI, and getDataPosition maps each item's place on the page to an index in the listener's
 * list. Slots past the end of the list are still added but hidden, so a short last page keeps the
 * grid shape. setListener has to run before the view is created, because getUI reads mData and the
 * listener's sizes.
 */
package com.welvivan.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentPager extends Fragment implements View.OnClickListener{
	
	public static final String ARG_PAGE_POSITION ="PAGE_POSITION"; 
	public static final String ARG_ROW_COUNT ="ROW_COUNT";
	public static final String ARG_COLUMN_COUNT ="COLUMN_COUNT"; 
	
	
	
	private int mPagePosition;
	private int mRowCount;
	private int mColumnCount;
	/**
	 * The list comes from the listener in setListener and is null until then.
	 */
	private ArrayList<JSONObject> mData;
		
	public interface PagerListener{
		ArrayList<JSONObject> getData();
		int getThumbSize();
		int getThumbPadding();
		
		void onClickView(View v, int position);
	}
	
	private PagerListener mListener;

	
	public void setListener(PagerListener listener){
		this.mListener =  listener;
		this.mData = mListener.getData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		mPagePosition = args.getInt(ARG_PAGE_POSITION);
		mRowCount = args.getInt(ARG_ROW_COUNT);
		mColumnCount = args.getInt(ARG_COLUMN_COUNT);
		
		LinearLayout rootLayout  = new LinearLayout(getActivity().getApplicationContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setLayout(rootLayout);
		return rootLayout;
	}
	
	/**
	 * The outer loop makes mColumnCount horizontal strips and the inner loop puts mRowCount items
	 * in each, counting items in reading order across the page.
	 */
	private void setLayout(LinearLayout rootLayout){
		int viewItemPosition = 0;//current page's item position by order.

		for (int column = 0; column < mColumnCount ; column++){
			LinearLayout layout = new LinearLayout(getActivity().getApplicationContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			
			for (int row = 0; row < mRowCount ; row++) {
				int dataPosition = getDataPosition(viewItemPosition);
				FrameLayout layoutItem = getUI(dataPosition);
				// The id is the item's place on this page, so pages reuse the same ids from 0.
				layoutItem.setId(viewItemPosition);
				
				layout.addView(layoutItem);
				viewItemPosition++;

			}
			rootLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	private FrameLayout getUI(int dataPosition){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout layoutItem = (FrameLayout) inflater.inflate(R.layout.channel_detail_page_item,null);
			
		int size = mListener.getThumbSize();
		// Each item is a square whose side comes from the listener, with even padding on all
		// sides.
		layoutItem.setLayoutParams(new ViewGroup.LayoutParams(size ,size));
		
		int padding = mListener.getThumbPadding();
		layoutItem.setPadding(padding,padding,padding,padding);
		
		WebImage mImgThumb = (WebImage)layoutItem.findViewById(R.id.imgThumb);
		ImageView mImgLive = (ImageView)layoutItem.findViewById(R.id.imgLive);
		
		//if there is a data, update item view
		if( mData.size() > dataPosition) {

			JSONObject jsonChannel = mData.get(dataPosition);
			
			// 기본 이미지 설정.
			if (FileManager.existFile(getActivity().getApplicationContext(), "default_img_channel")) {
				Bitmap bmpPre = BitmapFactory.decodeFile(getActivity().getApplicationContext().getFileStreamPath("default_img_channel").getPath(), Util.getBitmapFactoryOption());
				if (bmpPre != null) {
					mImgThumb.setImageBitmap(bmpPre);
				}
			}
			mImgThumb.load(JSONParser.getJSONString(jsonChannel,"ch_thumb_300"),true, true, true);
			
			if (JSONParser.getJSONString(jsonChannel,"ch_type").equals("live_video")
			|| JSONParser.getJSONString(jsonChannel,"ch_type").equals("live_audio")) {

				// The badge is drawn at 160 of 255 alpha, so it is partly see-through.
				mImgLive.setAlpha(160);
				mImgLive.setVisibility(View.VISIBLE);
				if (JSONParser.getJSONString(jsonChannel,"live_on").equals("true")) {
					mImgLive.setImageResource(R.drawable.icon_live);
					// The tag records whether the channel is live, separately from which icon is
					// shown.
					mImgLive.setTag(true);
				} else {
					mImgLive.setImageResource(R.drawable.icon_live_off);
					mImgLive.setTag(false);
				}

			}
			// The boxed data position is read back in onClick, and only slots with data get the
			// click handler.
			layoutItem.setTag(dataPosition);
			layoutItem.setOnClickListener(this);
			
		} else {
			layoutItem.setVisibility(View.INVISIBLE);
		}
		return layoutItem;
	}
	
	private int getDataPosition(int viewItemPosition){
		 int position = 0; // 맨 처음
		
		if(mPagePosition > 0){
			// 처음이 아니면..
			position = (mPagePosition * (mColumnCount * mRowCount))+viewItemPosition;
		}else{
			position = viewItemPosition;
		}
		return position;
	}
	
	@Override
	public void onClick(View v) {
		// The cast holds because getUI only registers this handler on views tagged with an
		// Integer.
		mListener.onClickView(v, (Integer)v.getTag());
	}
}
