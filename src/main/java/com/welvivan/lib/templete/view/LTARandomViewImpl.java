/*
 * Renders one page card of the A family, showing one channel (layouts a_a1 and a_a2) or two
 * (a_a3). Built with a holder, it sizes itself to the templete_a_height dimension, inflates the
 * holder's layout and fills the slots from the holder's channel list. Inflated from XML, onInit
 * instead picks a random type that fits the items left in the LTChannelInfoManagerOfPager
 * singleton and fills the slots from it between begin and end. Taps on filled views go to the
 * inherited onClick, which reports the channel's position to the callback.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter;

import java.util.Iterator;

public class LTARandomViewImpl extends LTAbsRandomView {

    /**
     * Each constant pairs the number of channels its layout shows with that layout.
     * getAvailableType compares this count with the manager's remaining count, so it must equal
     * the number of slots setChannelInfo fills for that layout.
     */
    public enum ATempleteType implements ISubTempleteType {
        TYPE_A1(1, R.layout.a_a1), TYPE_A2(1, R.layout.a_a2), TYPE_A3(2, R.layout.a_a3);

        private int mCount;
        private int mLayoutResourceId;

        ATempleteType(int count, int layoutResourceId) {
            this.mCount = count;
            this.mLayoutResourceId = layoutResourceId;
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


    /**
     * in case of use with a prepared holder
     */
    public LTARandomViewImpl(Context context, LTChannelInfoManagerOfPager.LTChannelInfoHolder holder, LTRandomPagerAdapter.RandomViewCallBack callBack) {
        // Creating the view in code does not trigger onFinishInflate, so this constructor renders
        // the holder's items itself instead of relying on onInit.
        super(context, null, callBack);
        int height = (int) getResources().getDimension(R.dimen.templete_a_height);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);

        // This must be set before setChannelInfo(true), which iterates the holder's channel list.
        this.mHolder = holder;

        // inflateView records the layout id, and setChannelInfo compares that id to choose which
        // slots to fill.
        mInflatedView = inflateView(holder.getLayoutResourceId());
        setChannelInfo(true);
    }

    /**
     * in case of use calling with xml
     */
    public LTARandomViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs, null);
    }

    /**
     * in case of use for making layout
     */
    @Override
    public void onInit() {
        // getAvailableType returns null when fewer items remain than every type needs (for example
        // 0 left), so this path needs at least one remaining item.
        ISubTempleteType subTemplete = getAvailableType();

        mInflatedView = inflateView(subTemplete.getLayoutResourceId());
        setChannelInfo(false);
    }

    @Override
    public void setChannelInfo(boolean isRendering) {

        LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();
        Iterator<LTChannelInfo> lst = null;
        // isRendering true reads items from the holder. False pulls them from the singleton, where
        // begin must come before the getChannelItem calls and is closed by end at the bottom.
        if (!isRendering) {
            managerOfPager.begin();
        } else {
            lst = mHolder.getChannelList().iterator();
        }

        if (getLayoutResourceId() == R.layout.a_a1 || getLayoutResourceId() == R.layout.a_a2) {

            LinearLayout layoutItem1 = (LinearLayout) mInflatedView.findViewById(R.id.layoutItem1);

            LTImageViewImpl itemThumb = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb);
            TextView txtModifiedName1 = (TextView) mInflatedView.findViewById(R.id.txt_channelname);
            TextView txtModifiedName2 = (TextView) mInflatedView.findViewById(R.id.txt_channelowner);
            TextView txtModifiedName3 = (TextView) mInflatedView.findViewById(R.id.txt_channeldesc);
            LTChannelInfo item1 = null;
            if (isRendering) {
                // The holder's list needs at least as many items as the layout has slots, because
                // Iterator.next throws NoSuchElementException otherwise.
                item1 = lst.next();
            } else {
                item1 = managerOfPager.getChannelItem();
            }
            // onClick reads the container's tag, so a tap anywhere in the row reports this
            // channel; a null item leaves a null tag and the tap is ignored.
            layoutItem1.setTag(item1);
            setThumbnailData(item1, itemThumb, txtModifiedName1, txtModifiedName2, txtModifiedName3);
            layoutItem1.setOnClickListener(this);
            itemThumb.setOnClickListener(this);

        }

        // a_a3 takes two items in order, the first for img_channelthumb1 and txt_channelname1 and
        // the second for the ...2 views; only names are shown, with no owner or description.
        if (getLayoutResourceId() == R.layout.a_a3) {

            LTImageViewImpl itemThumb1 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb1);
            LTImageViewImpl itemThumb2 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb2);
            TextView txtModifiedName1 = (TextView) mInflatedView.findViewById(R.id.txt_channelname1);
            TextView txtModifiedName2 = (TextView) mInflatedView.findViewById(R.id.txt_channelname2);
            LTChannelInfo item1 = null;
            if (isRendering) {
                item1 = lst.next();
            } else {
                item1 = managerOfPager.getChannelItem();
            }

            itemThumb1.setTag(item1);
            setThumbnailData(item1, itemThumb1, txtModifiedName1, null, null);
            LTChannelInfo item2 = null;
            if (isRendering) {
                item2 = lst.next();
            } else {
                item2 = managerOfPager.getChannelItem();
            }

            itemThumb2.setTag(item2);
            setThumbnailData(item2, itemThumb2, txtModifiedName2, null, null);

            itemThumb1.setOnClickListener(this);
            itemThumb2.setOnClickListener(this);

        }
        // Only the singleton path records what it consumed. end closes the begin above, and its
        // ItemInfo becomes the result of getChannelInfoOfView.
        if (!isRendering) {
            setChannelInfoOfView(managerOfPager.end());
        }

    }

    @Override
    public ISubTempleteType[] getSubTempleteTypes() {
        return ATempleteType.values();
    }

}
