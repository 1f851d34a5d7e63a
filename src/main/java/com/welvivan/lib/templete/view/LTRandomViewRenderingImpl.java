/*
 * Fills a vertical, page-sized layout with randomly chosen template rows (types A, B and C) and
 * records what each row showed, so the same page can be rebuilt later. Heights are tracked in
 * pixels: mActualHeight is the space available and mSumHeight is the space already used. Rows are
 * added only while at least one TYPE_A row's height remains and content is left, either as stored
 * holders for the page or as items from the shared LTChannelInfoManagerOfPager singleton. The
 * constructor runs inflateView, which either replays the holders already stored for mPageIndex or
 * picks new types through getAvailableType and stores the resulting holders. A later update call
 * appends more rows into leftover space and adds their holders to that page's list.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvivan.lib.templete.R;
import com.welvivan.lib.templete.util.Util;
import com.welvivan.lib.templete.view.LTAbsRandomView.ItemInfo;
import com.welvivan.lib.templete.view.LTChannelInfoManagerOfPager.LTChannelInfoHolder;
import com.welvivan.lib.templete.view.fragment.LTRandomPagerAdapter.RandomViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LTRandomViewRenderingImpl extends LTAbsViewRendering {

  private final String         TAG           = "LTRandomViewRenderingImpl";
  /**
   * Key under which this page's holder list is stored in and read from the manager.
   */
  private int                  mPageIndex    = 0;
  private Context              mContext;
  private LayoutInflater       mInflater;
  /**
   * Pixels consumed by rows added so far, including the optional 1 dp top line; it carries over
   * from inflateView into update, so update only fills what is left.
   */
  private int                  mSumHeight;
  /**
   * Pixels available for rows; every fill loop and getAvailableType compare it against mSumHeight.
   */
  private int                  mActualHeight;

  private RandomViewCallBack   mCallBack;
  private LTChannelInfoManagerOfPager mManagerOfPager;

  public LTRandomViewRenderingImpl(Context context, AttributeSet attrs) {
    super(context, attrs);

    mManagerOfPager = LTChannelInfoManagerOfPager.getInstance();

    mActualHeight = getActualHeight();
  }
  
  /**
   * Rejects XML-based initialization with an exception, so instances come from the programmatic
   * constructor.
   */
  @Override
  public void onInit() {
    throw new UnsupportedOperationException("Can't inflate view from XML");
  }

  /**
   * Sets the screen size, page index and callback, then builds the rows at once. mActualHeight is
   * read again after setScreen because the chained constructor read it before these parent
   * dimensions were set.
   */
  public LTRandomViewRenderingImpl(Context context, int parentMesuredWidth, int parentMesuredHeight, int page, RandomViewCallBack callBack,
      boolean onBorder) {
    this(context, (AttributeSet) null);

    mContext = context;
    mCallBack = callBack;
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    setScreen(parentMesuredWidth, parentMesuredHeight);

    mActualHeight = getActualHeight();

    mPageIndex = page;

    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    setOrientation(VERTICAL);
    setLayoutParams(containerParams);

    setOnBorder(onBorder);

    inflateView();
  }

  /**
   * Builds a full-width horizontal divider 1 dp tall in the border color; the fill loops add it
   * only as the first child, and only when onBorder is set.
   */
  private View createFirstLineView() {
    int height = Util.dipToPixel(mContext, 1);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

    View firstLineViw = new View(mContext);
    firstLineViw.setBackgroundColor(getResources().getColor(R.color.border));
    firstLineViw.setLayoutParams(params);

    return firstLineViw;
  }

  @Override
  public void update() {

    LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, 0, 0);

    int spaceSize = Util.dipToPixel(mContext, 0);
    // A row is attempted only if at least TYPE_A's 70 dp fits; spaceSize is 0 dp here, so it adds
    // nothing.
    int minHeight = Util.dipToPixel(mContext, TempleteType.TYPE_A.getHeight()) + spaceSize;

    ArrayList<LTChannelInfoHolder> newHolderList = new ArrayList<LTChannelInfoHolder>();
    while (mActualHeight - mSumHeight >= minHeight && managerOfPager.hasNext()) {

      if (getChildCount() <= 0) {
        if (getOnBorder()) {
          addView(createFirstLineView());
          mSumHeight += Util.dipToPixel(mContext, 1);

          if (DEBUG)
            Log.d(TAG,
                String.format("getChildCount >> %s mSumHeight %s", getChildCount(), mSumHeight));
        }
      }

      TempleteType findType = getAvailableType();
      // The type chosen by getAvailableType fits both the remaining height and the manager's
      // remaining item count.
      LTAbsRandomView randomView = (LTAbsRandomView) mInflater.inflate(findType.getLayoutResourceId(), null);

      // The holder captures the root, layout and sub-layout ids plus the channel range and list
      // the view took, which is all inflateViewFromLayout needs to rebuild the row.
      LTChannelInfoHolder newHolder = new LTChannelInfoHolder();
      newHolder.setRootLayoutResourceId(findType.getLayoutResourceId());
      newHolder.setLayoutResourceId(randomView.getLayoutResourceId());
      newHolder.setSubLayoutResourceId(randomView.getSubLayoutResourceId());

      ItemInfo info = randomView.getChannelInfoOfView();
      newHolder.setStartPosition(info.getStartPosition());
      newHolder.setEndPosition(info.getEndPosition());
      newHolder.setChannelList(info.getChannelList());

      newHolderList.add(newHolder);

      randomView.setCallBack(mCallBack);
      // Both measure specs are 0, meaning UNSPECIFIED, so the view reports its natural height,
      // which is then added to mSumHeight.
      randomView.measure(0, 0);
      addView(randomView, params);

      if (!getOnBorder()) {
        ViewGroup vg = (ViewGroup) randomView.findViewById(R.id.layoutItem1);

        if (vg != null) {
          vg.setBackgroundDrawable(null);

          // hide border_line_1, border_line_2, ... until no such view exists
          View view = null;
          int i = 1;
          do {
            String id = "border_line_" + i++;
            int resId = getResources().getIdentifier(id, "id", mContext.getPackageName());
            view = vg.findViewById(resId);

            if (view != null)
              view.setVisibility(View.GONE);
          } while (view != null);
        }
      }

      mSumHeight += randomView.getMeasuredHeight() + Util.dipToPixel(mContext, 0);

      if (DEBUG)
        Log.d(TAG, String.format("update mActualHeight %s mSumHeight %s ", mActualHeight, mSumHeight));
    }

    // New holders are appended to this page's stored list, unlike inflateView, which calls
    // setManagedDataList.
    if (!newHolderList.isEmpty())
      managerOfPager.addManagedDataList(mPageIndex, newHolderList);
  }

  /**
   * When the page already has stored holders, the next index occuredCount must lie within that
   * list. For example, with 3 stored holders, indices 0 to 2 pass and 3 stops the loop. Otherwise
   * it defers to the manager's hasNext.
   */
  private boolean hasNext(int occuredCount) {
    LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();

    if (mManagerOfPager.hasManagedDataListAt(mPageIndex))
      return managerOfPager.getManagedDataList(mPageIndex).size() > occuredCount;
    else
      return managerOfPager.hasNext();
  }

  /**
   * Clears the layout, then fills it top-down. If holders already exist for this page, they are
   * replayed in stored order. If not, random types are chosen and the new holders are saved for
   * the page only when at least one row was created.
   */
  private void inflateView() {

    removeAllViews();

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, 0, 0);

    int spaceSize = Util.dipToPixel(mContext, 0);
    int minHeight = Util.dipToPixel(mContext, TempleteType.TYPE_A.getHeight()) + spaceSize;

    LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();

    ArrayList<LTChannelInfoHolder> newHolderList = new ArrayList<LTChannelInfoHolder>();
    // Fetched once before the loop; occuredCount walks it from index 0 upward, one holder per row.
    List<LTChannelInfoHolder> holders = managerOfPager.getManagedDataList(mPageIndex);

    int occuredCount = 0;
    LTAbsRandomView randomView = null;
    while (mActualHeight - mSumHeight >= minHeight && hasNext(occuredCount)) {
      randomView = null;

      if (getChildCount() <= 0) {
        if (getOnBorder()) {
          addView(createFirstLineView());
          mSumHeight += Util.dipToPixel(mContext, 1);

          if (DEBUG)
            Log.d(TAG,
                String.format("i %s getChildCount >> %s mSumHeight %s", occuredCount, getChildCount(), mSumHeight));
        }
      }

      if (mManagerOfPager.hasManagedDataListAt(mPageIndex)) {

        if (DEBUG)
          Log.d(TAG,
              String.format("i %s recreate views >> page %s holder size %s", occuredCount, mPageIndex, holders.size()));

        if (holders != null) {
          randomView = inflateViewFromLayout(holders.get(occuredCount++));
        }
      } else {
        TempleteType findType = getAvailableType();

        randomView = (LTAbsRandomView) mInflater.inflate(findType.getLayoutResourceId(), null);

        LTChannelInfoHolder newHolder = new LTChannelInfoHolder();
        newHolder.setRootLayoutResourceId(findType.getLayoutResourceId());
        newHolder.setLayoutResourceId(randomView.getLayoutResourceId());
        newHolder.setSubLayoutResourceId(randomView.getSubLayoutResourceId());

        ItemInfo info = randomView.getChannelInfoOfView();
        newHolder.setStartPosition(info.getStartPosition());
        newHolder.setEndPosition(info.getEndPosition());
        newHolder.setChannelList(info.getChannelList());

        newHolderList.add(newHolder);
      }

      randomView.setCallBack(mCallBack);
      randomView.measure(0, 0);

      addView(randomView, params);

      if (!getOnBorder()) {
        ViewGroup vg = (ViewGroup) randomView.findViewById(R.id.layoutItem1);

        if (vg != null) {
          vg.setBackgroundDrawable(null);

          // hide border_line_1, border_line_2, ... until no such view exists
          View view = null;
          int i = 1;
          do {
            String id = "border_line_" + i++;
            int resId = getResources().getIdentifier(id, "id", mContext.getPackageName());
            view = vg.findViewById(resId);

            if (view != null)
              view.setVisibility(View.GONE);
          } while (view != null);
        }
      }

      // The 0 dp spacing term adds nothing, so each row costs exactly its measured height.
      mSumHeight += randomView.getMeasuredHeight() + Util.dipToPixel(mContext, 0);

      if (DEBUG)
        Log.d(TAG, String.format("mActualHeight %s mSumHeight %s ", mActualHeight, mSumHeight));
    }

    if (!newHolderList.isEmpty())
      managerOfPager.setManagedDataList(mPageIndex, newHolderList);
  }

  @Override
  protected LTAbsRandomView inflateViewFromLayout(LTChannelInfoHolder holder) {

    LTAbsRandomView view = null;
    int rootLayoutType = holder.getRootLayoutResourceId();

    if (rootLayoutType == TempleteType.TYPE_A.getLayoutResourceId()) {
      view = new LTARandomViewImpl(mContext, holder, mCallBack);
    } else if (rootLayoutType == TempleteType.TYPE_B.getLayoutResourceId()) {
      view = new LTBRandomViewImpl(mContext, holder, mCallBack);
    } else if (rootLayoutType == TempleteType.TYPE_C.getLayoutResourceId()) {
      view = new LTCRandomViewImpl(mContext, holder, mCallBack);
    }

    return view;
  }

  /**
   * Shuffles a fresh list of all types and tests its head. A type fits if its dp height, converted
   * to pixels, fits in the remaining space and the manager has at least its minimum item count
   * left; a type that fails is removed and the list is reshuffled. For example, with 150 dp left,
   * TYPE_C (210 dp) is dropped, while TYPE_B (140 dp) or TYPE_A can win if at least one item
   * remains. Null is returned when no type fits.
   */
  public final TempleteType getAvailableType() {
    LTChannelInfoManagerOfPager managerOfPager = LTChannelInfoManagerOfPager.getInstance();
    TempleteType findType = null;
    boolean loop = true;

    ArrayList<TempleteType> list = TempleteType.templeteValues();
    while (!list.isEmpty() && loop) {
      Collections.shuffle(list);

      TempleteType tmpType = list.get(0);
      int minHeight = Util.dipToPixel(mContext, tmpType.getHeight());
      if (mActualHeight - mSumHeight >= minHeight && managerOfPager.getRemainCount() >= tmpType.getMinContentsCount()) {
        findType = tmpType;
        loop = false;
      } else
        list.remove(0);
    }

    return findType;
  }

  public enum TempleteType implements ITempleteType {
    /**
     * Each constant gives its row height in dp, the fewest remaining items it needs, and its
     * layout; for example, TYPE_C needs 210 dp and at least 4 items.
     */
    TYPE_A(70, 1, R.layout.type5_random_a), TYPE_B(140, 1, R.layout.type5_random_b), TYPE_C(210, 4, R.layout.type5_random_c);

    private int mHeight;
    private int mMinContentsCount;
    private int mLayoutResourceId;

    private TempleteType(int height, int minContentsCount, int layoutResourceId) {
      mHeight = height;
      mMinContentsCount = minContentsCount;
      mLayoutResourceId = layoutResourceId;
    }

    public int getHeight() {
      return mHeight;
    }

    @Override
    public int getMinContentsCount() {
      return mMinContentsCount;
    }

    @Override
    public int getLayoutResourceId() {
      return mLayoutResourceId;
    }

    /**
     * Returns a new mutable list on each call, which getAvailableType requires because it shuffles
     * the list and removes from it.
     */
    public static ArrayList<TempleteType> templeteValues() {
      TempleteType[] values = TempleteType.values();
      ArrayList<TempleteType> resultList = new ArrayList<TempleteType>(values.length);

      for (TempleteType t : values) {
        resultList.add(t);
      }

      return resultList;
    }
  }
}
