/*
 * Keeps one lazily created, process-wide ordered list of tab infos. Every static method goes
 * through instanceOf, so any call after deleteTabItemInfo starts a fresh empty list.
 */
package com.welvivan.tab;

import java.util.ArrayList;

public class TabManager
{
	static private TabManager manager = null;
	
	private ArrayList<TabItemInfo>	listTabItemInfo = null;
	
	public static TabManager instanceOf()
	{
		if( manager == null )
		{
			manager = new TabManager();
			// The list is created with the instance, so it is never null for callers of
			// instanceOf.
			manager.listTabItemInfo = new ArrayList<TabItemInfo>();
		}

		return manager;
	}

	public static int getSize()
	{
		return instanceOf().listTabItemInfo.size();
	}
	
	public static void addTabItemInfo(TabItemInfo info)
	{
		try
		{
			instanceOf().listTabItemInfo.add(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void deleteTabItemInfo()
	{		
		try
		{
			if(manager != null)
			{
				// Clearing before dropping also empties any list a caller got earlier from
				// getTabItemInfoList.
				instanceOf().listTabItemInfo.clear();
				instanceOf().listTabItemInfo = null;
				manager = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static ArrayList<TabItemInfo> getTabItemInfoList()
	{	
		return instanceOf().listTabItemInfo;
	}
	
	/**
	 * An out-of-range index is caught and printed, and null is returned.
	 */
	public static TabItemInfo getTabItemInfo(int iIndex)
	{
		TabItemInfo ret = null;
		
		try
		{
			ret = instanceOf().listTabItemInfo.get(iIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
}
