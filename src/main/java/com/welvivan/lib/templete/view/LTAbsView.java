/*
 * LinearLayout base for content views that calls onInit once XML inflation finishes and onDestroy
 * when the view is detached. It also scales a 640 by 734 base shape into a screen size kept in
 * static fields that every instance shares.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * @Desc This is a interface for rendering the main contents.
 * Implement onInit getting all of data needed and dumping into UI.
 * use onInit and onDestroy.
 * */
public abstract class LTAbsView extends LinearLayout implements ILTView {

	@Override
	public void onDestroy() {


	}

	public LTAbsView(Context context, AttributeSet defStyle) {
		super(context, defStyle);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WINDOW_WIDTH = dm.widthPixels;
		WINDOW_HEIGHT = dm.heightPixels;
	}

	private final String TAG = "LTAbsView";

	protected boolean DEBUG = false;

	protected final int GAP_OF_VIEW = 0;

	public static float IOS_BASE_WIDTH = 640;
	public static float IOS_BASE_HEIGHT = 734;

	/**
	 * These fields are static, so setScreen on any instance changes the size every view sees; they
	 * stay at 200 by 200 until set.
	 */
	public static int SCREEN_WIDTH = 200;
	public static int SCREEN_HEIGHT = 200;

	protected void setScreen(int width, int height){
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
	}

	protected int getActualWidth(){
		return SCREEN_WIDTH;
	}

	protected int getActualHeight(){
		return SCREEN_HEIGHT;
	}

	private final int WINDOW_WIDTH , WINDOW_HEIGHT;

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		onInit();

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		onDestroy();

	}

	private boolean mOnBorder= false;

	public abstract void onInit();

	/**
	 * Fits the base aspect (734/640 = 1.146875) into the screen by trying full height first and
	 * narrowing to full width if the width would overflow. Example: a 300 by 800 screen gives
	 * width 697, which is over 300, so the result is 300 by 344. A zero dimension returns 0 and 0.
	 */
	protected final int[] getBaseRateWithIOS(){
		int[] mBaseSize = new int[2];
		if(getActualWidth() != 0 && getActualHeight() != 0){
			float rate = IOS_BASE_HEIGHT / IOS_BASE_WIDTH;
			int baseWidth = (int)(getActualHeight()/rate);
			mBaseSize[0] = baseWidth;
			mBaseSize[1] = getActualHeight();
			if(mBaseSize[0] > getActualWidth()){
				mBaseSize[0] = getActualWidth();
				mBaseSize[1] = (int)(getActualWidth() * rate);
			}
		}
		return mBaseSize;
	}

	public final void setOnBorder(boolean onoff)
	{
		mOnBorder = onoff;
	}

	public final boolean getOnBorder()
	{
		return mOnBorder;
	}


}
