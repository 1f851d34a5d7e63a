/*
 * Tests the home timeline's content list: paging when scrolled to its end, searches passed in as a
 * search intent, and a live tab. Every test reads the same list view through list(). search()
 * hands a query to the timeline and waits until the server has logged a keyword request before
 * returning the results screen.
 */
package com.welvivan.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ActHomeTest extends AppBase {

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.layout_contentList);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		Activity timeline = launch();
		waitUntil(() -> list(timeline).getCount() > 0);
		int firstPage = list(timeline).getCount();
		// Selecting the last row asks for the next page. The count must then exactly double, which
		// holds while the second page is as long as the first.
		list(timeline).setSelection(firstPage - 1);
		waitUntil(() -> list(timeline).getCount() > firstPage);
		assertEquals(2 * firstPage, list(timeline).getCount());
	}

	private Activity search(String query) throws Exception {
		ActHome timeline = (ActHome) launch();
		// onNewIntent is called directly with ACTION_SEARCH, and the results screen it starts is
		// opened next.
		timeline.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		Activity found = open(nextStarted());
		// Waiting for "keyword=" in the server log ensures the query reached the server before any
		// rows are checked.
		waitUntil(() -> server.log.toString().contains("keyword="));
		return found;
	}

	@Test
	public void searchShowsOnlyMatchingRows() throws Exception {
		Activity found = search("sermon note 1");
		waitUntil(() -> list(found).getCount() > 0);
		String shown = texts(found.findViewById(android.R.id.content));
		// The query "sermon note 1" matches "Sermon Note 12" despite the case difference, and rows
		// without it must not show.
		assertTrue(shown.contains("Sermon Note 12"));
		assertFalse(shown.contains("Grace and Peace"));
	}

	@Test
	public void emptyAnswerShowsTheEmptyText() throws Exception {
		// a locked channel's content is not found either
		Activity found = search("leaders meeting");
		waitUntil(() -> found.findViewById(R.id.empty_textView).getVisibility() == View.VISIBLE);
		assertEquals(0, list(found).getCount());
	}

	@Test
	public void aLiveTabWithNoContentListsTheLiveContentsWithItsSearch() throws Exception {
		JSONArray tabs = server.data.getJSONObject("station").getJSONArray("tabs");
		// The added tab's live entry has an empty ct_guid and ct_type, so the screen has no single
		// content to play and lists the live contents instead.
		tabs.put(new JSONObject().put("ctg_idx", "tabOnAir").put("name", "On Air").put("type", "NORMAL")
				.put("live", new JSONObject().put("ct_guid", "").put("ct_type", "")));
		// ct_live_audio is copied through toString and reparsed, so renaming the copy leaves the
		// original record as it was.
		server.data.getJSONArray("contents").put(new JSONObject(server.find("contents", "ct_guid", "ct_live_audio").toString())
				.put("ct_guid", "ct_vespers").put("ct_name", "Evening Vespers"));
		// The new tab was appended, so its index is the last one.
		Activity live = openTab(tabs.length() - 1);
		assertEquals(ActLive.class, live.getClass());
		waitUntil(() -> list(live).getCount() > 0);
		String shown = texts(list(live));
		assertTrue(shown.contains("Evening Vespers") && shown.contains("Morning Praise"));
		assertFalse(shown.contains("Grace and Peace"));
		assertTrue(live.onSearchRequested());
	}
}
