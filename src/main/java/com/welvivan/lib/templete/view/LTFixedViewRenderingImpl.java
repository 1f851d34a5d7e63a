/*
 * Builds one fixed tile page: the template named by the channel holder picks one of six layouts,
 * which is inflated into an inner LinearLayout and given channel data. The second constructor
 * drives the work: it sizes the inner layout, stores the border flag, then calls inflateView.
 * inflateView adjusts margins, background and border lines by the template's fill-gap flag and the
 * border flag, and then hands off to setChannelInfo. setChannelInfo binds each channel to an
 * LTImageViewImpl slot and sends clicks back through FixedViewCallBack with the channel's index.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.util.Util;

import java.util.List;

public class LTFixedViewRenderingImpl extends LTAbsViewRendering {

	private final String TAG = LTFixedViewRenderingImpl.class.getSimpleName();

	private LayoutInflater mInflater;
	/**
	 * Slot ids in display order; index i receives channel i, and its eight entries cover the
	 * largest minimum count among the templates.
	 */
	private int[] mImagesIds;
	private FixedViewCallBack mCallBack;
	private Context mContext;
	private LinearLayout mRoot;

	/**
	 * Each constant ties a template name to its slot count, layout and fill-gap flag. Only the
	 * three constants TYPE_1 to TYPE_3 fill the gap, which selects the branches in inflateView.
	 */
	public enum FixedTempleteType implements LTAbsViewRendering.ITempleteType {

		TYPE_1("tile_8_1", 8, R.layout.type5_fixed_8_1, true),
		TYPE_2("tile_8_2", 8, R.layout.type5_fixed_8_2, true), 
		TYPE_3("tile_7_1", 7, R.layout.type5_fixed_7_1, true),
		TYPE_4("tile_3_1", 3, R.layout.type5_fixed_3_1, false),
		TYPE_5("tile_4_1", 4, R.layout.type5_fixed_4_1, false),
		TYPE_6("tile_4_2", 4, R.layout.type5_fixed_4_2, false);

		private String mType;
		private int mMinContentsCount;
		private int mLayoutResourceId;
		private boolean mFillGap = true;

		private FixedTempleteType(String type, int minContentCount,
				int resourceId, boolean fillGap) {
			mType = type;
			mMinContentsCount = minContentCount;
			mLayoutResourceId = resourceId;
			mFillGap = fillGap;
		}

		public String getTempleteType() {
			return mType;
		}

		@Override
		public int getMinContentsCount() {
			return mMinContentsCount;
		}

		@Override
		public int getLayoutResourceId() {
			return mLayoutResourceId;
		}

		public boolean getFillGap() {
			return mFillGap;
		}

	}

	public interface FixedViewCallBack {

		public void onClickView(View v, int position);
	}

	/**
	 * in the case of using xml as layout
	 */
	public LTFixedViewRenderingImpl(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Filled here so that both constructors have the slot ids before setChannelInfo reads
		// them.
		mImagesIds = new int[] { R.id.img_channelthumb1, R.id.img_channelthumb2,
				R.id.img_channelthumb3, R.id.img_channelthumb4,
				R.id.img_channelthumb5, R.id.img_channelthumb6,
				R.id.img_channelthumb7, R.id.img_channelthumb8 };
	}

	/**
	 * in the case of creating object in the application
	 */
	public LTFixedViewRenderingImpl(Context context, int parentMesuredWidth,
			int parentMesuredHeight,
			LTChannelInfoManagerOfPager.LTChannelInfoHolder channelHolder,
			FixedViewCallBack callBack, boolean onBorder) {
		// Chains through the XML constructor only to set mImagesIds; mContext, mCallBack and
		// mInflater are set after it because that constructor leaves them unset.
		this(context, (AttributeSet) null);

		setScreen(parentMesuredWidth, parentMesuredHeight);

		mContext = context;
		mCallBack = callBack;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// setScreen runs first so that the two-element result can size mRoot.
		int calcArea[] = getBaseRateWithIOS(); // width, height

		// final all child is linear layout..
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				calcArea[0], calcArea[1]);

		mRoot = new LinearLayout(context);
		mRoot.setLayoutParams(lp);

		// Must run before inflateView, which reads getOnBorder for its margin, background and
		// image border choices.
		setOnBorder(onBorder);
		setGravity(Gravity.CENTER);
		inflateView(channelHolder);
	}

	private void inflateView(
			LTChannelInfoManagerOfPager.LTChannelInfoHolder channelHolder) {

		FixedTempleteType type = getAvailableType(channelHolder
				.getFixedLayoutResourceId());

		// Inflates straight into mRoot, so v is mRoot and the lookups below search the inflated
		// template.
		View v = mInflater.inflate(type.getLayoutResourceId(), mRoot);

		ViewGroup vg = (ViewGroup) v.findViewById(R.id.layout_root);
		if (vg != null) {

			// With border_size at 10 pixels, a margin of 15 becomes 5 and a margin of 6 stays 6,
			// because only margins at least border_size wide are reduced.
			if (type.getFillGap() && getOnBorder()) { // if the type is fill
														// gap! need to change
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vg
						.getLayoutParams();

				int leftMargin = param.leftMargin;
				int topMargin = param.topMargin;
				int rightMargin = param.rightMargin;
				int bottomMargin = param.bottomMargin;

				int border_size = Util.dipToPixel(mContext, 10.0f);

				leftMargin = leftMargin >= border_size ? leftMargin
						- border_size : leftMargin;
				topMargin = topMargin >= border_size ? topMargin - border_size
						: topMargin;
				rightMargin = rightMargin >= border_size ? rightMargin
						- border_size : rightMargin;
				bottomMargin = bottomMargin >= border_size ? bottomMargin
						- border_size : bottomMargin;

				// The margins are written back onto the existing LayoutParams object of the
				// template root.
				param.leftMargin = leftMargin;
				param.rightMargin = rightMargin;
				param.topMargin = topMargin;
				param.bottomMargin = bottomMargin;

				vg.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_box_5));
			}

			// Without fill gap and without border, the frame is removed and replaced by 1dp
			// padding; the other two flag combinations leave the frame as inflated.
			if (!type.getFillGap() && !getOnBorder()) {
				vg.setBackgroundDrawable(null);
				int pax = Util.dipToPixel(mContext, 1.0f);
				vg.setPadding(pax, pax, pax, pax);

				// hide all line views
				for (int i = 1;; i++) {

					String viewId = "border_line_" + (i);

					int id = getResources().getIdentifier(viewId, "id",
							mContext.getPackageName());
					View lv = vg.findViewById(id);
					if (lv != null) {
						lv.setVisibility(View.INVISIBLE);
					}

					if (lv == null) {
						break;
					}
				}
			}

		}

		addView(mRoot);

		// Runs after addView, so the image views already sit in the hierarchy when showBorder
		// reads their LinearLayout params.
		setChannelInfo(v, type, channelHolder.getChannelList());

	}

	@Override
	protected View inflateViewFromLayout(
			LTChannelInfoManagerOfPager.LTChannelInfoHolder channelHolder) {
		// NOT_USE_METHOD
		return null;
	}

	@Override
	public void onInit() { // RESERVED METHOD
		throw new UnsupportedOperationException(
				"Can't inflate view from XML");
	}

	/**
	 * get the templeteType matching the given type name
	 */
	public final FixedTempleteType getAvailableType(String templeteType) {

		FixedTempleteType ret_templete_type = null;

		FixedTempleteType[] types = FixedTempleteType.values();

		for (FixedTempleteType type : types) { // find the fixed templetetype of
												// string
			if (templeteType.equals(type.getTempleteType())) {
				ret_templete_type = type;
				break;
			}
		}

		return ret_templete_type;
	}

	private void setChannelInfo(View root, FixedTempleteType type,
			List<LTChannelInfo> infoList) {

		// A null or empty list leaves every slot unbound.
		if (infoList != null && !infoList.isEmpty()) {

			int infoCount = infoList.size();
			int typeCount = type.getMinContentsCount();

			// Binds min(slot count, list size) slots: TYPE_4 with five channels fills three slots,
			// and TYPE_1 with two channels fills two, leaving six untouched.
			for (int i = 0; i < typeCount; i++) {

				if (infoCount > i) {

					int view_id = mImagesIds[i];

					LTImageViewImpl imageView = (LTImageViewImpl) root
							.findViewById(view_id);

					LTChannelInfo chInfo = infoList.get(i);
					// The index is stored on the channel itself, because the click listener gets
					// the position back from the tag, not from i.
					chInfo.setPosition(i);

					if (imageView != null && chInfo != null) {

						imageView.showBorder(getOnBorder());
						imageView.setImageResource(chInfo.getThumbNail());
						// LTImageViewImpl redirects the tag to its thumbnail, and its getTag reads
						// it back from there in the listener below.
						imageView.setTag(chInfo);

						// The live indicator is shown only for the live_video and live_audio
						// channel types.
						if (chInfo.getChannelType() != null
								&& (chInfo.getChannelType()
										.equals("live_video") || chInfo
										.getChannelType().equals("live_audio"))) {
							imageView.setLiveChannel(chInfo.getLiveOn());
						}

						if (mCallBack != null) {
							imageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (v.getTag() != null) {
												LTChannelInfo info = (LTChannelInfo) v
														.getTag();
												mCallBack.onClickView(v,
														info.getPosition());
											}
										}
									});
						}
					}

				}
			}

		}

	}

}
