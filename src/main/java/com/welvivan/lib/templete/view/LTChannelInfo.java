/*
 * Holds one channel item as a Serializable bean and provides builders for sample content. Every
 * text field, including the content count and the dates, is a String; the bean also keeps a live
 * flag and a position. The bean is a plain setter/getter store with no validation, so a field
 * stays null until it is set. The static helpers produce lists of items and LTChannelInfoHolder
 * tiles filled with numbered test text and thumbnail URLs.
 */
package com.welvivan.lib.templete.view;

import java.io.Serializable;
import java.util.ArrayList;

public class LTChannelInfo implements Serializable {
	/**
	 * A URL string that LTChannelInfoViewImpl passes to LTImageViewImpl.setImageResource.
	 */
	private String mThumbNail;
	private String mChannelName;
	private String mChannelOwner;
	/** 채널 설명 */
	private String mChannelDesc;
	/** 사용자설정 채널명 색상 */
	private String mChannelNameColor;
	/** 사용자설정 채널 설명 색상 */
	private String mChannelDescColor;
	/** 채널 종류 */
	private String mChannelType;
	/** 생방송 ON/OFF */
	private boolean mIsLiveOn;
	/** 컨텐츠 갯수 */
	private String mContentCount;
	/** 최신 갱신 날짜 */
	private String mUpDate;
	/** 출연진 정보 */
	private String mStaring;
	/**
	 * Staff text shown by LTChannelInfoViewImpl; it has no format rule.
	 */
	private String mStaff;
	/** 날짜 */
	private String mDate;
	
	/**
	 * Defaults to 0; the sample builders never set it.
	 */
	private int mPosition;
	
	public void setPosition(int position) {
		mPosition = position;
	}
	
	public void setThumbNail(String value) {
		mThumbNail = value;
	}
	
	public void setChannelName(String value) {
		mChannelName = value;
	}
	
	public void setChannelOwner(String value) {
		mChannelOwner = value;
	}
	
	public void setChannelDesc(String value) {
		mChannelDesc = value;
	}
	
	public void setChannelNameColor(String value) {
		mChannelNameColor = value;
	}
	
	public void setChannelDescColor(String value) {
		mChannelDescColor = value;
	}
	
	public void setChannelType(String value) {
		mChannelType = value;
	}
	
	/**
	 * The sample builders never call this, so sample items have the live flag false.
	 */
	public void setLiveOn(boolean value) {
		mIsLiveOn = value;
	}
	
	/**
	 * Kept as text; sample values such as "10,000>1" contain a comma and a suffix, and
	 * LTChannelInfoViewImpl passes the value through Util.formatCurrency.
	 */
	public void setContentCount(String value) {
		mContentCount = value;
	}
	
	public void setUpdate(String value) {
		mUpDate = value;
	}
	
	public void setStaring(String value) {
		mStaring = value;
	}
	
	public void setStaff(String value) {
		mStaff = value;
	}
	
	public void setDate(String value) {
		mDate = value;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public String getThumbNail() {
		return mThumbNail;
	}
	
	public String getChannelName() {
		return mChannelName;
	}
	
	public String getChannelOwner() {
		return mChannelOwner;
	}
	
	public String getChannelDesc() {
		return mChannelDesc;
	}
	
	public String getChannelNameColor() {
		return mChannelNameColor;
	}
	
	public String getChannelDescColor() {
		return mChannelDescColor;
	}
	
	public String getChannelType() {
		return mChannelType;
	}
	
	public boolean getLiveOn() {
		return mIsLiveOn;
	}
	
	public String getContentCount() {
		return mContentCount;
	}
	
	public String getUpdate() {
		return mUpDate;
	}
	
	public String getStaring() {
		return mStaring;
	}
	
	public String getStaff() {
		return mStaff;
	}
	
	public String getDate() {
		return mDate;
	}
	
	
	// sample data
	public static LTChannelInfoManagerOfPager.LTChannelInfoHolder getFixedSampleData2() {
		// One holder whose fixed layout name is "tile_3_1" and whose list has 19 items from a
		// single pass over the URL array. Its int layout ids stay 0.
		LTChannelInfoManagerOfPager.LTChannelInfoHolder newHolder = new LTChannelInfoManagerOfPager.LTChannelInfoHolder();
		
		newHolder.setFixedLayoutResourceId("tile_3_1");
		newHolder.setChannelList(getSampleData(1));
		
		return newHolder;
	}
	
	/**
	 * Ten holders, each named "tile_8_2", and each with its own 57-item list (3 passes × 19 URLs).
	 * Numbering restarts at 1 in every list, because each list comes from a separate getSampleData
	 * call.
	 */
	public static ArrayList<LTChannelInfoManagerOfPager.LTChannelInfoHolder> getFixedSampleData() {
		ArrayList<LTChannelInfoManagerOfPager.LTChannelInfoHolder> data = new ArrayList<LTChannelInfoManagerOfPager.LTChannelInfoHolder>();
		
		for (int i = 0; i < 10; i++) {
			LTChannelInfoManagerOfPager.LTChannelInfoHolder newHolder = new LTChannelInfoManagerOfPager.LTChannelInfoHolder();
			
			newHolder.setFixedLayoutResourceId("tile_8_2");
			
			newHolder.setChannelList(getSampleData(3));
			
			data.add(newHolder);
		}
		
		return data;
	}
	
	/**
	 * Makes count passes over the 19 thumbnail URLs, giving count × 19 items. A count of 0 or less
	 * returns an empty list.
	 */
	public static ArrayList<LTChannelInfo> getSampleData(int count) {
		final String[] THUMBS = {
			"http://www.media-host.example/thumbnail/channel/201211/45451_20121112233811_100x100.jpg", 
			"http://www.media-host.example/thumbnail/channel/201211/43706_20121112233623_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/87269_20121113011135_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201212/341_20121203201827_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/43708_20121112233606_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201204/27663_20120415233349_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3939_20121113215803_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3940_20121113215823_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201212/341_20121205175625_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201212/341_20121205175241_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/91982_20121114223301_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3935_20121114223430_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/5689_20121112233539_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/34312_20121112233528_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3941_20121112233512_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3937_20121113215746_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/341_20121119233810_100x100.jpg",
			"http://www.media-host.example/thumbnail/default_thumbnail/201202/341_channel_20120208140326_100x100.jpg",
			"http://www.media-host.example/thumbnail/channel/201211/3938_20121114223454_100x100.jpg",
		};
		
		ArrayList<LTChannelInfo> data = new ArrayList<LTChannelInfo>();
		
		// i is declared outside both loops, so numbering continues across passes. With count 2 the
		// items run 1 to 38, and item 20 reuses the first URL.
		int i = 1;
		for (int j = 0; j < count; j++) {
			for (String str : THUMBS) {
				LTChannelInfo temp = new LTChannelInfo();
				
				// Each text field gets fixed text plus ">" and the running number, so every item
				// differs from the others.
				temp.setChannelDesc("테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트테스트>" + (i));
				temp.setChannelName("테스트>" + (i));
				temp.setChannelOwner("오너>" + (i));
				temp.setChannelType("테스트>" + (i));
				temp.setContentCount("10,000>" + (i));
				temp.setDate("2012/12/25>" + (i));
				temp.setStaff("테스트>" + (i));
				temp.setStaring("테스트>" + (i));
				// String.replace swaps every literal occurrence of the fixed scheme-and-host
				// prefix for URL.BASE + "/files" and keeps the rest of the path.
				temp.setThumbNail(str.replace("http://www.media-host.example", com.welvivan.app.URL.BASE + "/files"));
				temp.setUpdate("2013/01/01>" + (i));
				
				data.add(temp);
				i = i + 1;
			}
		}
		
		
		
		return data;
	}
	
}// end of class
