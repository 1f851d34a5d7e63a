package com.welvivan.lib.templete.view.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The library's horizontal pager: support-v4 r7's ViewPager under the library's name.
 * It hands itself to LTPagerAdapter as the container, populates once it is attached and measured,
 * and recreates every page on notifyDataSetChanged() when the adapter answers POSITION_NONE.
 * LTViewPager.OnPageChangeListener is the inherited ViewPager.OnPageChangeListener.
 */
public class LTViewPager extends ViewPager {

	/**
	 * Constructors only pass through, and all behaviour is ViewPager's.
	 */
	public LTViewPager(Context context) {
		super(context);
	}

	public LTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
