package com.welvivan.lib.templete.view;

/*
 * This is a interface for rendering the contents.
 * Implement onInit getting all of data needed and dumping into UI.
 * use onInit and onDestroy.
 */
public interface ILTView {

    /**
     * Called once the view's content is ready; loads its data and fills the UI.
     */
    void onInit();

    /**
     * Called when the view leaves its window.
     */
    void onDestroy();
}
