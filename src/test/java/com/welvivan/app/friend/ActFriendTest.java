/*
 * Tests the members tab, opened as tab 18, which lists the station's members and searches them.
 * The list must first show the tag names and station names, and a refresh must pick up a member
 * added to the server data. A search arrives as an ACTION_SEARCH intent through onNewIntent, and
 * the screen answers by starting a results screen, which the test opens and reads.
 */
package com.welvivan.app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.R;

import org.json.JSONObject;
import org.junit.Test;

public class ActFriendTest extends AppBase {

	/**
	 * Waits until the list has at least one row, then returns the text of all its rows.
	 */
	private static String rows(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.layout_contentList);
		waitUntil(() -> list.getChildCount() > 0);
		return texts(list);
	}

	@Test
	public void membersTabListsTheStationsMembersRefreshesAndSearches() throws Exception {
		Activity screen = openTab(18);
		String rows = rows(screen);
		// the tag's name, or the member's station name when the tag has none; members of other stations are left out
		assertTrue(rows.contains("Hong Gildong\nHong Family\n"));
		assertTrue(rows.contains("Kim Minsu\nKim Family\n"));
		assertTrue(rows.contains("Lee Younghee\nLee Younghee\n"));
		assertFalse(rows.contains("Park"));

		// a member joins; the refresh button shows them
		server.data.getJSONArray("members").put(new JSONObject("{'station':'st1','st_guid':'m_choi','usr_id':'choi',"
				+ "'st_name':'Choi Family','st_thumbnail':'','tag':{'name':'Choi Yuna'}}"));
		screen.findViewById(R.id.btnLeftRefresh).performClick();
		ListView list = (ListView) screen.findViewById(R.id.layout_contentList);
		waitUntil(() -> texts(list).contains("Choi Yuna"));

		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kim");
		((ActFriend) screen).onNewIntent(search);
		Activity found = open(nextStarted());
		String foundRows = rows(found);
		// Only Kim matches "kim", so the results hold exactly one row.
		assertEquals("Kim Minsu\nKim Family\n", foundRows);

		// a search that matches nobody
		((ActFriend) screen).onNewIntent(search.putExtra(SearchManager.QUERY, "nobody"));
		Activity none = open(nextStarted());
		waitUntil(() -> texts(none.findViewById(android.R.id.content)).contains("There is nothing to show."));
	}
}
