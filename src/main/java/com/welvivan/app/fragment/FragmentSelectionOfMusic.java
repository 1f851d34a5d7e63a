/*
 * Shows a music selection: a ViewFlipper cycling each item's title and artist, and a slide-up
 * panel with a ListView of the same JSON items. onCreateView binds an empty list to the adapter.
 * onActivityCreated tells the activity the view exists, then sizes the list on the first real
 * layout and hides the panel below the screen with a negative bottom margin. The panel's animation
 * callbacks set that margin back to 0 on open and to minus the list height on close.
 * setJSONContents fills the shared list, builds the flipper pages and lets the icon toggle the
 * panel; with no data it hides the whole layout.
 */
package com.welvivan.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welvivan.app.R;
import com.welvivan.control.SlideUpAndDownPannel;
import com.welvivan.module.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSelectionOfMusic extends Fragment implements View.OnClickListener
{
	public interface CallBackOnCreateViewListener {
		public void onCreateViewCalled();
	}
	
	private LinearLayout mLayout;
	private SlideUpAndDownPannel mPannel;
	private RelativeLayout mLayoutSlideMusicTitle;
	private ViewFlipper mFlipper;
	private ImageView mIconSelectionOfMusic;
	private ListView mList;
	
	private SelectionOfMusicAdapter mAdapter;
	private ArrayList<JSONObject> mArrayJSONData;
	
	private CallBackOnCreateViewListener mOnCreateListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof CallBackOnCreateViewListener) {
			mOnCreateListener = (CallBackOnCreateViewListener)activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This same list instance is handed to the adapter, so appending to it in setJSONContents
		// is what the adapter shows after notifyDataSetChanged.
		mArrayJSONData = new ArrayList<JSONObject>();
		
		View view = inflater.inflate(R.layout.selection_of_music, null);
		mLayout = (LinearLayout)view.findViewById(R.id.layout);
		mPannel = (SlideUpAndDownPannel)view.findViewById(R.id.slidePannel);
		mLayoutSlideMusicTitle = (RelativeLayout)view.findViewById(R.id.layoutSlideMusicTitle);
		mFlipper = (ViewFlipper)view.findViewById(R.id.flipper);
		mIconSelectionOfMusic = (ImageView)view.findViewById(R.id.iconSelectionOfMusic);
		mList = (ListView)view.findViewById(android.R.id.list);
		
		// Both resource ids are 0 because the adapter's getView inflates its own row layout and
		// never uses them.
		mAdapter = new SelectionOfMusicAdapter(getActivity(), 0, 0, mArrayJSONData);
		mList.setAdapter(mAdapter);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The activity is told before the layout listener is added, so it may call setJSONContents
		// while the list still has no set height.
		if(mOnCreateListener != null) { mOnCreateListener.onCreateViewCalled(); }
		
		final ViewTreeObserver vto = mLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Height is 0 until the first measure; the listener removes itself only after a
				// pass with a positive height, so the sizing runs once. Example: layout 800px,
				// title bar 100px gives a 700px list and a bottom margin of -700px.
				if(mLayout.getHeight() > 0)
				{
					mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int listHeight = mLayout.getHeight() - mLayoutSlideMusicTitle.getHeight();
					mList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, listHeight));
					
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mPannel.getLayoutParams();
					mlp.setMargins(0, 0, 0, -listHeight);
					mPannel.setLayoutParams(mlp);
					mPannel.setHeight(listHeight);
					
					mPannel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mPannel.setAnimationListener(new SlideUpAndDownPannel.AnimationListener() {
			
			@Override
			public void onOpenAnimationStart() {
				
			}
			
			@Override
			public void onOpenAnimationEnd() {
				// Once open the panel sits at its full position, so the negative margin used to
				// hide it is cleared.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mPannel.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				mPannel.setLayoutParams(mlp);
			}
			
			@Override
			public void onCloseAnimationStart() {
				
			}
			
			@Override
			public void onCloseAnimationEnd() {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mPannel.getLayoutParams();
				// mList.getHeight() equals the listHeight set during layout, so closing returns
				// the panel to the same hidden offset.
				mlp.setMargins(0, 0, 0, -mList.getHeight());
				mPannel.setLayoutParams(mlp);
			}
		});
	}


	/**
	 * Each call appends to the existing items and flipper pages rather than replacing them.
	 */
	public void setJSONContents(JSONArray data)
	{
		if(data != null && data.length() > 0)
		{
			for(int i = 0; i < data.length(); ++i) {
				mArrayJSONData.add(JSONParser.getJSONObject(data, i));
			}
			
			mLayout.setVisibility(View.VISIBLE);
			
			setFlipperChildView();
			mAdapter.notifyDataSetChanged();
			// The icon gets its click listener only when there is data, so with an empty array the
			// panel cannot be toggled.
			mIconSelectionOfMusic.setOnClickListener(this);
			
		} else {
			mLayout.setVisibility(View.GONE);
			mIconSelectionOfMusic.setImageResource(R.drawable.selection_of_music_off);
		}
	}
	
	private void setFlipperChildView()
	{
		// With one item, its page is added and the loop breaks, so the flipper never animates;
		// with more, animations start only after the last page is added.
		for(int i = 0; i < mArrayJSONData.size(); ++i)
		{
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.selection_of_title_flipper, null);

			TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
			txtTitle.setText(JSONParser.getJSONString(mArrayJSONData.get(i), "title"));
			
			TextView txtAuthor = (TextView)v.findViewById(R.id.txtAuthor);
			// An empty artist hides the author line instead of showing blank text.
			if(!JSONParser.getJSONString(mArrayJSONData.get(i), "artist").equals("")) {
				txtAuthor.setText(JSONParser.getJSONString(mArrayJSONData.get(i), "artist"));	
			} else {
				txtAuthor.setVisibility(View.GONE);
			}
			
			mFlipper.addView(v);

			if(mArrayJSONData.size() <= 1) {
				break;
			}
			
			if(i == mArrayJSONData.size() - 1) {
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
				mFlipper.startFlipping();
			}
		}
	}

	/**
	 * The icon toggles the panel with ANIMATION_TYPE.NONE.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iconSelectionOfMusic:
			mPannel.toggle(SlideUpAndDownPannel.ANIMATION_TYPE.NONE);
			break;
		}
	}
}
