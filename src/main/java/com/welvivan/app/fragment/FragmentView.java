/*
 * Abstract base holding an optional close listener for subclasses to call; setCloseFragmentListner
 * stores it, and getFragment is left to each subclass to supply.
 */
package com.welvivan.app.fragment;

import android.support.v4.app.Fragment;

public abstract class FragmentView
{
	/**
	 * CloseFragment interface
	 *
	 */
	public static interface CloseFragmentListener {
		public void onCloseFragment();
	}

	/** CloseFragment listener **/
	protected CloseFragmentListener closeFragmentListener;
	
	/**
	 * CloseFragment listener
	 * @param listener
	 */
	public void setCloseFragmentListner(CloseFragmentListener listener)
	{
		closeFragmentListener = listener;
	}
	
	public abstract Fragment getFragment();
}
