/*
 * Tests for fixed tile layouts. A tile tab loads each channel's picture into its own slot, falls
 * back to a default picture, and opens a tapped channel's home. An empty channel list shows a
 * message, and the library's own sample screens build their tiles. width reports 0 until a slot
 * holds a visible bitmap, so tests poll it until the pictures have loaded.
 */
package com.welvivan.lib.templete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.welvivan.AppBase;
import com.welvivan.app.home.ActHome;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTImageViewImpl;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The fixed tiles (LTFixedViewRenderingImpl): the TILE_* channel tabs and the library's own LT5Activity. */
public class FixedTileTest extends AppBase {

	@Test
	public void tileTabShowsItsChannelsInItsLayoutAndATapOpensOne() throws Exception {
		// the third channel's tile picture is missing on the server
		server.data.getJSONArray("channels").getJSONObject(2).put("ch_thumb_template", server.base + "/files/img/none.png");
		Activity tab = openTab(9); // TILE_3_1
		// Pictures load independently, so all three slots are awaited before any assertion.
		waitUntil(() -> width(tab, R.id.img_channelthumb1) > 0 && width(tab, R.id.img_channelthumb2) > 0
				&& width(tab, R.id.img_channelthumb3) > 0);
		// This layout has three slots only.
		assertNull(tab.findViewById(R.id.img_channelthumb4));
		assertEquals("Sunday Sermons", name(tab, R.id.img_channelthumb1));
		assertEquals("Bible Study", name(tab, R.id.img_channelthumb2));
		assertEquals("Youth Group", name(tab, R.id.img_channelthumb3));
		assertEquals(100, width(tab, R.id.img_channelthumb1));
		assertEquals(4, width(tab, R.id.img_channelthumb3)); // the default picture, noimage
		// The progress indicator is hidden once a picture is in place.
		assertEquals(View.GONE, tab.findViewById(R.id.img_channelthumb1).findViewById(R.id.img_progress).getVisibility());

		// The tap goes to the selector layout inside the tile, which carries the click handling.
		tab.findViewById(R.id.img_channelthumb1).findViewById(R.id.selector2_layout).performClick();
		Intent home = nextStarted();
		assertEquals(ActHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ch_sermon", home.getStringExtra("ch_guid"));
	}

	@Test
	public void tileTabWithoutChannelsSaysSo() throws Exception {
		// An empty array, set before the tab opens, leaves no channel for any tile.
		server.data.put("channels", new JSONArray());
		Activity tab = openTab(14);
		// The app's R names layoutContent here, while the other ids come from this package's own
		// R.
		waitUntil(() -> texts(tab.findViewById(com.welvivan.app.R.id.layoutContent)).contains("There is nothing to show."));
	}

	@Test
	public void lt5ActivityShowsItsSampleGrid() throws Exception {
		// The sample screen needs no server tab and fills its grid itself.
		Activity lt5 = Robolectric.buildActivity(LT5Activity.class).setup().get();
		waitUntil(() -> width(lt5, R.id.img_channelthumb1) == 100 && width(lt5, R.id.img_channelthumb2) == 100
				&& width(lt5, R.id.img_channelthumb3) == 100);
		assertEquals("테스트>1", name(lt5, R.id.img_channelthumb1));
		assertEquals("테스트>3", name(lt5, R.id.img_channelthumb3));

		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The exact class is compared, so a subclass would fail.
		assertEquals(LTImageViewImpl.class, test.findViewById(R.id.img_channelthumb).getClass());
	}

	private static String name(Activity activity, int tile) {
		// The tile's tag must be an LTChannelInfo, or the cast throws.
		return ((LTChannelInfo) activity.findViewById(tile).getTag()).getChannelName();
	}

	/** The width of the picture a tile shows, 0 while it loads. */
	private static int width(Activity activity, int tile) {
		View view = activity.findViewById(tile);
		// A missing tile or picture yields 0, as does a hidden one, so a slot still loading never
		// counts as done.
		ImageView thumbnail = (view == null) ? null : (ImageView) view.findViewById(R.id.img_thumbnail);
		Drawable picture = (thumbnail == null) ? null : thumbnail.getDrawable();
		return (picture instanceof BitmapDrawable && thumbnail.getVisibility() == View.VISIBLE)
				? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
	}
}
