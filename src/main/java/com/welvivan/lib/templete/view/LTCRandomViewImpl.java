/*
 * Shows a four-thumbnail channel tile for the single "C" sub-template, layout c_c1, using the
 * holder fields and inflation helpers of LTAbsRandomView. The constructor that takes a holder
 * fills the slots from that holder's own channel list. onInit instead draws items one by one from
 * the shared LTChannelInfoManagerOfPager. That manager path runs inside a begin()/end() pair, and
 * the consumed range is then handed back through setChannelInfoOfView.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter;

import java.util.Iterator;

public class LTCRandomViewImpl extends LTAbsRandomView {

	/**
	 * Constructor used for XML inflation: it passes no callback and leaves layout params and
	 * holder unset.
	 */
	public LTCRandomViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs, null);
	}
	
	/**
	 * Builds a full-width tile whose height comes from a dimension resource, then fills it at once
	 * from info.
	 */
	public LTCRandomViewImpl(Context context, LTChannelInfoManagerOfPager.LTChannelInfoHolder info, LTRandomPagerAdapter.RandomViewCallBack callback) {
		super(context, null, callback);
		
		// getDimension returns pixels as a float, and the cast truncates them, so 120.6 becomes
		// 120.
		int heightPx = (int)getResources().getDimension(R.dimen.templete_c_height); 
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
		setLayoutParams(params);
		
		// mHolder must be assigned before setChannelInfo(true), because that path reads
		// mHolder.getChannelList().
		mHolder = info;
		mInflatedView = this.inflateView(info.getLayoutResourceId());
		setChannelInfo(true);
	}

	@Override
	public void setChannelInfo(boolean useManager) {
		LTChannelInfoManagerOfPager manager = LTChannelInfoManagerOfPager.getInstance();
		Iterator<LTChannelInfo> iterator = null;
		if (!useManager) {
			// begin() throws IllegalStateException if another view began a session and has not yet
			// called end().
			manager.begin();
		} else {
			iterator = mHolder.getChannelList().iterator();
		}
		
		// Only c_c1 has slots to fill; for any other layout the manager session still opens and
		// closes, covering an empty range.
		if (getLayoutResourceId() == R.layout.c_c1) {
			LTImageViewImpl thumb1 = (LTImageViewImpl)mInflatedView.findViewById(R.id.img_channelthumb);
			LTImageViewImpl thumb2 = (LTImageViewImpl)mInflatedView.findViewById(R.id.img_channelthumb1);
			LTImageViewImpl thumb3 = (LTImageViewImpl)mInflatedView.findViewById(R.id.img_channelthumb2);
			LTImageViewImpl thumb4 = (LTImageViewImpl)mInflatedView.findViewById(R.id.img_channelthumb3);
			
			LTChannelInfo ltInfo;
			
			if (useManager) {
				// next() is called four times without a hasNext check, so a holder list with fewer
				// than four items throws NoSuchElementException.
				ltInfo = iterator.next();
			} else {
				// Returns null once the manager runs out of items, so the last slots can receive
				// null.
				ltInfo = manager.getChannelItem();
			}
			
			// The tag records which LTChannelInfo this slot shows.
			thumb1.setTag(ltInfo);
			setThumbnailData(ltInfo, thumb1, null, null, null);
			
			if (useManager) {
				ltInfo = iterator.next();
			} else {
				ltInfo = manager.getChannelItem();
			}
			thumb2.setTag(ltInfo);
			setThumbnailData(ltInfo, thumb2, null, null, null);
			
			if (useManager) {
				ltInfo = iterator.next();
			} else {
				ltInfo = manager.getChannelItem();
			}
			thumb3.setTag(ltInfo);
			setThumbnailData(ltInfo, thumb3, null, null, null);
			
			if (useManager) {
				ltInfo = iterator.next();
			} else {
				ltInfo = manager.getChannelItem();
			}
			thumb4.setTag(ltInfo);
			setThumbnailData(ltInfo, thumb4, null, null, null);
			
			// All four thumbnails share this view as their click listener.
			thumb1.setOnClickListener(this);
			thumb2.setOnClickListener(this);
			thumb3.setOnClickListener(this);
			thumb4.setOnClickListener(this);
		}
		
		// end() clears the manager's begin flag and returns the range taken; for example, start 8
		// plus four items gives ItemInfo(8, 12, four items).
		if (!useManager) {
			ItemInfo itemInfo = manager.end();
			setChannelInfoOfView(itemInfo);
		}
	}

	public static enum CTempleteType implements ISubTempleteType {
		/**
		 * The count of 4 equals the four thumbnail slots filled in setChannelInfo.
		 */
		TYPE_C1(4, R.layout.c_c1);
		
		private int mCount;
		private int mLayoutResourceId;
		
		private CTempleteType(int maxCount, int tempLayoutResourceId) {
			mCount = maxCount;
			mLayoutResourceId = tempLayoutResourceId;
		}
		
		@Override
		public int getContentsCount() {
			return mCount;
		}

		@Override
		public int getLayoutResourceId() {
			return mLayoutResourceId;
		}
	}

	@Override
	public ISubTempleteType[] getSubTempleteTypes() {
		return CTempleteType.values();
	}

	@Override
	public void onInit() {
		// getAvailableType() picks the sub-type whose layout is inflated before the manager is
		// drawn from.
		mInflatedView = this.inflateView(getAvailableType().getLayoutResourceId());
		setChannelInfo(false);
	}

}// end of class
