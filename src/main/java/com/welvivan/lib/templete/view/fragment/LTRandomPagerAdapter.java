/*
 * Pager adapter whose pages are identified by string keys in a duplicate-free list. Each page view
 * is a new LTRandomViewRenderingImpl sized from the container's measured width and height.
 * instantiateItem builds a view only when the shared manager has data for that position or a next
 * page. It sizes the manager's alternative buffer once and appends the key for the following
 * position when the manager reports one. destroyItem returns the position to the manager through
 * setBack and removes the view.
 */
package com.welvivan.lib.templete.view.fragment;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import com.welvivan.lib.templete.util.Util;
import com.welvivan.lib.templete.view.LTChannelInfoManagerOfPager;
import com.welvivan.lib.templete.view.LTRandomViewRenderingImpl;

import java.util.ArrayList;

public class LTRandomPagerAdapter extends LTPagerAdapter {
	private final String TAG = "LTPagerAdapter";
	private Context mContext;
	private RandomViewCallBack mCallBack;
	private boolean mOnBorder = false;
	private LTChannelInfoManagerOfPager mManagerOfPager = LTChannelInfoManagerOfPager.getInstance();

	public interface RandomViewCallBack {
		public void onClickView(View v, int position);
	}	
	
	private ArrayList<String> mItems;	
	
	public LTRandomPagerAdapter(Context c, RandomViewCallBack callback) {
		mContext = c;
		mItems = new ArrayList<String>();
		mCallBack = callback;
	}
	
	public void setOnBorder(boolean onOff) {
		mOnBorder = onOff;
	}
	
	public boolean getOnBorder() {
		return mOnBorder;
	}
		
	/**
	 * Duplicates are ignored, so repeated calls for the same position keep the count stable;
	 * adding "1" twice after "0" leaves getCount at 2.
	 */
	public void add(String item) {
		if (!mItems.contains(item)) {
			mItems.add(item);
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();	
	}

	@Override
	public int getItemPosition(Object object) {
		// no fixed position: pages are always recreated
		return -2;
	}		

	public void remove() {
		mItems.clear();
	}

	@Override
	public void startUpdate(View container) {		
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View convert = null;
		// When neither check holds, no view is added and null is returned for this position.
		if (mManagerOfPager.hasNext() || mManagerOfPager.hasManagedDataListAt(position)) {
			convert = makeView(position, container.getMeasuredWidth(), container.getMeasuredHeight());			
			((LTViewPager) container).addView(convert);
			// Only the first instantiated page sets up the buffer, using a count that
			// Util.getMaxCount derives from the container height.
			if (!mManagerOfPager.isSetAlternativeBuffer()) {
				int maxCount = Util.getMaxCount(mContext, container.getMeasuredHeight());
				mManagerOfPager.initAlternativeBuffer(maxCount);
			}
			hasnextOfPager(position);
		}
		return convert;
	}
	
	/**
	 * Position 0 with a next page adds key "1", raising getCount from 1 to 2.
	 */
	public void hasnextOfPager(int position) {
		if (mManagerOfPager.hasNextOfPager(position)) {
			add(String.valueOf(position+1));
		}		
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		mManagerOfPager.setBack(position);
		((LTViewPager) container).removeView((View) view);
		
	}

	@Override
	public void finishUpdate(View container) {		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page object, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	
    /**
     * mOnBorder is read at creation, so setOnBorder affects only pages built afterward.
     */
    private View makeView(int position, int mesuredWidth, int mesuredHeight){
    	final LTRandomViewRenderingImpl itemView = new LTRandomViewRenderingImpl(
    			mContext,
    			mesuredWidth,
    			mesuredHeight,
    			position,
    			mCallBack,
    			mOnBorder
    	);   	
    		
    	return itemView;
    }	
}
