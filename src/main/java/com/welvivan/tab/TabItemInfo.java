/*
 * Plain data holder for one tab: its category key, label, link, type and style, icon resource,
 * channel id, content array and two flags. The full constructor leaves tabIconId at 0, while the
 * short one sets only name, type and icon and leaves the rest null or false.
 */
package com.welvivan.tab;

public class TabItemInfo
{
	public enum TAB_TYPE
	{
		TIMELINE
		, NORMAL
		, CHANNELS
		, MEMBERS
		, WEB_LINK
		, MORE
		, CHAT
		, DOWNLOAD
	}
	
	public enum TAB_STYLE
	{
		LIST
		, MATRIX
		, COVERFLOW
		, SPECIFIC_MATRIX_3x1
		, SPECIFIC_MATRIX_3x2
		, DETAIL_SLIDE
		, DETAIL_COVERFLOW
		, DETAIL_PAGER
		, TILE_3_1
		, TILE_4_1
		, TILE_4_2
		, TILE_7_1
		, TILE_8_1
		, TILE_8_2
		, RANDOM
	}
	
	/**
	 * TabView uses this as the key in its map of item views, so equal keys make later tabs replace
	 * earlier ones there.
	 */
	public String 		ctgIdx = null;
  	public String 		name = null;
  	public String 		linkUrl = null;
  	/**
  	 * TabView compares this with the bundled "more" icon to choose between that resource and a
  	 * stored icon file.
  	 */
  	public int       	tabIconId;
  	public TAB_TYPE  	tab_type;
  	public TAB_STYLE	tab_style;
  	public String       ch_guid;
  	public String[]		contentLive;
  	public boolean		forcedLogin = false;
  	public boolean		needBoundary = false;
  	
	public TabItemInfo( String ctgIdx, String name, String linkUrl, TAB_TYPE tab_type, TAB_STYLE tab_style
	                   , String ch_guid, String[] contentLive, boolean forcedLogin, boolean needBoundary )
	{
	    this.ctgIdx = ctgIdx;
		this.name = name;
		this.linkUrl = linkUrl;
	    this.tab_type = tab_type;
	    this.tab_style = tab_style;
	    this.ch_guid = ch_guid;
	    this.contentLive = contentLive;
	    this.forcedLogin = forcedLogin;
	    this.needBoundary = needBoundary;
	}
	
	/**
	 * ctgIdx stays null here, so all such tabs share the null key in TabView's map.
	 */
	public TabItemInfo( String name, TAB_TYPE type, int tabIcon )
	{
		this.name = name;
		this.tab_type = type;
		this.tabIconId = tabIcon;
	}
}
