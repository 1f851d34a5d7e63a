package com.welvivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.welvivan.AppBase;
import com.welvivan.app.channel.ActChannelIcon;
import com.welvivan.app.home.ActHome;
import com.welvivan.tab.TabManager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActMainTest extends AppBase {

	@Test
	public void launchOpensTheTimelineWithTheStationsTabs() throws Exception {
		Activity timeline = launch();
		assertTrue(timeline instanceof ActHome);
		waitUntil(() -> texts(timeline.findViewById(android.R.id.content)).contains("Grace and Peace"));
		// There is one tab for each tab in the server's station data.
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
			// With a density of 1.5, the 32 dp minimum means 48 pixels.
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
		// Opening the tab finishes the timeline, so only the tab's screen stays.
		assertTrue(timeline.isFinishing());
	}

	@Test
	public void finishExtraClosesTheApp() {
		Activity main = Robolectric.buildActivity(ActMain.class, new Intent().putExtra("finish", true)).setup().get();
		assertTrue(main.isFinishing());
	}

	@Test
	public void introSkipsAMissingImageAndShowsEachOfTheOthers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Config.station = new JSONObject().put("startup", new JSONArray().put(new JSONObject().put("time", "500"))
				.put(new JSONObject().put("time", "500")).put(new JSONObject().put("time", "500")));
		// This is a static field, so the names stay set for later tests in the same process.
		ActMain.STARTUP_IMAGES = new String[] { "startup_img0", "startup_img1", "startup_img2" };
		// the first image was not downloaded; the others are 10 and 20 pixels wide
		for (int i = 1; i <= 2; i++) {
			OutputStream out = context.openFileOutput(ActMain.STARTUP_IMAGES[i], Context.MODE_PRIVATE);
			// The widths 10 and 20 show which file each call displayed.
			Bitmap.createBitmap(10 * i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		final List<String> shown = new ArrayList<String>();
		// The 3 is the number of startup images, matching the three entries above.
		IntroScheduler intro = new IntroScheduler(context, 3, new IntroScheduler.CallBackIntroImageDone() {
			public void setIntroImage(Bitmap image, boolean isFirst) {
				shown.add(Integer.toString(image.getWidth()));
			}

			public void IntroImageDone() {
				shown.add("done");
			}
		});
		// ActMain asks for the next image when one's time is up
		for (int i = 0; i < 3; i++) {
			intro.executeIntroImageSchedule();
		}
		// Three calls give two images and done, so the missing image uses up no call of its own.
		assertEquals(Arrays.asList("10", "20", "done"), shown);
	}
}
