/*
 * Shows the details of one channel in a panel. onInit inflates the channel_info layout into this
 * view and caches its image and text children. setChannelInfo then copies the fields of an
 * LTChannelInfo into those children. It must run after onInit, because until then the cached views
 * are null, and it reads info without a null check.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.util.Util;

public class LTChannelInfoViewImpl extends LTAbsView {
	private final String TAG = "LTChannelInfoViewImpl";
	/**
	 * Kept so onInit can get the inflater service.
	 */
	private Context mContext;
	
	private LayoutInflater mInflater;
	private View mInflatedView;
	
	private LTImageViewImpl mThumbnail;
	private TextView mChannelName;
	private TextView mChannelType;
	private TextView mContentCount;
	private TextView mUpdate;
	private TextView mStaring;
	private TextView mStaff;
	private TextView mDate;

	public LTChannelInfoViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	@Override
	public void onInit() {
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's children are added to this view, and inflate
		// returns this view as the root.
		mInflatedView = mInflater.inflate(R.layout.channel_info, this, true);
		
		mThumbnail = (LTImageViewImpl)mInflatedView.findViewById(R.id.image_view);
		mChannelName = (TextView)mInflatedView.findViewById(R.id.txt_channelname);
		mChannelType = (TextView)mInflatedView.findViewById(R.id.txt_channeltype);
		mContentCount = (TextView)mInflatedView.findViewById(R.id.txt_contentcount);
		mUpdate = (TextView)mInflatedView.findViewById(R.id.txt_update);
		mStaring = (TextView)mInflatedView.findViewById(R.id.txt_staring);
		mStaff = (TextView)mInflatedView.findViewById(R.id.txt_staff);
		mDate = (TextView)mInflatedView.findViewById(R.id.txt_date);
		
	}

	public void setChannelInfo(LTChannelInfo info) {
		// LTImageViewImpl takes the thumbnail as a URL string rather than a drawable id.
		mThumbnail.setImageResource(info.getThumbNail());
		mChannelName.setText(info.getChannelName());
		mChannelType.setText(info.getChannelType());
		// The content count is stored as text and passes through Util.formatCurrency before it is
		// shown.
		mContentCount.setText(Util.formatCurrency(info.getContentCount()));
		mUpdate.setText(info.getUpdate());
		mStaring.setText(info.getStaring());
		mStaff.setText(info.getStaff());
		mDate.setText(info.getDate());
	}
}// end of class
