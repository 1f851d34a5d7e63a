/*
 * Plain holder of navigation title, tab, channel and category fields.
 */
package com.welvivan.app.backup;

public class BackupNavigationData {
	public String title;
	public String strTabName;
	public String channelType;
	public String categoryIdx;
	public String parentName;
	public int tabIndex;
}
