/*
 * Drives tab 22 and the screens it starts, and checks what they show: the station's details, the
 * right button switching between Logout and Login, and the notification channel screen. The
 * channel tests put a device into the server's device list and a push index into the preferences.
 * They then read back the rows the screen's expandable list adapter builds, and the channels that
 * Done saves to that device. Checks that depend on loaded data poll with waitUntil rather than
 * asserting at once.
 */
package com.welvivan.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMIntentServiceInheritance;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreTest extends AppBase {

	@Test
	public void moreTabShowsTheStation() throws Exception {
		// texts puts a newline after each shown string, so contains(text + "\n") matches only
		// where a shown string ends with the text; "1.0" would not match a shown "1.0.1".
		String shown = texts(openTab(22).findViewById(android.R.id.content));
		for (String text : new String[] { "NAMASTE", "Namaste Community Church", "1 Church Street, Seoul",
				server.base + "/files/page.html", "0212345678", "1.0", "Find Nearby churches", "Login" }) {
			assertTrue(text + " in " + shown, shown.contains(text + "\n"));
		}
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		// Logging in before the tab opens makes the button start as Logout. The first click logs
		// out and relabels the same button, and the second click then opens the login dialog.
		loginAs("hong");
		Activity more = openTab(22);
		Button button = (Button) more.findViewById(R.id.btnRightSelector);
		assertEquals("Logout", button.getText().toString());
		button.performClick();
		assertFalse(Util.isLogin(RuntimeEnvironment.getApplication()));
		assertEquals("Login", button.getText().toString());
		// logged out, the button opens the login page
		button.performClick();
		Intent login = nextStarted();
		assertEquals("com.welvivan.app.navi.TransparentLoginDialog", login.getComponent().getClassName());
	}

	@Test
	public void notificationSettingsListTheChannelsAndSaveTheChoice() throws Exception {
		// the device registered for push earlier, with Bible Study chosen
		final JSONObject device = new JSONObject().put("push_idx", "p1").put("channels", new JSONArray().put("ch_bible"));
		// The test keeps this same JSONObject that the server holds, so it can later read the
		// channels that Done saves into it.
		server.data.getJSONArray("devices").put(device);
		// Stores p1 as the app's push index, the same value the device carries as its push_idx.
		LocalSharePreference push = new LocalSharePreference(RuntimeEnvironment.getApplication(), GCMIntentServiceInheritance.C2DM_INFO);
		push.addValueEditor(GCMIntentServiceInheritance.PUSH_IDX, "p1");
		push.commit();

		openTab(22).findViewById(R.id.MoreLinearNotificationChannels).performClick();
		SettingNotificationChannel screen = open(nextStarted());
		assertEquals("Notification channels", ((TextView) screen.findViewById(R.id.textBarTitle)).getText().toString());
		final ExpandableListView list = screen.getExpandableListView();
		// The adapter appears only once the channels have loaded, so the test polls for it before
		// counting groups.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Sermons\n", texts(adapter.getGroupView(0, true, null, list)));
		// forced channels are locked, hidden ones left out
		String[] sermons = { "Sunday Sermons locked checked", "Bible Study checked", "Youth Group", "Church Homepage", "Sermon Downloads" };
		// Group 0 has five rows. Sunday Sermons is locked and already checked, Bible Study is
		// checked from the device's saved channels, and the other three start unchecked.
		assertEquals(sermons.length, adapter.getChildrenCount(0));
		for (int i = 0; i < sermons.length; i++) {
			assertEquals(sermons[i], shown(adapter.getChildView(0, i, false, null, list)));
		}
		assertEquals("Music\n", texts(adapter.getGroupView(1, true, null, list)));
		assertEquals("Hymns", shown(adapter.getChildView(1, 0, false, null, list)));

		// Bible Study off, Youth Group on, all of Music on
		list.expandGroup(0);
		// Each click uses the row's flat position, which ExpandableListView maps back to group 0
		// and child 1 or 2; that position exists only once the group is expanded. The clicks
		// toggle, so Bible Study turns off and Youth Group turns on.
		for (int child : new int[] { 1, 2 }) {
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
			list.performItemClick(adapter.getChildView(0, child, false, null, list), flat, child);
		}
		((CheckBox) adapter.getGroupView(1, true, null, list).findViewById(R.id.checkBoxCategory)).performClick();
		assertEquals("Youth Group checked", shown(adapter.getChildView(0, 2, false, null, list)));
		assertEquals("Choir checked", shown(adapter.getChildView(1, 1, false, null, list)));

		screen.findViewById(R.id.btnDone).performClick();
		assertTrue(screen.isFinishing());
		// Saving completes after the screen finishes, so the test waits until the device's
		// channels differ from the seeded ["ch_bible"] before reading them.
		waitUntil(() -> !device.getJSONArray("channels").toString().equals("[\"ch_bible\"]"));
		HashSet<String> saved = new HashSet<String>();
		for (int i = 0; i < device.getJSONArray("channels").length(); i++) {
			saved.add(device.getJSONArray("channels").getString(i));
		}
		// The channels are compared as a set, so their saved order does not matter; ch_bible is
		// absent after its row was turned off.
		assertEquals(new HashSet<String>(Arrays.asList("ch_youth", "ch_hymns", "ch_choir", "ch_radio", "ch_tv")), saved);
	}

	@Test
	public void notificationSettingsListTheChannelsBeforeThePushRegistration() throws Exception {
		// No push index is stored here, yet the channel screen still builds both groups.
		openTab(22).findViewById(R.id.MoreLinearNotificationChannels).performClick();
		SettingNotificationChannel screen = open(nextStarted());
		final ExpandableListView list = screen.getExpandableListView();
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	/** A channel row as the user sees it: its name, and whether it shows the lock and the check. */
	private static String shown(View row) {
		// Builds strings such as "Sunday Sermons locked checked": the name, then " locked" and "
		// checked" only for icons that are VISIBLE, so an INVISIBLE or GONE icon adds nothing.
		return ((TextView) row.findViewById(R.id.textChannelName)).getText()
				+ (row.findViewById(R.id.channelLock).getVisibility() == View.VISIBLE ? " locked" : "")
				+ (row.findViewById(R.id.channelSelected).getVisibility() == View.VISIBLE ? " checked" : "");
	}
}
