package com.welvivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvivan.AppBase;
import com.welvivan.app.channel.ActChannelIcon;
import com.welvivan.app.home.ActHome;
import com.welvivan.tab.TabManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActMainTest extends AppBase {

	@Test
	public void launchOpensTheTimelineWithTheStationsTabs() throws Exception {
		Activity timeline = launch();
		assertTrue(timeline instanceof ActHome);
		waitUntil(() -> texts(timeline.findViewById(android.R.id.content)).contains("Grace and Peace"));
		assertEquals(server.data.getJSONObject("station").getJSONArray("tabs").length(), TabManager.getSize());
		assertEquals("#336699", ActMain.mainColor);
		assertTrue(timeline.getFileStreamPath("icon0").exists());
	}

	@Test
	public void theNavigationBarsRefreshAndSearchCanBeTapped() throws Exception {
		Activity timeline = launch();
		float dp = timeline.getResources().getDisplayMetrics().density;
		for (int id : new int[] { R.id.btnLeftRefresh, R.id.btnRightSearch }) {
			View button = timeline.findViewById(id);
			assertTrue(button.isShown() && button.getWidth() >= 32 * dp && button.getHeight() >= 32 * dp);
		}
	}

	@Test
	public void tabClickOpensTheTabsScreenWithItsExtras() throws Exception {
		Activity timeline = launch();
		ActMain.setCurrentTab(timeline, 2);
		Intent music = nextStarted();
		assertEquals(ActChannelIcon.class.getName(), music.getComponent().getClassName());
		assertEquals("2", music.getStringExtra("categoryIdx"));
		assertEquals("specific_category", music.getStringExtra("channelType"));
		assertEquals(2, music.getIntExtra("WHICHTAB", -1));
		assertTrue(timeline.isFinishing());
	}

	@Test
	public void finishExtraClosesTheApp() {
		Activity main = Robolectric.buildActivity(ActMain.class, new Intent().putExtra("finish", true)).setup().get();
		assertTrue(main.isFinishing());
	}
}
