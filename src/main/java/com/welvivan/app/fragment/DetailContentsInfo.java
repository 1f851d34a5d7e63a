package com.welvivan.app.fragment;

/**
 * What FragmentDetailContents.DetailContents.setContentsDesign shows: a field left null is left as it is.
 */
public class DetailContentsInfo {
	/**
	 * Counts are kept as strings, so they are shown exactly as given and never parsed.
	 */
	public String mCtGuid;
	public String mChThumb;
	public String mCtName;
	public String mDate;
	public String mViewCount;
	public String mLikeCount;
	public String mCommentCount;
	public String mIsLike;		// "true" / "false"
	public String mChatCount;
	public String mDesc;
}
