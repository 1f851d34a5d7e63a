/*
 * Builds the pages of a ViewPager from a list of JSON channel items, laying each page out as a
 * grid of tappable tiles. Each tile shows a placeholder that is replaced by the item's thumbnail,
 * the item's name in its design colour, and a live badge for live channel types. Initialize must
 * run before the pager asks for pages, because it sets the page count and the number of items per
 * page. Page position times items per page gives the first list index on a page. A grid of up to 4
 * by 4 is used when no specific type was given; otherwise a 3 by 2 grid is used. Taps go to the
 * registered MatrixViewDelegate as the tile's slot number within its page.
 */
package com.welvivan.app.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActMatrixNavigation;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the click listener for every tile; tiles are told apart only by the
 * Integer tag set on each one.
 */
public class MatrixPagerAdapter extends PagerAdapter implements
		View.OnClickListener {

	/**
	 * Items per page. It sets the stride between pages and which trailing rows are hidden: 3 for
	 * the specific layout, and 8 or 12 for the grid. Any other value fills every row.
	 */
	private int PAGE_PER_ICON_COUNT = 0;
	/**
	 * Shared by every page; a tile whose index is at or past size() is made invisible rather than
	 * removed.
	 */
	private ArrayList<JSONObject> listItems;
	/**
	 * Stays 0 until Initialize runs, so the pager shows no pages before that.
	 */
	private int TotalPage;
	private Context context;
	/**
	 * Null selects the 4-column grid in initPageView; any non-null value selects the 3-column
	 * layout.
	 */
	private ActMatrixNavigation.SPECIFIC_TYPE specificType;
	/**
	 * Not null-checked in onClick, so a delegate must be added before any tile can be tapped.
	 */
	private MatrixViewDelegate matrixViewDelegate = null;

	/**
	 * Leaves specificType null, so every page uses the 4-column grid.
	 */
	public MatrixPagerAdapter(Context context, ArrayList<JSONObject> itemsList) {
		listItems = itemsList;
		this.context = context;
	}

	/**
	 * Any non-null type switches every page to the 3-column layout with larger icons.
	 */
	public MatrixPagerAdapter(Context context, ArrayList<JSONObject> itemsList,
			ActMatrixNavigation.SPECIFIC_TYPE type) {
		listItems = itemsList;
		this.context = context;
		specificType = type;
	}

	/**
	 * Replaces any earlier delegate; only one receives clicks.
	 */
	public void addPageSlideViewDelegate(MatrixViewDelegate delegate) {
		// 配列にタイルをClickしたListenerのセット
		matrixViewDelegate = delegate;
	}

	/**
	 * listInfo must hold at least two entries: index 0 is the page count and index 1 is the items
	 * per page. A shorter list throws IndexOutOfBoundsException.
	 */
	public void Initialize(List<Integer> listInfo) {

		TotalPage = listInfo.get(0);
		PAGE_PER_ICON_COUNT = listInfo.get(1);
	}

	@Override
	public int getCount() {

		// Taken as given from Initialize; it is not checked against listItems.size(), and surplus
		// slots are hidden when drawn.
		return TotalPage;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		// A new page view is built each time; nothing is cached between calls.
		LinearLayout layout = initPageView(position);
		((ViewPager) container).addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((android.support.v4.view.ViewPager) container)
				.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public Parcelable saveState() {
		// No page state is kept, so restoreState has nothing to read back.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the ViewPager drop and rebuild every page on notifyDataSetChanged, so changes to
		// listItems or the grid size appear.
		return POSITION_NONE;
	}

	private LinearLayout initPageView(int position) {

		// First list index on this page. For example, with 12 per page, position 2 gives 24, and
		// the tiles show items 24 to 35.
		int indexItem = PAGE_PER_ICON_COUNT * position;
		return specificType == null ? makeMatrixLayout(indexItem)
				: makeSpecificLayout(indexItem);
	}

	private LinearLayout makeSpecificLayout(int indexItem) {

		LinearLayout container = new LinearLayout(this.context);

		// Set LinearLayout's Size
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		container.setOrientation(LinearLayout.VERTICAL);
		// Gravity.BOTTOM keeps the rows at the bottom of the page, which matters when the second
		// row is hidden.
		container.setGravity(Gravity.BOTTOM);

		// layout の設定
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to container, so findViewById on container reaches the
		// tiles.
		inflater.inflate(R.layout.channel_specific_matrixlayout, container,
				true);

		// 1行目 第1列
		LinearLayout layoutIcon1_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_1);
		// Tags 0 to 5 are slot numbers within the page, not list indices; onClick passes them to
		// the delegate unchanged.
		layoutIcon1_1.setTag(0);
		layoutIcon1_1.setOnClickListener(this);
		// 1行目 第2列
		LinearLayout layoutIcon1_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_2);
		layoutIcon1_2.setTag(1);
		layoutIcon1_2.setOnClickListener(this);
		// 1行目 第3列
		LinearLayout layoutIcon1_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_3);
		layoutIcon1_3.setTag(2);
		layoutIcon1_3.setOnClickListener(this);

		// 2行目 第1列
		LinearLayout layoutIcon2_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_1);
		layoutIcon2_1.setTag(3);
		layoutIcon2_1.setOnClickListener(this);
		// 2行目 第2列
		LinearLayout layoutIcon2_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_2);
		layoutIcon2_2.setTag(4);
		layoutIcon2_2.setOnClickListener(this);
		// 2行目 第3列
		LinearLayout layoutIcon2_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_3);
		layoutIcon2_3.setTag(5);
		layoutIcon2_3.setOnClickListener(this);

		{
			// 1行目 第1列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_1
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			// true selects the fixed icon size used by the specific layout; slot k of the page
			// always reads item indexItem + k.
			setImageIcon(imgIcon, indexItem, true);

			// 1行目 第1列 テキスト
			TextView txtName = (TextView) layoutIcon1_1
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem, true);

			// 1行目 第1列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_1
					.findViewById(R.id.imgLive);
			// Also hides the tile when the index is past the list or when the item has no ch_type.
			setImageLive(imgLive, indexItem);
		}
		{
			// 1行目 第2列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_2
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 1, true);

			// 1行目 第2列 テキスト
			TextView txtName = (TextView) layoutIcon1_2
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 1, true);

			// 1行目 第2列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_2
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 1);
		}
		{
			// 1行目 第3列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_3
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 2, true);

			// 1行目 第3列 テキスト
			TextView txtName = (TextView) layoutIcon1_3
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 2, true);

			// 1行目 第3列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_3
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 2);
		}

		// With 3 per page, only slots 0 to 2 are used. Hiding the row's parent with GONE frees its
		// space, unlike INVISIBLE on a single tile.
		if (PAGE_PER_ICON_COUNT == 3) { // 2行目を非表示にする
			// The tiles of the second row share this parent, so hiding it hides all three tiles.
			LinearLayout line = (LinearLayout) layoutIcon2_1.getParent(); // Viewを所有しているParent
			line.setVisibility(LinearLayout.GONE);
		} else {
			{
				// 2行目 第1列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon2_1
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 3, true);

				// 2行目 第1列 テキスト
				TextView txtName = (TextView) layoutIcon2_1
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 3, true);

				// 2行目 第1列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon2_1
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 3);
			}
			{
				// 2行目 第2列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon2_2
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 4, true);

				// 2行目 第2列 テキスト
				TextView txtName = (TextView) layoutIcon2_2
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 4, true);

				// 2行目 第2列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon2_2
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 4);
			}
			{
				// 2行目 第3列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon2_3
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 5, true);

				// 2行目 第3列 テキスト
				TextView txtName = (TextView) layoutIcon2_3
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 5, true);

				// 2行目 第3列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon2_3
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 5);
			}
		}
		return container;
	}

	private LinearLayout makeMatrixLayout(int indexItem) {

		LinearLayout container = new LinearLayout(this.context);

		// Set LinearLayout's Size
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		container.setOrientation(LinearLayout.VERTICAL);

		// 15 dp is converted to pixels so the inset looks the same on every screen density.
		int paddingSize = Util.dip2px(context, 15);
		// There is no bottom padding, so the last row can reach the bottom edge.
		container.setPadding(paddingSize, paddingSize, paddingSize, 0);

		// layout の設定
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// channel_iconlayout must contain all sixteen layoutIconR_C ids, or the casts and setTag
		// calls below fail with an exception.
		inflater.inflate(R.layout.channel_iconlayout, container, true);

		// 1行目 第1列
		LinearLayout layoutIcon1_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_1);
		// Tags run 0 to 15 in row-major order, matching the offsets indexItem + 0 through + 15
		// used below.
		layoutIcon1_1.setTag(0);
		layoutIcon1_1.setOnClickListener(this);
		// 1行目 第2列
		LinearLayout layoutIcon1_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_2);
		layoutIcon1_2.setTag(1);
		layoutIcon1_2.setOnClickListener(this);
		// 1行目 第3列
		LinearLayout layoutIcon1_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_3);
		layoutIcon1_3.setTag(2);
		layoutIcon1_3.setOnClickListener(this);
		// 1行目 第4列
		LinearLayout layoutIcon1_4 = (LinearLayout) container
				.findViewById(R.id.layoutIcon1_4);
		layoutIcon1_4.setTag(3);
		layoutIcon1_4.setOnClickListener(this);

		// 2行目 第1列
		LinearLayout layoutIcon2_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_1);
		layoutIcon2_1.setTag(4);
		layoutIcon2_1.setOnClickListener(this);
		// 2行目 第2列
		LinearLayout layoutIcon2_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_2);
		layoutIcon2_2.setTag(5);
		layoutIcon2_2.setOnClickListener(this);
		// 2行目 第3列
		LinearLayout layoutIcon2_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_3);
		layoutIcon2_3.setTag(6);
		layoutIcon2_3.setOnClickListener(this);
		// 2行目 第4列
		LinearLayout layoutIcon2_4 = (LinearLayout) container
				.findViewById(R.id.layoutIcon2_4);
		layoutIcon2_4.setTag(7);
		layoutIcon2_4.setOnClickListener(this);

		// 3行目 第1列
		LinearLayout layoutIcon3_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon3_1);
		layoutIcon3_1.setTag(8);
		layoutIcon3_1.setOnClickListener(this);
		// 3行目 第2列
		LinearLayout layoutIcon3_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon3_2);
		layoutIcon3_2.setTag(9);
		layoutIcon3_2.setOnClickListener(this);
		// 3行目 第3列
		LinearLayout layoutIcon3_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon3_3);
		layoutIcon3_3.setTag(10);
		layoutIcon3_3.setOnClickListener(this);
		// 3行目 第4列
		LinearLayout layoutIcon3_4 = (LinearLayout) container
				.findViewById(R.id.layoutIcon3_4);
		layoutIcon3_4.setTag(11);
		layoutIcon3_4.setOnClickListener(this);

		// 4行目 第1列
		LinearLayout layoutIcon4_1 = (LinearLayout) container
				.findViewById(R.id.layoutIcon4_1);
		layoutIcon4_1.setTag(12);
		layoutIcon4_1.setOnClickListener(this);
		// 4行目 第2列
		LinearLayout layoutIcon4_2 = (LinearLayout) container
				.findViewById(R.id.layoutIcon4_2);
		layoutIcon4_2.setTag(13);
		layoutIcon4_2.setOnClickListener(this);
		// 4行目 第3列
		LinearLayout layoutIcon4_3 = (LinearLayout) container
				.findViewById(R.id.layoutIcon4_3);
		layoutIcon4_3.setTag(14);
		layoutIcon4_3.setOnClickListener(this);
		// 4行目 第4列
		LinearLayout layoutIcon4_4 = (LinearLayout) container
				.findViewById(R.id.layoutIcon4_4);
		layoutIcon4_4.setTag(15);
		layoutIcon4_4.setOnClickListener(this);

		{
			// 1行目 第1列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_1
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			// false keeps the image size from the layout; the first two rows are always filled and
			// depend on the per-page count only for hiding.
			setImageIcon(imgIcon, indexItem, false);

			// 1行目 第1列 テキスト
			TextView txtName = (TextView) layoutIcon1_1
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem, false);

			// 1行目 第1列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_1
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem);
		}
		{
			// 1行目 第2列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_2
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 1, false);

			// 1行目 第2列 テキスト
			TextView txtName = (TextView) layoutIcon1_2
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 1, false);

			// 1行目 第2列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_2
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 1);
		}
		{
			// 1行目 第3列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_3
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 2, false);

			// 1行目 第3列 テキスト
			TextView txtName = (TextView) layoutIcon1_3
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 2, false);

			// 1行目 第3列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_3
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 2);
		}
		{
			// 1行目 第4列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon1_4
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 3, false);

			// 1行目 第4列 テキスト
			TextView txtName = (TextView) layoutIcon1_4
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 3, false);

			// 1行目 第4列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon1_4
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 3);
		}
		{
			// 2行目 第1列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon2_1
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 4, false);

			// 2行目 第1列 テキスト
			TextView txtName = (TextView) layoutIcon2_1
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 4, false);

			// 2行目 第1列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon2_1
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 4);
		}
		{
			// 2行目 第2列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon2_2
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 5, false);

			// 2行目 第2列 テキスト
			TextView txtName = (TextView) layoutIcon2_2
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 5, false);

			// 2行目 第2列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon2_2
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 5);
		}
		{
			// 2行目 第3列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon2_3
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 6, false);

			// 2行目 第3列 テキスト
			TextView txtName = (TextView) layoutIcon2_3
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 6, false);

			// 2行目 第3列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon2_3
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 6);
		}
		{
			// 2行目 第4列 アイコン
			WebImage imgIcon = (WebImage) layoutIcon2_4
					.findViewById(R.id.imgIcon);
			setImageIconScaleType(imgIcon);
			setImageIcon(imgIcon, indexItem + 7, false);

			// 2行目 第4列 テキスト
			TextView txtName = (TextView) layoutIcon2_4
					.findViewById(R.id.txtChannelName);
			setText(txtName, indexItem + 7, false);

			// 2行目 第4列 LIVE表示
			ImageView imgLive = (ImageView) layoutIcon2_4
					.findViewById(R.id.imgLive);
			setImageLive(imgLive, indexItem + 7);
		}

		// With 8 per page, only slots 0 to 7 (the first two rows) hold items, so both lower rows
		// are removed from layout.
		if (PAGE_PER_ICON_COUNT == 8) { // 3行目と4行目を非表示にする
			LinearLayout line = (LinearLayout) layoutIcon3_1.getParent(); // 3行目が所有しているParent
			line.setVisibility(LinearLayout.GONE);
			LinearLayout line2 = (LinearLayout) layoutIcon4_1.getParent(); // 4行目が所有しているParent
			line2.setVisibility(LinearLayout.GONE);
		} else {
			{
				// 3行目 第1列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon3_1
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 8, false);

				// 3行目 第1列 テキスト
				TextView txtName = (TextView) layoutIcon3_1
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 8, false);

				// 3行目 第1列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon3_1
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 8);
			}
			{
				// 3行目 第2列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon3_2
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 9, false);

				// 3行目 第2列 テキスト
				TextView txtName = (TextView) layoutIcon3_2
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 9, false);

				// 3行目 第2列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon3_2
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 9);
			}
			{
				// 3行目 第3列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon3_3
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 10, false);

				// 3行目 第3列 テキスト
				TextView txtName = (TextView) layoutIcon3_3
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 10, false);

				// 3行目 第3列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon3_3
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 10);
			}
			{
				// 3行目 第4列 アイコン
				WebImage imgIcon = (WebImage) layoutIcon3_4
						.findViewById(R.id.imgIcon);
				setImageIconScaleType(imgIcon);
				setImageIcon(imgIcon, indexItem + 11, false);

				// 3行目 第4列 テキスト
				TextView txtName = (TextView) layoutIcon3_4
						.findViewById(R.id.txtChannelName);
				setText(txtName, indexItem + 11, false);

				// 3行目 第4列 LIVE表示
				ImageView imgLive = (ImageView) layoutIcon3_4
						.findViewById(R.id.imgLive);
				setImageLive(imgLive, indexItem + 11);
			}

			// With 12 per page, slots 0 to 11 fill three rows and the fourth row is removed.
			if (PAGE_PER_ICON_COUNT == 12) { // 4行目を非表示にする
				LinearLayout line = (LinearLayout) layoutIcon4_1.getParent(); // Viewを所有しているParent
				line.setVisibility(LinearLayout.GONE);

			} else {
				{
					// 4行目 第1列 アイコン
					WebImage imgIcon = (WebImage) layoutIcon4_1
							.findViewById(R.id.imgIcon);
					setImageIconScaleType(imgIcon);

					// Reached only when the per-page count is not 8 or 12; all sixteen slots are
					// then filled, and any past the list end are hidden.
					setImageIcon(imgIcon, indexItem + 12, false);

					// 4行目 第1列 テキスト
					TextView txtName = (TextView) layoutIcon4_1
							.findViewById(R.id.txtChannelName);
					setText(txtName, indexItem + 12, false);

					// 4行目 第1列 LIVE表示
					ImageView imgLive = (ImageView) layoutIcon4_1
							.findViewById(R.id.imgLive);
					setImageLive(imgLive, indexItem + 12);
				}
				{
					// 4行目 第2列 アイコン
					WebImage imgIcon = (WebImage) layoutIcon4_2
							.findViewById(R.id.imgIcon);
					setImageIconScaleType(imgIcon);
					setImageIcon(imgIcon, indexItem + 13, false);

					// 4行目 第2列 テキスト
					TextView txtName = (TextView) layoutIcon4_2
							.findViewById(R.id.txtChannelName);
					setText(txtName, indexItem + 13, false);

					// 4行目 第2列 LIVE表示
					ImageView imgLive = (ImageView) layoutIcon4_2
							.findViewById(R.id.imgLive);
					setImageLive(imgLive, indexItem + 13);
				}
				{
					// 4行目 第3列 アイコン
					WebImage imgIcon = (WebImage) layoutIcon4_3
							.findViewById(R.id.imgIcon);
					setImageIconScaleType(imgIcon);
					setImageIcon(imgIcon, indexItem + 14, false);

					// 4行目 第3列 テキスト
					TextView txtName = (TextView) layoutIcon4_3
							.findViewById(R.id.txtChannelName);
					setText(txtName, indexItem + 14, false);

					// 4行目 第3列 LIVE表示
					ImageView imgLive = (ImageView) layoutIcon4_3
							.findViewById(R.id.imgLive);
					setImageLive(imgLive, indexItem + 14);
				}
				{
					// 4行目 第4列 アイコン
					WebImage imgIcon = (WebImage) layoutIcon4_4
							.findViewById(R.id.imgIcon);
					setImageIconScaleType(imgIcon);
					setImageIcon(imgIcon, indexItem + 15, false);

					// 4行目 第4列 テキスト
					TextView txtName = (TextView) layoutIcon4_4
							.findViewById(R.id.txtChannelName);
					setText(txtName, indexItem + 15, false);

					// 4行目 第4列 LIVE表示
					ImageView imgLive = (ImageView) layoutIcon4_4
							.findViewById(R.id.imgLive);
					setImageLive(imgLive, indexItem + 15);
				}
			}
		}

		return container;
	}

	/**
	 * Shows the live badge only for items whose ch_type is live_video or live_audio. Other types
	 * leave the badge as the layout defines it.
	 */
	private void setImageLive(ImageView img, int indexItem) {

		try {

			// An index at or past the list size hides the tile's grandparent layout with
			// INVISIBLE, so the empty slot keeps its space and the grid stays aligned.
			if (listItems.size() > indexItem) {

				// getString throws JSONException when ch_type is absent, and the catch below then
				// hides the tile.
				if (listItems.get(indexItem).getString("ch_type")
						.equals("live_video")
						|| listItems.get(indexItem).getString("ch_type")
								.equals("live_audio")) {
					// ImageView.setAlpha(int) takes 0 to 255, so 160 draws the badge partly
					// transparent.
					img.setAlpha(160);
					img.setVisibility(View.VISIBLE);
					// Only the exact string "true" selects the on badge; any other value shows the
					// off badge.
					String liveStatus = Util.IsEmpty(listItems
							.get(indexItem).getString("live_on"));
					if (liveStatus.equals("true")) {
						img.setImageResource(R.drawable.icon_live);
					} else {
						img.setImageResource(R.drawable.icon_live_off);
					}
				}
			} else {
				((LinearLayout) img.getParent().getParent())
						.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// A missing key or failed cast here hides the tile, just as an out-of-range index
			// does.
			e.printStackTrace();
			((LinearLayout) img.getParent().getParent())
					.setVisibility(View.INVISIBLE);
		}
	}

	private void setImageIconScaleType(WebImage img) {

		// CENTER_CROP fills the square and crops overflow, so thumbnails of any aspect ratio fill
		// the icon area.
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	private void setImageIcon(WebImage img, int indexItem, boolean isSpecific) {

		// Only the specific layout sizes the icon in code: 72 dp square on screens with density
		// above 1, otherwise 50 dp.
		if (isSpecific) {
			float density = context.getResources().getDisplayMetrics().density;

			if (density > 1) {
				img.setLayoutParams(new FrameLayout.LayoutParams(Util.dip2px(
					context, 72), Util
					.dip2px(context, 72)));
			} else {
				img.setLayoutParams(new FrameLayout.LayoutParams(Util.dip2px(
					context, 50), Util
					.dip2px(context, 50)));
			}
		}

		// The placeholder is drawn first, so a tile shows something while the remote thumbnail
		// loads or if it never arrives.
		if (FileManager.existFile(context, "default_img_channel")) {
			String fullPath = context.getFileStreamPath(
					"default_img_channel").getPath();
			// The placeholder is a file in the app's private files directory. If it fails to
			// decode, null is returned and the bundled drawable is used instead.
			Bitmap bmp = BitmapFactory.decodeFile(fullPath,
					Util.getBitmapFactoryOption());
			if (bmp != null) {
				img.setImageBitmap(bmp);
			} else {
				img.setImageResource(R.drawable.img_default_57x57);
			}
		} else {
			img.setImageResource(R.drawable.img_default_57x57);
		}

		try {
			// Each out-of-range index, empty ch_thumb_100, or missing key hides the tile, even
			// though the placeholder has already been set.
			if (listItems.size() > indexItem) {

				String imgUrl = listItems.get(indexItem)
						.getString("ch_thumb_100");

				// TextUtils.isEmpty is true for both null and "", and either hides the tile.
				if (TextUtils.isEmpty(imgUrl)) {
					((LinearLayout) img.getParent().getParent())
							.setVisibility(View.INVISIBLE);
				} else {
					// The remote load happens after the placeholder is set, so its image replaces
					// the placeholder in the same view.
					img.load(imgUrl, true, true, true);
				}
			} else {
				((LinearLayout) img.getParent().getParent())
						.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			((LinearLayout) img.getParent().getParent())
					.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Failures are silently ignored here: a missing ch_name or bad colour leaves the text as the
	 * layout defines it. Hiding a tile is left to setImageIcon and setImageLive.
	 */
	private void setText(TextView txt, int indexItem, boolean isSpecific) {

		try {

			if (listItems.size() > indexItem) {

				// A fixed 62 dp width keeps long names from widening the tile; the text is wrapped
				// in height only.
				txt.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(
						context, 62),
						ViewGroup.LayoutParams.WRAP_CONTENT));

				txt.setText(listItems.get(indexItem)
						.getString("ch_name"));
				// A TextView must be selected before a marquee ellipsize will scroll.
				txt.setSelected(true);

				// 文字のColor
				JSONObject jsonDesign = JSONParser.getJSONObject(
						listItems.get(indexItem), "design");
				// The colour comes from the item's nested design object under color_ch_title.
				String convertText = JSONParser.getJSONString(jsonDesign,
						"color_ch_title");

				// An empty colour string keeps the default text colour.
				if (!convertText.equals("")) {
					try {
						// Color.parseColor throws IllegalArgumentException for an unknown format;
						// the inner catch keeps the default colour and still leaves the name set.
						int color = Color.parseColor(convertText);
						txt.setTextColor(color);
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Only tiles were given tags, so an untagged view is ignored.
		if (v.getTag() != null) {
			// The tag is the slot within the page (0 to 15 or 0 to 5), and the page position is
			// not passed with it.
			int tag = (Integer) v.getTag();
			matrixViewDelegate.PageItemClick(tag);
		}
	}

	/**
	 * Implemented by the owner of the pager to receive the slot number of a tapped tile.
	 */
	public interface MatrixViewDelegate {
		/**
		 * クリックイベント処理を行う
		 */
		void PageItemClick(int clickIndex);
	}
}
