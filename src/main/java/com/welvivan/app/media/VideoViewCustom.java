/*
 * A VideoView that, once setDimensions gets a positive width and height, measures to exactly that
 * size in pixels and ignores the parent's measure specs. With either value at zero or below, it
 * measures like a plain VideoView. Each setDimensions call requests a new layout.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size the players set (setDimensions) instead of the video's own size.
 */
public class VideoViewCustom extends VideoView {
	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public VideoViewCustom(Context context) {
		super(context);
	}

	public VideoViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDimensions(int w, int h) {
		mForceWidth = w;
		mForceHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mForceWidth > 0 && mForceHeight > 0) {
			setMeasuredDimension(mForceWidth, mForceHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
