/*
 * Abstract Fragment base that gives subclasses two string constants, an action name and an extra
 * key.
 */
package com.welvivan.lib.templete.view.fragment;

import android.support.v4.app.Fragment;

public abstract class LTFragment extends Fragment {
	protected final String ACTION_NAME = "ACTION_SELECTED_ITEM_IN_PAGER";
	protected final String INTENT_DATA = "NAME_SELECTED_ITEM_IN_PAGER";
}
