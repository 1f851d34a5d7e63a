package com.welvivan.lib.templete.view;

/**
 * this class is used by the LTRandomViewRenderingImpl to get some information about resources
 */
public interface LTIRandomView {

	/**
	 * Supplies the layout ids and item info that a random view renders with.
	 */
	public int getLayoutResourceId();
	public int getSubLayoutResourceId();
	public LTAbsRandomView.ItemInfo getChannelInfoOfView();

}
