/*
 * Checks the random channel tab, station tab 15: it gets channels from the server 20 at a time and
 * shows every channel as the pager is turned. It asks for the second page but no third, and a tap
 * on a tile, or on a row's picture, opens that channel's ActHome. The helpers search the pager's
 * view tree depth-first for the view a tap should reach.
 */
package com.welvivan.app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.home.ActHome;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTImageViewImpl;
import com.welvivan.lib.templete.view.fragment.LTViewPager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ActChannelRandomTest extends AppBase {

	@Test
	public void randomTabPagesThroughTheChannelsAndAsksForMoreAtTheEnd() throws Exception {
		// 30 channels: the tab gets them 20 at a time
		JSONArray channels = server.data.getJSONArray("channels");
		for (int i = 1; i <= 20; i++) {
			// Each added channel copies the first one through its JSON text, so putting a new guid
			// and name leaves the original as it was.
			channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("ch_guid", "ch_more" + i).put("ch_name", "More " + i));
		}
		Activity tab = openTab(15);
		waitUntil(() -> tab.findViewById(R.id.pager) != null);
		LTViewPager pager = (LTViewPager) tab.findViewById(R.id.pager);
		Set<String> shown = new HashSet<String>();
		// Each pass gathers the pager's visible texts and turns one page; the looper runs between
		// passes, so the loop ends once More 20, added last, has been shown.
		waitUntil(() -> {
			shown.addAll(Arrays.asList(texts(pager).split("\n")));
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			return shown.contains("More 20");
		});
		for (int i = 0; i < channels.length(); i++) {
			assertTrue(channels.getJSONObject(i).getString("ch_name"), shown.contains(channels.getJSONObject(i).getString("ch_name")));
		}
		assertTrue(server.log.toString().contains("/api/channel?ver=6&cpp=20&app_type=group&in_design=true&page=2&"));
		// the server has no third page
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// One pass gives the tab a chance to ask for more at the last page; 30 channels fill only
		// two pages of 20.
		waitUntil(() -> true);
		assertFalse(server.log.toString().contains("page=3"));

		// a channel of the second page opens
		tappable(pager, "More 20").performClick();
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_more20", home.getStringExtra("ch_guid"));
	}

	@Test
	public void aTapOnARowsPictureOpensItsChannelAsATapOnItsNameDoes() throws Exception {
		JSONArray channels = server.data.getJSONArray("channels");
		JSONObject sample = channels.getJSONObject(0);
		server.data.put("channels", channels = new JSONArray());
		for (int i = 1; i <= 20; i++) {
			channels.put(new JSONObject(sample.toString()).put("ch_guid", "ch_psalm" + i).put("ch_name", "Psalm " + i));
		}
		Activity tab = openTab(15);
		waitUntil(() -> tab.findViewById(R.id.pager) != null);
		LTViewPager pager = (LTViewPager) tab.findViewById(R.id.pager);
		LTImageViewImpl[] picture = new LTImageViewImpl[1];
		// a row whose name opens the channel (the rows are chosen at random)
		waitUntil(() -> {
			// rowPicture gives null on a page with no tappable row, so pages are turned until one
			// has it.
			picture[0] = rowPicture(pager);
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			return picture[0] != null;
		});
		picture[0].findViewById(R.id.selector2_layout).performClick();
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		// Removing the 8-letter prefix ch_psalm from the opened guid gives the number, e.g.
		// ch_psalm12 gives Psalm 12, which must be the name tagged on the tapped picture.
		assertEquals("Psalm " + home.getStringExtra("ch_guid").substring(8), ((LTChannelInfo) picture[0].getTag()).getChannelName());
	}

	/** The view a tap on a channel's tile reaches. */
	private static View tappable(View view, String name) {
		return find(view, v -> v.hasOnClickListeners() && v.getTag() instanceof LTChannelInfo
				&& ((LTChannelInfo) v.getTag()).getChannelName().equals(name));
	}

	/** The picture of a row whose layout a tap on the name reaches. */
	private static LTImageViewImpl rowPicture(View view) {
		return (LTImageViewImpl) find(view, v -> v instanceof LTImageViewImpl && ((View) v.getParent()).hasOnClickListeners());
	}

	/**
	 * Preorder search: the view itself, then each child in turn; null when nothing in the tree
	 * matches.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
