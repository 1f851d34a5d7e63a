/*
 * Holds one category with its image, name and checked flag, plus the channels listed under it.
 */
package com.welvivan.app.more;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ExpandableGroup {
	private Bitmap  mimgCategory;
	private String  mCategoryName;
	private boolean mChecked = false;
	/**
	 * Created empty in the constructor and never replaced, so it is never null.
	 */
	private ArrayList<ExpandableChild> mChild;

	public ExpandableGroup(){
		mChild = new ArrayList<ExpandableChild>();
	}
	
	public Bitmap getImgCategory(){
		return mimgCategory;
	}

	public String getCategoryName(){
		return mCategoryName;
	}
	public boolean isChecked(){
		return mChecked;
	}
	public ArrayList<ExpandableChild> getChild(){
		return mChild;
	}

	public void setImgCategory(Bitmap bmp){
		mimgCategory = bmp;
	}
	public void setCategoryName(String categoryName){
		mCategoryName = categoryName;
	}
	public void setChecked(boolean checked){
		mChecked = checked;
	}
	/**
	 * Appends the child rather than replacing the list. Calling it twice with the same object adds
	 * it twice.
	 */
	public void setChild(ExpandableChild child){
		mChild.add(child);
	}
}
