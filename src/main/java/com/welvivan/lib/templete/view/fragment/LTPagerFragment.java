/*
 * Hosts an LTViewPager whose pages grow as the shared LTChannelInfoManagerOfPager singleton gains
 * data. onAttach empties the manager and registers a broadcast receiver, and onDestroy unregisters
 * it. onCreateView then loads one sample batch into the manager and seeds the adapter with page
 * "0". When a page is selected, a handler has been set, and that page is the manager's last, one
 * more batch is loaded. The last pager child is then refreshed and the adapter is asked to append
 * the next page key.
 */
package com.welvivan.lib.templete.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTChannelInfoManagerOfPager;
import com.welvivan.lib.templete.view.LTRandomViewRenderingImpl;

public class LTPagerFragment extends LTFragment implements LTViewPager.OnPageChangeListener {
	private final String TAG = "LTPagerAdapter";
	
	private LTViewPager mPager;
	private LTRandomPagerAdapter mAdapter;
	private LTChannelInfoManagerOfPager mManagedPager = LTChannelInfoManagerOfPager.getInstance();
	
	private int mCurPage = 0;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.pager, container, false);
		mPager = (LTViewPager) v.findViewById(R.id.pager);
		LTChannelInfoManagerOfPager.getInstance().addAll(LTChannelInfo.getSampleData(1));	
		mAdapter = new LTRandomPagerAdapter(getActivity(), null);
		// Seeds a single page key so the count starts at 1; later keys are appended through
		// hasnextOfPager.
		mAdapter.add("0");
		mAdapter.setOnBorder(false);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the manager is emptied before the sample batch is
		// added there.
		LTChannelInfoManagerOfPager.getInstance().remove();
		IntentFilter filter = new IntentFilter();
		filter.addAction(activity.getPackageName()+"temporary");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mSelectedChannelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mSelectedChannelReceiver, filter);
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		// Pairs with the registration in onAttach, which uses the same receiver instance.
		getActivity().unregisterReceiver(mSelectedChannelReceiver);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	/**
	 * Acts only on the manager's last page when it has no next page. It takes the pager's last
	 * child and, if it is a rendering view, loads another batch, redraws it and lets the adapter
	 * add the key for page mCurPage+1.
	 */
	private void more() {
		if (mCurPage == mManagedPager.getMaxPage()) {
			if (!mManagedPager.hasNext()) {
				View v = mPager.getChildAt(mPager.getChildCount() - 1);
				if (v != null && v instanceof LTRandomViewRenderingImpl) {
					LTChannelInfoManagerOfPager.getInstance().addAll(LTChannelInfo.getSampleData(1));			
					((LTRandomViewRenderingImpl) v).update();
					mAdapter.hasnextOfPager(mCurPage);				
				}
			}
		}		
	}	
	
	@Override
	public void onPageSelected(int position) {
		mCurPage = position ;
		
		// Loading more depends on setHandler having been called; the handler itself is only tested
		// for null and is cleared in onDestroy.
		if (mHandler != null) {
			
			if (mCurPage == mManagedPager.getMaxPage()) {
				Log.d(TAG, "Need to get datas");				
				more();
			}					
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}	
	
	/**
	 * Created with the fragment so the same instance exists for both registerReceiver and
	 * unregisterReceiver.
	 */
	private final BroadcastReceiver mSelectedChannelReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action added to the filter in onAttach.
			if (intent.getAction().equals(context.getPackageName()+"temporary")) {
				Bundle bundle = intent.getBundleExtra("data");
				LTChannelInfo mSelectedChannel = (LTChannelInfo) bundle.getSerializable("data");
			}
		}
	};	

}
