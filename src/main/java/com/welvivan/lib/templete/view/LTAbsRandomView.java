/*
 * Shared base for the random page cards. It chooses a sub-template that fits the channels left in
 * the pager's manager singleton, inflates that layout into itself, and binds channel data and
 * click handling to the slots a subclass finds. Subclasses supply their templates through
 * getSubTempleteTypes and fill slots in setChannelInfo, calling setThumbnailData for each slot and
 * setChannelInfoOfView with the range they consumed. The layout id saved by inflateView links
 * inflation to slot filling, and clicks come back through onClick as channel positions.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LTAbsRandomView extends LTAbsView implements
		LTIRandomView, View.OnClickListener {

	/**
	 * @Desc This is a interface for type of each sample views.
	 */
	protected interface ISubTempleteType {

		/**
		 * 
		 * @Desc get how many channel should show
		 * 
		 * */
		int getContentsCount();

		/**
		 * 
		 * @Desc get Layout resource ID
		 * 
		 * */
		int getLayoutResourceId();

	}

	/**
	 * 
	 * 
	 * @Desc for setting contents ranges in general channel informations
	 * 
	 */
	protected static class ItemInfo {

		/**
		 * Positions and list are stored as given; nothing checks that start is not after end or
		 * that either indexes the list.
		 */
		int mStartPosition, mEndPosition;
		List<LTChannelInfo> mSubList;

		/**
		 * for setting contents using start and end position
		 * 
		 * @param startPosition
		 *            : the position of list for starting
		 * @param endPosition
		 *            : the position of list for ending
		 * @param contents
		 *            : parent list of each views.
		 * */
		public ItemInfo(int startPosition, int endPosition,
				List<LTChannelInfo> contents) {
			mStartPosition = startPosition;
			mEndPosition = endPosition;
			mSubList = contents;
		}

		public int getStartPosition() {
			return mStartPosition;
		}

		public int getEndPosition() {
			return mEndPosition;
		}

		public List<LTChannelInfo> getChannelList() {
			return mSubList;
		}
	}

	private Context mContext;

	protected LTRandomPagerAdapter.RandomViewCallBack mCallBack;

	private int mLayoutId;
	protected int mSubLayoutId;

	/**
	 * Starts as TYPE_A1 even in B-family views. getAvailableType overwrites it, and sets it to
	 * null when no type fits.
	 */
	protected ISubTempleteType mTempleteType = LTARandomViewImpl.ATempleteType.TYPE_A1;

	protected View mInflatedView;

	private ItemInfo mChannelInfo;

	protected LTChannelInfoManagerOfPager.LTChannelInfoHolder mHolder;

	/**
	 * This is the same singleton instance the subclasses fetch in setChannelInfo; getAvailableType
	 * reads its remaining count.
	 */
	protected LTChannelInfoManagerOfPager mManagerOfPager = LTChannelInfoManagerOfPager
			.getInstance();

	/**
	 * in case of use for making layout
	 */
	public LTAbsRandomView(Context context, AttributeSet attrs,
			LTRandomPagerAdapter.RandomViewCallBack callBack) {
		super(context, attrs);
		mContext = context;
		mCallBack = callBack;
	}

	/**
	 * to call back for card view event
	 * */
	public void setCallBack(LTRandomPagerAdapter.RandomViewCallBack callBack) {
		mCallBack = callBack;
	}

	protected final View inflateView(int layoutId) {

		// The id is saved before inflating because setChannelInfo branches on getLayoutResourceId.
		mLayoutId = layoutId;

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views are added to this card and the returned root
		// is this view, so findViewById on the result searches this card's children.
		View v = layoutInflater.inflate(layoutId, this, true);
		return v;

	}

	/**
	 * To get available view type
	 * 
	 * */
	public final ISubTempleteType getAvailableType() {

		ISubTempleteType availableType = null;
		ISubTempleteType[] templetes = getSubTempleteTypes();
		if (templetes != null) {
			// Works on a mutable copy, so rejected types can be removed without touching the
			// subclass's array.
			ArrayList<ISubTempleteType> subTemplates = new ArrayList<ISubTempleteType>();
			for (ISubTempleteType template : templetes) {
				subTemplates.add(template);
			}

			boolean foundAvailable = false;
			while (!subTemplates.isEmpty() && !foundAvailable) {
				// Reshuffling on each pass and taking index 0 gives every remaining type an equal
				// chance. Example with B types and 2 items left: any of B2 to B5 that is drawn
				// needs 3 and is removed, so the loop ends by picking B1.
				Collections.shuffle(subTemplates);
				ISubTempleteType templete = subTemplates.get(0);

				if (mManagerOfPager.getRemainCount() < templete
						.getContentsCount()) {
					subTemplates.remove(0);
					continue;
				} else {
					availableType = templete;
					if(DEBUG){
						String msg = String.format("getAvailableType >> type %s remain count %s, type content count %s",templete,mManagerOfPager.getRemainCount(), templete.getContentsCount());
						Log.d("LTPagerAdapter",msg);
					}
					foundAvailable = true;
					break;
				}
			}

			// If every type was removed, availableType is still null here, so both this field and
			// the return value are null.
			mTempleteType = availableType;
		} else {
			// A null type array falls back to TYPE_A1 without updating mTempleteType.
			availableType = LTARandomViewImpl.ATempleteType.TYPE_A1;
		}

		return availableType;
	}
	
	protected abstract ISubTempleteType[] getSubTempleteTypes();

	protected final void setSubLayoutResourceId(int subLayoutId) {
		mSubLayoutId = subLayoutId;
	}

	protected final void setChannelInfoOfView(ItemInfo channelInfo) {
		mChannelInfo = channelInfo;
	}

	@Override
	public final int getLayoutResourceId() {
		return mLayoutId;
	}

	@Override
	public final int getSubLayoutResourceId() {
		return mSubLayoutId;
	}

	@Override
	public final ItemInfo getChannelInfoOfView() {
		return mChannelInfo;
	}

	public abstract void setChannelInfo(boolean isRendering);

	protected final void setThumbnailData(LTChannelInfo channel,
			LTImageViewImpl thumbView, TextView txtModifiedName1,
			TextView txtModifiedName2, TextView txtModifiedName3) {
		// A null channel leaves the slot's views as inflated, with no tag set on the thumbnail.
		if (channel == null) {
			return;
		}

		if (thumbView != null) {
			thumbView.setImageResource(channel.getThumbNail());

			// Tagging the thumbnail here lets onClick resolve taps on it even when the caller did
			// not tag it.
			thumbView.setTag(channel);

			thumbView.setTitle(channel.getChannelName(), channel.getChannelNameColor());

			// Only the two live channel types update the live indicator; other types leave the
			// thumbnail's live state as it was.
			if(channel.getChannelType() != null &&
					(channel.getChannelType().equals("live_video") || channel.getChannelType().equals("live_audio"))) {
				thumbView.setLiveChannel(channel.getLiveOn());
			}
		}

		if (txtModifiedName1 != null) {
			txtModifiedName1.setText(channel.getChannelName());

			// An empty or null colour string keeps the layout's text colour. A string that
			// Color.parseColor rejects throws IllegalArgumentException, which is caught here with
			// the same result.
			String sChClrName = TextUtils.isEmpty(channel.getChannelNameColor()) ? "" : channel.getChannelNameColor();
			try {
				if (!sChClrName.equals(""))
					txtModifiedName1.setTextColor(Color.parseColor(sChClrName));
			}catch(Exception e)
			{

			}
		}
		
		if (txtModifiedName2 != null) {
			txtModifiedName2.setText(channel.getChannelOwner());
		}
		
		if (txtModifiedName3 != null) {
			txtModifiedName3.setText(channel.getChannelDesc());

			String sChClrDesc = TextUtils.isEmpty(channel.getChannelDescColor()) ? "" : channel.getChannelDescColor();
			try {
				if (!sChClrDesc.equals(""))
					txtModifiedName3.setTextColor(Color.parseColor(sChClrDesc));
			}catch(Exception e)
			{

			}

			// cut the description to two lines, ending with dots
			ViewTreeObserver vto = txtModifiedName3.getViewTreeObserver();
			// The line count is only known after layout, so the trim runs on the first global
			// layout. The listener then removes itself, so the setText below does not start it
			// again.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					ViewTreeObserver obs = txtModifiedName3.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);

					if (txtModifiedName3.getLineCount() > 1){
                        // getLineEnd(1) is the end of the second line; the text is cut three
                        // characters before it and "..." is appended. Example: a second line
                        // ending at index 80 keeps characters 0 to 76, followed by "...".
                        int lineEndIndex = txtModifiedName3.getLayout().getLineEnd(1);
                        String text2 = txtModifiedName3.getText().subSequence(0, lineEndIndex - 3) + "...";
                        txtModifiedName3.setText(text2);
                    }
				}
			});
		}
		
		
	}

	@Override
	public void onClick(View v) {

		// Tags are expected to be LTChannelInfo. The callback receives the channel's own position,
		// not the index of the tapped view.
		if (mCallBack != null && v.getTag() != null) {
			LTChannelInfo ch = (LTChannelInfo) v.getTag();
			mCallBack.onClickView(v, ch.getPosition());
		}
	}

}
