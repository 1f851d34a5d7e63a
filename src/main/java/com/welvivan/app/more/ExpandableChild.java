/*
 * Holds one selectable channel with its name, guid, a checked flag that starts false and a forced
 * flag that starts false.
 */
package com.welvivan.app.more;

public class ExpandableChild {		
	private String mChannelName;
	private String mChannelGuid;
	private boolean mChecked = false;
	private boolean mIsForced;
	
	public String getChannelName(){
		return mChannelName;
	}
	
	public String getChannelGuid(){
		return mChannelGuid;
	}
	
	public boolean isChecked(){
		return mChecked;
	}

	public boolean isForced(){
		return mIsForced;
	}

	public void setChannelName(String channelName){
		mChannelName = channelName;
	}

	public void setChannelGuid(String channelGuid){
		mChannelGuid = channelGuid;
	}
	
	public void setChecked(boolean checked){
		mChecked = checked;
	}
	
	public void setForced(boolean forced){
		mIsForced = forced;
	}		
}
