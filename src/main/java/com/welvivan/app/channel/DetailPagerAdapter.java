/*
 * Spreads a grid of channel items across FragmentPager pages. setUpLayout works out how many icon
 * cells fit in the grid area and reports the per-page total to the callback. The caller then
 * passes the page count to initialize; until then getCount is 0 and getItem returns null. Each
 * fragment reads the shared list, the icon size and the padding through its listener, forwards
 * clicks to the callback, and takes its page position and grid shape from its arguments.
 */
package com.welvivan.app.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.welvivan.app.Util;
import com.welvivan.app.fragment.FragmentPager;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<JSONObject> mListItems;
    private Context mContext;
    private PagerCallBack mPagerCallBack;

    private int mPageCount;
    private int mRowCount;
    private int mColumnCount;

    private int defaultIconSize;
    private int defaultPadding;

    public DetailPagerAdapter(FragmentManager fm, Context context, ArrayList<JSONObject> list, PagerCallBack pagerCallBack) {
        super(fm);
        mContext = context;
        mListItems = list;
        mPagerCallBack = pagerCallBack;
        // -1 marks "not initialized" and keeps the pager empty.
        mPageCount = -1;

        defaultIconSize = Util.dip2px(mContext, 85);
        defaultPadding = Util.dip2px(mContext, 5);
    }

    public void setUpLayout(int gridViewWidth, int gridViewHeight) {
        // A cell is the icon plus padding on both sides, and integer division drops partial cells.
        // For example, with an icon of 85px and padding of 5px, a 400px width gives 400/95 = 4 and
        // a 300px height gives 3, so 12 is reported per page.
        mRowCount = gridViewWidth / (defaultIconSize + (defaultPadding * 2));
        mColumnCount = gridViewHeight / (defaultIconSize + (defaultPadding * 2));

        mPagerCallBack.initPagePerCount(mRowCount * mColumnCount);
    }

    public void initialize(int size) {
        mPageCount = size;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // no pages before initialize() was called
        if(mPageCount != -1) {
            fragment = new FragmentPager();
            ((FragmentPager)fragment).setListener(new FragmentPager.PagerListener() {

                @Override
                public ArrayList<JSONObject> getData() {
                    // Every page gets the whole list; its position and grid counts in the
                    // arguments decide which slice it shows.
                    return mListItems;
                }

                @Override
                public int getThumbSize() {
                    return defaultIconSize;
                }

                @Override
                public int getThumbPadding() {
                    return defaultPadding;
                }

                @Override
                public void onClickView(View v, int index) {
                    mPagerCallBack.onClickView(v, index);
                }
            });

            Bundle args = new Bundle();
            args.putInt("PAGE_POSITION", position);
            args.putInt("ROW_COUNT", mRowCount);
            args.putInt("COLUMN_COUNT", mColumnCount);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // getCount must be 0 here because getItem would return null before initialize.
        return (mPageCount == -1) ? 0 : mPageCount;
    }

    public interface PagerCallBack {
        public void initPagePerCount(int totalCount);
        public void onClickView(View v, int index);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // the old fragments.
        return POSITION_NONE;
    }
}
