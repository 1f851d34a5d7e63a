/*
 * Composite image widget that inflates a layout into itself, reads styled attributes into flags,
 * and hands thumbnail loading to an HttpImageDownloadTask, together with an optional progress bar
 * and a default bitmap. The attribute constructor only stores flags. The child views and the task
 * exist only after inflatedView runs, either from the one-argument constructor or from onInit.
 * Setters that touch the title, thumbnail or task depend on that call having happened. Tag calls
 * are redirected to the thumbnail, and onDestroy clears the task cache when the clear-cache
 * attribute is set.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.http.HttpImageDownloadTask;

public class LTImageViewImpl extends LTAbsView {

	private final static String TAG = LTImageViewImpl.class.getSimpleName();

	private RelativeLayout mRelativeLayout;
	private RelativeLayout mSelectorLayout; // for the selector_effect
	private TextView mTitle;
	private ProgressBar    mProgress;
	private ImageView mLiveOnOff;
	private ImageView mThumbnail;
	private HttpImageDownloadTask mTask;

	private LayoutInflater mInflater;
	private View inflatedView;
	private Context mContext;

	private int mBorder;

	// attrs
	private final int LEFT = 0;
	private final int CENTER = 1;
	private final int RIGHT = 2;
	private int mAlign = LEFT;

	private boolean mTitleVisible = false;
	private boolean mProgressVisible = true;
	private boolean mDefaultDrawableVisible = false;
	private boolean mClearCache = true;
	private boolean mBorderBottom = true;
	private boolean mBorderFillTheGap = true;
	private Drawable mDefaultDrawable;

	/**
	 * Clicks on the selector overlay are forwarded to this view's own performClick, so listeners
	 * set on the widget itself fire.
	 */
	private OnClickListener mSelectEffectTouch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			performClick();
		}

	};

	public LTImageViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		if (attrs != null) {

			TypedArray a = mContext.obtainStyledAttributes(attrs,
					R.styleable.ImageView);

			// Attributes are read by raw index into R.styleable.ImageView, so these indices must
			// match the attribute order in that styleable declaration.
			mClearCache = a.getBoolean(1, true);
			mTitleVisible = a.getBoolean(2, false);
			mProgressVisible = a.getBoolean(0, true);
			mDefaultDrawableVisible = a.getBoolean(4, false);
			mBorderBottom = a.getBoolean(11, true);
			mBorderFillTheGap = a.getBoolean(7, true);
			mDefaultDrawable = a.getDrawable(3);
			// Values 0, 1 and 2 map to LEFT, CENTER and RIGHT in setTitleLayoutAlign; any other
			// value takes the default branch.
			mAlign = a.getInteger(5, 0);
			mBorder = a.getInt(6, 0);

			a.recycle();
		}
	}

	public LTImageViewImpl(Context ctx) {
		this(ctx, null);

		// The two-argument constructor never inflates, so this path must call inflatedView itself;
		// the XML path relies on onInit instead.
		inflatedView(); // FORCE!
	}

	@Override
	public void onInit() {// RESERVED METHOD
		inflatedView();
	}

	public void inflatedView() {

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true the layout is added to this view, so each call adds another copy
		// of the layout.
		inflatedView = mInflater.inflate(
				R.layout.loading_imageview, this, true);

		mTask = new HttpImageDownloadTask(mContext);

		mRelativeLayout = (RelativeLayout) inflatedView
				.findViewById(R.id.title_layout);

		mSelectorLayout = (RelativeLayout) inflatedView
				.findViewById(R.id.selector2_layout);
		mSelectorLayout.setOnClickListener(mSelectEffectTouch);

		mTitle = (TextView) inflatedView.findViewById(R.id.txt_title);
		setTitleVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
		setTitleLayoutAlign(mAlign);

		mLiveOnOff = (ImageView) inflatedView.findViewById(R.id.img_live);
		mThumbnail = (ImageView) inflatedView.findViewById(R.id.img_thumbnail);

		mProgress = (ProgressBar) inflatedView
				.findViewById(R.id.img_progress);
		// When progress is disabled, the bar is hidden and the field is nulled, so the download
		// task is later given null for its progress view.
		if (mProgressVisible == false) {
			mProgress.setVisibility(View.GONE);
			mProgress = null;
		}

		if (mDefaultDrawable != null) {
			setDefaultDrawable(mDefaultDrawable);
		} else {
			setDefaultDrawable(R.drawable.noimage);
		}

		// The default-drawable-visible attribute becomes the task's clear-loaded-bitmap flag.
		mTask.setClearLoadedBitmap(mDefaultDrawableVisible);
	}

	public void setDefaultDrawable(int resourceId) {
		// The cast requires a bitmap resource; any other drawable type throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) mContext.getResources()
				.getDrawable(resourceId);
		mTask.setDefaultBitmapDrawable(bd);
	}

	public void setDefaultDrawable(Drawable d) {
		BitmapDrawable bd = (BitmapDrawable) d;
		mTask.setDefaultBitmapDrawable(bd);
	}

	public void setLiveChannel(boolean chOnOff) {
		mLiveOnOff.setImageResource((chOnOff) ? R.drawable.icon_live
				: R.drawable.icon_live_off);
		mLiveOnOff.setAlpha(160);
		mLiveOnOff.setVisibility(View.VISIBLE);
	}

	public void setTitleLayoutAlign(int align) {

		// LEFT shares the default branch and sets nothing, so a gravity set by an earlier CENTER
		// or RIGHT call stays in place.
		switch (align) {
		case LEFT:
		default:
			// do nothing
			break;
		case CENTER:
			mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		case RIGHT:
			mTitle.setGravity(Gravity.RIGHT);
			break;
		}

	}

	@Override
	public void onDestroy() {
		// The clear-cache attribute defaults to true, so the cache is cleared unless the layout
		// turns it off.
		if (mClearCache) {
			mTask.clearCache();
		}
	}

	public void setImageResource(String link) {
		// A null or empty link is ignored, leaving the current thumbnail and its visibility
		// untouched.
		if (!TextUtils.isEmpty(link)) {
			mThumbnail.setVisibility(ImageView.INVISIBLE);
			mTask.download(link, mThumbnail, mProgress);
		}
	}

	public void setTitle(String title, String font) {
		mTitle.setText(title);
		try {

			// font is a color string for Color.parseColor, for example "#FF0000"; an unparsable
			// string throws, the exception is swallowed, and the text keeps its previous color.
			if (TextUtils.isEmpty(font)) {
				font = "";
			}

			if (!font.equals("")) {
				mTitle.setTextColor(Color.parseColor(font));
			}
		} catch (Exception e) {
		}
	}

	public void setTitleVisibility(int visible) {
		mRelativeLayout.setVisibility(visible);
	}

	@Override
	public void setTag(Object tag) {
		mThumbnail.setTag(tag);
	}

	@Override
	public Object getTag() {
		return mThumbnail.getTag();
	}

	public void showBorder(boolean onOff) {
		// Passing false does nothing, so it never removes a border that was already drawn.
		if (onOff == true && mBorderFillTheGap) {
			drawBorder();
		}
	}

	private void drawBorder() {

		// The cast requires the parent to supply LinearLayout params; all four margins are zeroed
		// before the border background is applied.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();

		param.leftMargin = 0;
		param.rightMargin = 0;
		param.topMargin = 0;
		param.bottomMargin = 0;

		setLayoutParams(param);
		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border_box_5_1));
	}

}
