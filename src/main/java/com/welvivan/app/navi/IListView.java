/*
 * Holds the message codes posted to list screen handlers and the load and tab-refresh calls a list
 * screen provides; ActTileNavigation handles WAIT, INIT_LIST_FINISH, AUTO_LIVE_RUN and EMPTY.
 */
package com.welvivan.app.navi;

import java.util.Map;

public interface IListView {
	final int WAIT = 0;
	final int INIT_LIST = 1;
	final int LIST_CHANGE = 2;
	final int LIST_RESET = 3;
	final int MORE = 4;
	final int INIT_LIST_FINISH = 5;
	final int AUTO_LIVE_RUN = 6;
	final int EMPTY = 7;
	final int CLICK = 8;
	final int DELETE_LOCAL_CONTENTS = 9;
	final int SELECT_ITEM = 10;
	final int MORE_UPDATE = 11;
	
	boolean init(String url, Map<String, String> params);
	boolean more();
	void update();
	void setTabRefresh(int whichTab);
	boolean getTabRefresh(int whichTab);
	void startAutoRun();
}
