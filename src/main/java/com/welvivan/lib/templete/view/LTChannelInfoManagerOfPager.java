/*
 * Keeps one process-wide list of channel items plus a cursor that views consume in order. begin()
 * sets start to the current end, each getChannelItem() call moves end forward by one, and end()
 * returns the [start, end) slice as an ItemInfo. Alongside the cursor, the manager caches per-page
 * lists of holders keyed by pager page and tracks the highest page stored. A buffer threshold
 * decides when more data should be fetched. remove() resets everything; the begin flag only blocks
 * a second open session and has no synchronization.
 */
package com.welvivan.lib.templete.view;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LTChannelInfoManagerOfPager {
	/**
	 * Logging happens only when this is true.
	 */
	private boolean DEBUG = false;
	
	/**
	 * Grows through add and addAll and is emptied only by remove(); the positions index into it.
	 */
	private ArrayList<LTChannelInfo> mDataList;
	/**
	 * Maps a pager page to the holders built for that page.
	 */
	private HashMap<Integer, List<LTChannelInfoHolder>> mManagedDataList;
	
	private int mManagedStartPosition = 0;
	/**
	 * The index of the next unread item. getChannelItem checks the size before reading, so end
	 * never passes mDataList.size().
	 */
	private int mManagedEndPosition = 0;
	/**
	 * The highest page stored through setManagedDataList, or whatever value setMaxPage last set.
	 */
	private int mManagedPage = 0;
	
	private boolean mIsBegin = false;
	
	private boolean mIsMessured = false;
	/**
	 * Set by setBack and cleared only by remove(); hasNextOfPager reads it for pages other than
	 * the last.
	 */
	private boolean mHasBack = false;
	
	private final int DEFAULT_BUFFER = 40;
	/**
	 * The remaining-item threshold for neccessaryToGetNextPage. It starts at 40 until
	 * initAlternativeBuffer replaces it.
	 */
	private int ALTERNATIVE_BUFFER = DEFAULT_BUFFER;
	
	private LTChannelInfoManagerOfPager() {
		mDataList = new ArrayList<LTChannelInfo>();
		mManagedDataList = new HashMap<Integer, List<LTChannelInfoHolder>>();
		
		if (DEBUG) {
			String log = "INIT >>> ";
			log += String.format("start [%s[ end [%s] data [%s] setdata [%s]", mManagedStartPosition, mManagedEndPosition, mDataList.size(), mManagedDataList.size());
			
			Log.d("LTPagerAdapter", log);
		}
	}
	
	/**
	 * Resets the lists, cursor, page and flags. ALTERNATIVE_BUFFER keeps its value, while
	 * isSetAlternativeBuffer reports false again.
	 */
	public void remove() {
		mDataList.clear();
		mManagedDataList.clear();
		
		mManagedStartPosition = 0;
		mManagedEndPosition = 0;
		mManagedPage = 0;
		
		mIsBegin = false;
		mIsMessured = false;
		mHasBack = false;
		
		if (DEBUG) {
			String log = "REMOVE >>> ";
			log += String.format("start [%s[ end [%s] data [%s] setdata [%s]", mManagedStartPosition, mManagedEndPosition, mDataList.size(), mManagedDataList.size());
			
			Log.d("LTPagerAdapter", log);
		}
	}
	
	/**
	 * The nested class is initialized on the first getInstance call, and JVM class-initialization
	 * rules make that creation happen once.
	 */
	private static class LTChannelInfoManagerOfPagerHolder {
		private static LTChannelInfoManagerOfPager INSTANCE = new LTChannelInfoManagerOfPager();  
	}
	
	public static LTChannelInfoManagerOfPager getInstance() {
		return LTChannelInfoManagerOfPagerHolder.INSTANCE; 
	}
	
	public int getCount() {
		return mDataList.size();
	}
	
	public void addAll(ArrayList<LTChannelInfo> list) {
		mDataList.addAll(list);
	}
	
	public void add(LTChannelInfo info) {
		mDataList.add(info);
	}
	
	public void begin() {
		if (mIsBegin) {
			throw new IllegalStateException("Already began by other one");
		} else {
			mIsBegin = true;
			// Each session starts where the last one ended, so consecutive views take consecutive
			// items: 0–4, then 4–8.
			mManagedStartPosition = mManagedEndPosition;
		}
	}
	
	/**
	 * The slice is copied into a new array, so the returned list is a fixed-size Arrays.asList
	 * list rather than a subList view over mDataList.
	 */
	public LTAbsRandomView.ItemInfo end() {
		mIsBegin = false;
		
		List<LTChannelInfo> list = mDataList.subList(mManagedStartPosition, mManagedEndPosition);
		
		int size = list.size();
		LTChannelInfo[] newArray = new LTChannelInfo[size];
		list.toArray(newArray);
		
		return new LTAbsRandomView.ItemInfo(mManagedStartPosition, mManagedEndPosition, Arrays.asList(newArray));
	}
	
	/**
	 * Returns null without advancing when no item is left: with size 10 and end 10, 10 < 11 gives
	 * null. Calling without begin() throws inside the try, the exception is printed, and null is
	 * returned.
	 */
	public LTChannelInfo getChannelItem() {
		LTChannelInfo info = null;
		
		try {
			if (!mIsBegin) {
				throw new IllegalStateException("Before call getChannelItem(), You must call begin()");
			} {
				if (mDataList.size() < mManagedEndPosition + 1) {
					info = null;
				} else {
					// Post-increment returns the item at the old end and moves the cursor past it.
					info = mDataList.get(mManagedEndPosition++);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}

	/**
	 * Whatever the stored-page checks decide, the result is hasNext() when pageOfPager is the
	 * highest page or mHasBack is set, and false otherwise.
	 */
	public boolean hasNextOfPager(int pageOfPager) {
		boolean result = false;
		
		if (DEBUG) {
			String log = "hasNextOfPager >>> ";
			log += String.format("hasBack[%s] isLastIndex [%s] hasManagedDataListAt [%s] page [%s] end [%s] data [%s]",mHasBack, isLastIndex(pageOfPager), hasManagedDataListAt(pageOfPager), pageOfPager, mManagedEndPosition, mDataList.size());
			
			Log.d("LTPagerAdapter", log);
		}
		
		if (isLastIndex(pageOfPager)) {
			if (mHasBack) {
				// 되돌아온 경우에는 저장된 내용이 있는 경우가 이상하므로... 그런 경우는 검사 안 해줌...
				if (!hasManagedDataListAt(pageOfPager) || hasNext()) {
					result = hasNext();
				} else {
					result = hasNext();
				}
			} else {
				result = hasNext();
			}
		} else {
			if (mHasBack) {
				if (!hasManagedDataListAt(pageOfPager) || hasNext()) {
					result = hasNext();
				} else {
					result = hasNext();
				}
			}
		}
		
		return result;
	}
	
	public boolean isLastIndex(int pageOfPager) {
		return (mManagedPage == pageOfPager);
	}
	
	public boolean hasNext() {
		return mManagedEndPosition < mDataList.size();
	}
	
	/**
	 * Only a page at or above mManagedPage sets the flag; setBack on a lower page has no effect.
	 */
	public void setBack(int page) {
		if (page >= mManagedPage) {// 무조건 마지막꺼에서만 사용해야 함...
			mHasBack = true;
		}
	}
	
	/**
	 * True when fewer items remain than the buffer: with 100 items and end 70, 30 < 40 gives true.
	 */
	public boolean neccessaryToGetNextPage() {
		return ALTERNATIVE_BUFFER > getRemainCount();
	}
	
	public boolean isSetAlternativeBuffer() {
		return mIsMessured;
	}
	
	public void initAlternativeBuffer(int size) {
		ALTERNATIVE_BUFFER = size;
		mIsMessured = true;
	}
	
	public int getRemainCount() {
		return mDataList.size() - mManagedEndPosition;
	}
	
	/**
	 * Replaces any list already stored for the page; the highest page only grows here, so storing
	 * page 1 while at page 3 keeps 3.
	 */
	public void setManagedDataList(int page, List<LTChannelInfoHolder> list) {
		if (DEBUG) {
			String log = "DUMP >>> ";
			log += String.format("Page %s holder size %s ", page, list.size());
			
			for (LTChannelInfoHolder holder : list) {
				log += String.format("[%s] " , holder.getChannelList().size());
			}
			
			Log.d("LTPagerAdapter", log);
		}
		
		mManagedPage = Math.max(mManagedPage, page);
		
		mManagedDataList.put(page, list);
	}
	
	/**
	 * Appends into the stored list object itself, so that list must support addAll. The first call
	 * stores the caller's list by reference, and later appends change that same list.
	 */
	public void addManagedDataList(int page, List<LTChannelInfoManagerOfPager.LTChannelInfoHolder> list) {
		if (hasManagedDataListAt(page)) {
			List<LTChannelInfoManagerOfPager.LTChannelInfoHolder> holder = mManagedDataList.get(page);
			holder.addAll(list);
		} else {
			setManagedDataList(page, list);
		}
	}
	
	/**
	 * The page number is autoboxed to an Integer key; mManagedPage is not lowered.
	 */
	public void removeManagedDataListAt(int page) {
		mManagedDataList.remove(page);
	}
	
	public int getNextPage() {
		return mManagedPage + 1;
	}
	
	public int getMaxPage() {
		return mManagedPage;
	}
	
	/**
	 * Unlike setManagedDataList, this can also lower the highest page.
	 */
	public void setMaxPage(int pageCount) {
		mManagedPage	= pageCount;
	}
	
	public int getCurrentPosition() {
		// The index of the last consumed item, or 0 when none has been consumed: end 5 gives 4.
		return mManagedEndPosition <= 0 ? 0 : mManagedEndPosition - 1;
	}
	
	public boolean hasManagedDataListAt(int page) {
		Set<Integer> keyset = mManagedDataList.keySet();
		return keyset.contains(page);
	}
	
	public List<LTChannelInfoHolder> getManagedDataList(int page) {
		return mManagedDataList.get(page);
	}
	
	/**
	 * Describes one tile: its int layout ids, an optional fixed layout name, a start and end
	 * position, and its channel list, which is stored by reference.
	 */
	public static class LTChannelInfoHolder {
		private int mLayoutType;
		private int mRootLayoutType;
		private int mSubLayoutType;
		private int mStartPosition;
		private int mEndPosition;
		
		private String mFixedLayoutType;
		
		private List<LTChannelInfo> mChannelList;
		
		public void setFixedLayoutResourceId(String type) {
			mFixedLayoutType = type;
		}
		
		public void setLayoutResourceId(int type) {
			mLayoutType = type;
		}
		
		public void setRootLayoutResourceId(int type) {
			mRootLayoutType = type;
		}
		
		public void setSubLayoutResourceId(int type) {
			mSubLayoutType = type;
		}
		
		public void setStartPosition(int pos) {
			mStartPosition = pos;
		}
		
		public void setEndPosition(int pos) {
			mEndPosition = pos;
		}
		
		public void setChannelList(List<LTChannelInfo> list) {
			mChannelList = list;
		}
		
		public String getFixedLayoutResourceId() {
			return mFixedLayoutType;
		}
		
		public int getLayoutResourceId() {
			return mLayoutType;
		}
		
		public int getRootLayoutResourceId() {
			return mRootLayoutType;
		}
		
		public int getSubLayoutResourceId() {
			return mSubLayoutType;
		}
		
		public int getStartPosition() {
			return mStartPosition;
		}
		
		public int getEndPosition() {
			return mEndPosition;
		}
		
		public List<LTChannelInfo> getChannelList() {
			return mChannelList;
		}
	}
}// end of class
