package com.welvivan.lib.templete.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Desc This is a interface for rendering the main contents.
 * Implement inflateView getting all of data needed and dumping into UI.
 * use onInit and onDestroy.
 * */
public abstract class LTAbsViewRendering extends LTAbsView {

	/**
	 * @Desc This is a interface for type of each sample views.
	 * */
	protected interface ITempleteType{

		/**
		 *
		 * @Desc get minimum Contents Count
		 *
		 * */
		int getMinContentsCount();

		/**
		 *
		 * @Desc get Layout Inflate Id
		 *
		 * */
		int getLayoutResourceId();
	}

	/**
	 * in case of use for making layout  
	 */
	public LTAbsViewRendering(Context context, AttributeSet defStyle) {
		// Base for views built from a holder through inflateViewFromLayout. update does nothing
		// unless a subclass overrides it.
		super(context, defStyle);
	}

	/**
	 * to update views on the window 
	 * */
	protected  void update(){}

	/**
	 * set the content for constructing a type
	 * 
	 * @param holder
	 *            Content of a viewPager
	 * */
	protected abstract View inflateViewFromLayout(LTChannelInfoManagerOfPager.LTChannelInfoHolder holder);

}
