/*
 * Gallery base that ties the ILTView lifecycle to Android's: onInit runs once XML inflation
 * finishes, and onDestroy, empty here, runs after the view leaves its window.
 */
package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public abstract class LTAbsGallery extends Gallery implements ILTView {

	private final String TAG = "LTGallery";

	@Override
	public void onDestroy() {
	}

	public LTAbsGallery(Context context, AttributeSet defStyle) {
		super(context, defStyle);
	}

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

	public abstract void onInit();


}
