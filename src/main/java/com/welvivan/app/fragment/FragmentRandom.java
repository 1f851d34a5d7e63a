/*
 * Shows channel pages in an LTViewPager, with the page data kept in the shared
 * LTChannelInfoManagerOfPager singleton rather than in this fragment. onAttach calls remove() on
 * that singleton and takes the activity as callback, then onCreateView adds the constructor data
 * to it and sets up the adapter. Selecting the manager's max page while it reports no next page
 * asks the activity for more. The activity answers through setMoreData, which appends to the
 * singleton, updates the last child page and passes the current page to the adapter. Page clicks
 * are forwarded to the activity.
 */
package com.welvivan.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivan.app.R;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTChannelInfoManagerOfPager;
import com.welvivan.lib.templete.view.LTRandomViewRenderingImpl;
import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter;
import com.welvivan.lib.templete.view.fragment.LTViewPager;

import java.util.ArrayList;

public class FragmentRandom extends Fragment implements LTViewPager.OnPageChangeListener{

	/** XML Resource **/
	private LTViewPager mPager;
	
	private LTRandomPagerAdapter mAdapter;
	
	/** Template View Manager **/
	private LTChannelInfoManagerOfPager mManagedPager = LTChannelInfoManagerOfPager.getInstance();
	
	/** Template View Data **/
	private ArrayList<LTChannelInfo> mData = new ArrayList<LTChannelInfo>();
	
	private boolean mNeedBoundary;
	
	/** Current page index **/
	private int mCurPage = 0;
	
	private RandomTemplateCallBack callBack;	
	
	public interface RandomTemplateCallBack {
		public void getMore();
		public void onClickView(View v, int position);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Runs before onCreateView, so on the singleton remove() always comes before
		// addAll(mData).
		LTChannelInfoManagerOfPager.getInstance().remove();
		
		if(activity instanceof RandomTemplateCallBack) {
			callBack = (RandomTemplateCallBack) activity;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public FragmentRandom() {

	}
	
	/**
	 * The list is kept by reference; if the system recreates the fragment through the empty
	 * constructor, mData is empty and mNeedBoundary is false.
	 */
	public FragmentRandom(ArrayList<LTChannelInfo> data,  boolean need) {
		mData = data;
		mNeedBoundary = need;
	}
	
	/**
	 * mAdapter is only created in onCreateView, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pager, container, false);
		
		mPager = (LTViewPager) v.findViewById(R.id.pager);
		
		LTChannelInfoManagerOfPager.getInstance().addAll(mData);
		
		mAdapter = new LTRandomPagerAdapter(getActivity(), new LTRandomPagerAdapter.RandomViewCallBack() {	
			@Override
			public void onClickView(View v, int position) {
				if(callBack != null) { callBack.onClickView(v, position); }
			}
				
		});
		
		mAdapter.add("0");
		mAdapter.setOnBorder(mNeedBoundary);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		
		return v;
	}
	
	/**
	 * Needs onCreateView to have run; a null or empty list does nothing, so no page is updated.
	 */
	public void setMoreData(ArrayList<LTChannelInfo> list) {
		if (list != null && list.size() > 0) {
			View v = mPager.getChildAt(mPager.getChildCount()-1);
	        
			LTChannelInfoManagerOfPager.getInstance().addAll(list);
	        
			((LTRandomViewRenderingImpl)v).update();
						
			mAdapter.hasnextOfPager(mCurPage);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Request more data with Offset.
	 */
	private void more() {
		if(callBack != null) { callBack.getMore(); }
	}
	
	@Override
	public void onPageSelected(int position) {
		// For example, with getMaxPage() returning 3 and hasNext() false, selecting page 3 calls
		// getMore once; each later selection of that page asks again.
		mCurPage = position;
	
		/**
		 * Request more data when the last page is reached and no next page is loaded.
		 */
		if(mCurPage == mManagedPager.getMaxPage() && mManagedPager.hasNext() == false) { more(); }
	}
}
