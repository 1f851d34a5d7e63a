package com.welvivan.lib.templete.view.fragment;

import android.support.v4.view.PagerAdapter;

/**
 * The adapter of LTViewPager: support-v4 r7's PagerAdapter under the library's name
 * (the View-based startUpdate/instantiateItem/destroyItem/finishUpdate, getItemPosition
 * with POSITION_NONE = -2, and notifyDataSetChanged()).
 */
public abstract class LTPagerAdapter extends PagerAdapter {
}
