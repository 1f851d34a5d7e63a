/*
 * Renders one page card of the B family. It shows a single channel with name, owner and
 * description (b_b1), three channels with names and descriptions (b_b2, b_b3), or three thumbnails
 * only (b_b4, b_b5). Built with a holder, it sizes itself to templete_b_height, inflates the
 * holder's layout and fills the slots from the holder's list. Inflated from XML, onInit picks a
 * random type that fits the items left in the LTChannelInfoManagerOfPager singleton and takes
 * items from it between begin and end. Taps on filled slots reach the callback through the
 * inherited onClick.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter;

import java.util.Iterator;

public class LTBRandomViewImpl extends LTAbsRandomView {


    /**
     * Each count must equal the number of slots setChannelInfo fills for that layout: 1 for b_b1
     * and 3 for the rest. getAvailableType only picks a type whose count does not exceed the
     * manager's remaining items.
     */
    public enum BTempleteType implements ISubTempleteType {
        TYPE_B1(1, R.layout.b_b1), TYPE_B2(3, R.layout.b_b2), TYPE_B3(3, R.layout.b_b3), TYPE_B4(3, R.layout.b_b4), TYPE_B5(3, R.layout.b_b5);

        private int mCount;
        private int mLayoutResourceId;
        BTempleteType(int count, int layoutResourceId){
            this.mCount = count;
            this.mLayoutResourceId = layoutResourceId;
        }

        @Override
        public int getContentsCount(){ return mCount;}

        @Override
        public int getLayoutResourceId() {
            return mLayoutResourceId;
        }
    }


    /**
     * in case of use with a prepared holder
     */
    public LTBRandomViewImpl(Context context, LTChannelInfoManagerOfPager.LTChannelInfoHolder holder, LTRandomPagerAdapter.RandomViewCallBack callBack) {
        // A card built in code never gets onFinishInflate, so this constructor renders from the
        // holder instead of going through onInit.
        super(context, null, callBack);
        int height = (int)getResources().getDimension(R.dimen.templete_b_height);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);


        // This must be set before setChannelInfo(true), which iterates the holder's channel list.
        mHolder = holder;

        mInflatedView = inflateViewFromLayout(holder);
        setChannelInfo(true);

    }

    /**
     * in case of use calling with xml
     */
    public LTBRandomViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs, null);
    }


    /**
     * in case of use for making layout
     */
    private View inflateViewFromLayout(LTChannelInfoManagerOfPager.LTChannelInfoHolder holder) {

        // The holder decides the layout, and inflateView also records its id for the branches in
        // setChannelInfo.
        View view = inflateView(holder.getLayoutResourceId());

        return view;
    }

    @Override
    public void onInit() {
        // This is null when fewer items remain than any type needs; with 1 or 2 left, only TYPE_B1
        // qualifies.
        ISubTempleteType subTemplete = getAvailableType();

        mInflatedView = inflateView(subTemplete.getLayoutResourceId());
        setChannelInfo(false);
    }


    @Override
    public void setChannelInfo(boolean isRendering) {

        LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();
        Iterator<LTChannelInfo> lst = null;
        // Items come from the holder's iterator when rendering and from the singleton otherwise.
        // The singleton's begin must come before getChannelItem and is closed by end at the
        // bottom.
        if(!isRendering){
            managerOfPager.begin();
        } else {
            lst = mHolder.getChannelList().iterator();
        }

        if (getLayoutResourceId() == R.layout.b_b1 ) {

            LinearLayout layoutItem1 = (LinearLayout)mInflatedView.findViewById(R.id.layoutItem1);

            LTImageViewImpl itemThumb = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb);
            TextView txtModifiedName1 = (TextView) mInflatedView.findViewById(R.id.txt_channelname);
            TextView txtModifiedName2 = (TextView) mInflatedView.findViewById(R.id.txt_channelowner);
            TextView txtModifiedName3 = (TextView) mInflatedView.findViewById(R.id.txt_channeldesc);
            LTChannelInfo item1 = null;
            if(isRendering){
                // Iterator.next throws NoSuchElementException if the holder has fewer items than
                // this layout has slots.
                item1 =  lst.next();
            } else {
                item1 = managerOfPager.getChannelItem();
            }
            // The row container carries the channel as its tag, so a tap anywhere in the row
            // reaches onClick with it.
            layoutItem1.setTag(item1);
            setThumbnailData(item1, itemThumb, txtModifiedName1, txtModifiedName2, txtModifiedName3);
            layoutItem1.setOnClickListener(this);
            itemThumb.setOnClickListener(this);

        }

        // Slots are filled in order: item1 goes to the first container with img_channelthumb and
        // the unsuffixed name and description, item2 to the ...1 views, and item3 to the ...2
        // views. Owner is passed as null, so it is not shown.
        if (getLayoutResourceId() == R.layout.b_b2 || getLayoutResourceId() == R.layout.b_b3) {
            LinearLayout layoutItem1 = (LinearLayout)mInflatedView.findViewById(R.id.layoutItem1);
            LinearLayout layoutItem2 = (LinearLayout)mInflatedView.findViewById(R.id.layoutItem2);
            LinearLayout layoutItem3 = (LinearLayout)mInflatedView.findViewById(R.id.layoutItem3);

            LTImageViewImpl itemThumb1 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb);
            LTImageViewImpl itemThumb2 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb1);
            LTImageViewImpl itemThumb3 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb2);
            TextView txtModifiedName1 = (TextView) mInflatedView.findViewById(R.id.txt_channelname);
            TextView txtModifiedName2 = (TextView) mInflatedView.findViewById(R.id.txt_channelname1);
            TextView txtModifiedName3 = (TextView) mInflatedView.findViewById(R.id.txt_channelname2);

            TextView txtModifiedName4 = (TextView) mInflatedView.findViewById(R.id.txt_channeldesc);
            TextView txtModifiedName5 = (TextView) mInflatedView.findViewById(R.id.txt_channeldesc1);
            TextView txtModifiedName6 = (TextView) mInflatedView.findViewById(R.id.txt_channeldesc2);
            LTChannelInfo item1 = null;
            if(isRendering){
                item1 =  lst.next();
            } else {
                item1 = managerOfPager.getChannelItem();
            }
            layoutItem1.setTag(item1);
            setThumbnailData(item1, itemThumb1, txtModifiedName1, null, txtModifiedName4);
            LTChannelInfo item2 = null;
            if(isRendering){
                item2 =  lst.next();
            } else {
                item2 = managerOfPager.getChannelItem();
            }
            layoutItem2.setTag(item2);
            setThumbnailData(item2, itemThumb2, txtModifiedName2, null, txtModifiedName5);
            LTChannelInfo item3 = null;
            if(isRendering){
                item3 =  lst.next();
            } else {
                item3 = managerOfPager.getChannelItem();
            }
            layoutItem3.setTag(item3);
            setThumbnailData(item3, itemThumb3, txtModifiedName3, null, txtModifiedName6);

            // Listeners are attached even when an item is null; onClick then finds a null tag and
            // does nothing.
            layoutItem1.setOnClickListener(this);
            layoutItem2.setOnClickListener(this);
            layoutItem3.setOnClickListener(this);
            itemThumb1.setOnClickListener(this);
            itemThumb2.setOnClickListener(this);
            itemThumb3.setOnClickListener(this);

        }

        // Thumbnail-only layouts pass no text views, so setThumbnailData sets only the image, tag,
        // title and live state.
        if (getLayoutResourceId() == R.layout.b_b4 || getLayoutResourceId() == R.layout.b_b5) {
            LTImageViewImpl itemThumb1 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb);
            LTImageViewImpl itemThumb2 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb1);
            LTImageViewImpl itemThumb3 = (LTImageViewImpl) mInflatedView.findViewById(R.id.img_channelthumb2);

            LTChannelInfo item1 = null;
            if(isRendering){
                item1 =  lst.next();
            } else {
                item1 = managerOfPager.getChannelItem();
            }
            // The tag is set here as well as inside setThumbnailData, because setThumbnailData
            // returns early without tagging when the item is null.
            itemThumb1.setTag(item1);
            setThumbnailData(item1, itemThumb1, null, null, null);
            LTChannelInfo item2 = null;
            if(isRendering){
                item2 =  lst.next();
            } else {
                item2 = managerOfPager.getChannelItem();
            }

            itemThumb2.setTag(item2);
            setThumbnailData(item2, itemThumb2, null, null, null);
            LTChannelInfo item3 = null;
            if(isRendering){
                item3 =  lst.next();
            } else {
                item3 = managerOfPager.getChannelItem();
            }

            itemThumb3.setTag(item3);
            setThumbnailData(item3, itemThumb3, null, null, null);
            itemThumb1.setOnClickListener(this);
            itemThumb2.setOnClickListener(this);
            itemThumb3.setOnClickListener(this);


        }
        // Only the singleton path records what it consumed; the ItemInfo returned by end becomes
        // the result of getChannelInfoOfView.
        if(!isRendering){
            setChannelInfoOfView(managerOfPager.end());
        }
    }

    /**
     * All five B types are offered to getAvailableType, which draws only among those that fit.
     */
    @Override
    public ISubTempleteType[] getSubTempleteTypes() {
        return BTempleteType.values();
    }


}
