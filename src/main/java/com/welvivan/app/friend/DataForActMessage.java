/*
 * Serializable bundle of recipient details for the message screen: thumbnail, guid, name and
 * whether the recipient is a channel post. The values are fixed at construction and only read back
 * through the getters.
 */
package com.welvivan.app.friend;

import java.io.Serializable;

public class DataForActMessage implements Serializable{
	private static final long serialVersionUID = -2493064758761101762L;
	private String  mChThumbnail;
	private String  mChGuid;
	private String  mChName;
	private boolean mIsChPost;
	
	public DataForActMessage(String chThumb, String chGuid, String chName, boolean isChPost){
		this.mChThumbnail = chThumb;
		this.mChGuid = chGuid;
		this.mChName = chName;
		this.mIsChPost = isChPost;
	}
	
	public String getChThumb(){
		return mChThumbnail;
	}
	
	public String getChGuid(){
		return mChGuid;
	}
	
	public String getChName(){
		return mChName;
	}
	
	public Boolean getIsChPost(){
		return mIsChPost;
	}

}
