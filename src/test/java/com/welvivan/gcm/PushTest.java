/*
 * Tests push handling against the server: registration at launch, saving notice channels,
 * notifications built from received messages, their taps, and the network receiver. Robolectric
 * only records service starts, so runStarted polls for the next recorded start of a given
 * IntentService and runs its handleIntent on the test thread. push broadcasts a GCM RECEIVE intent
 * and then runs GCMIntentService that way. startedBy follows the chain of screens a notification
 * tap opens, one intent at a time. Several waits read the server's device list and request log.
 */
package com.welvivan.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gcm.GCMRegistrar;
import com.welvivan.AppBase;
import com.welvivan.app.Common;
import com.welvivan.app.chat.ActChat;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.more.ActMore;
import com.welvivan.db.LocalSharePreference;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import welvivan.NAMASTE.app.GCMIntentService;

/** Push: the registration at start, the notice channels, the notifications and their taps. */
public class PushTest extends AppBase {

	/** Runs the next start of the service, as Android would (Robolectric only records the start). */
	private static <T extends IntentService> void runStarted(Class<T> service) throws Exception {
		// A one-element array lets the lambda store the intent. Recorded starts of other services
		// are used up and skipped while polling.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(service.getName()));
		// handleIntent runs onHandleIntent on this thread, so the service's work is done when this
		// returns.
		Robolectric.buildIntentService(service, started[0]).create().handleIntent();
	}

	private static String pushIdx() {
		// Reads the push index the app stored in its C2DM_INFO preferences.
		return (String) new LocalSharePreference(RuntimeEnvironment.getApplication(), "C2DM_INFO").getValue("push_idx", "");
	}

	/** The device the stand-in holds once the app has registered it and then its notice channels. */
	private static JSONObject registeredDevice() throws Exception {
		// Waits for exactly one device and for its channels key, since the channels are saved to
		// the device after it is registered.
		waitUntil(() -> server.data.getJSONArray("devices").length() == 1
				&& server.data.getJSONArray("devices").getJSONObject(0).has("channels"));
		return server.data.getJSONArray("devices").getJSONObject(0);
	}

	@Test
	public void theAppRegistersForPushAtStartThenItsNoticeChannels() throws Exception {
		// the channels chosen earlier on the notification settings page
		LocalSharePreference chosen = new LocalSharePreference(RuntimeEnvironment.getApplication(), "NotiChildDB");
		// Chosen channels are stored before launch, so the registration at start sends them.
		chosen.addValueEditor("ch_sermon", true);
		chosen.addValueEditor("ch_hymns", true);
		chosen.commit();

		launch();
		runStarted(GCMIntentService.class);
		JSONObject device = registeredDevice();
		assertEquals(pushIdx(), device.getString("push_idx"));
		assertEquals(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), device.getString("udid"));
		// The channels come back as ch_hymns then ch_sermon, not in the order they were stored.
		assertEquals("[\"ch_hymns\",\"ch_sermon\"]", device.getJSONArray("channels").toString());
	}

	@Test
	public void aLapsedSessionIsRenewedAndNoticesCanBeTurnedOff() throws Exception {
		launch();
		// Clearing the sessions makes the app log in again: the launch login plus the renewed one
		// give the count of 2.
		server.sessions.clear();
		runStarted(GCMIntentService.class);
		JSONObject device = registeredDevice();
		assertEquals(2, Collections.frequency(server.log, "POST /api/group_login"));

		// Done on the settings page with notifications off: no channels
		LocalSharePreference chosen = new LocalSharePreference(RuntimeEnvironment.getApplication(), "NotiChildDB");
		chosen.addValueEditor("ch_sermon", true);
		chosen.commit();
		// The channels key is removed so that the wait below sees only the app's next save.
		device.remove("channels");
		// REGISTRATION false marks notifications as off, so the app saves an empty channel list
		// even though ch_sermon is chosen.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(NotificationReceiver.BROADCAST_CH_NOTIFICATION).putExtra("REGISTRATION", false));
		waitUntil(() -> device.has("channels"));
		assertEquals(0, device.getJSONArray("channels").length());
	}

	@Test
	public void aNewContentPushShowsANotificationWhoseTapOpensTheTimeline() throws Exception {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("{\"title\":\"Sunday Sermons\",\"msg\":\"A new sermon\",\"scheme\":\"vp://app.welvivan.com/new_content?ch_guid=ch_sermon\"}");
		// The app posts this notice under id 1.
		Notification notice = shadowOf(notices).getNotification(1);
		assertEquals("Sunday Sermons", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new sermon", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap's pending intent starts GCMActionService, which is run by hand and then starts a
		// screen.
		notice.contentIntent.send();
		runStarted(GCMActionService.class);
		// Opening the screen the service started leads to ActMore, and opening ActMore leads to
		// the timeline home screen.
		Intent more = startedBy(nextStarted());
		assertEquals(ActMore.class.getName(), more.getComponent().getClassName());
		Intent timeline = startedBy(more);
		assertEquals(ActHome.class.getName(), timeline.getComponent().getClassName());
		assertEquals("timeLine", timeline.getStringExtra("home_type"));
	}

	@Test
	public void aChatPushShowsANotificationWhoseTapOpensTheChat() throws Exception {
		launch();
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// after a channel notice
		push("{\"title\":\"Hymns\",\"msg\":\"A new hymn\",\"scheme\":\"vp://app.welvivan.com/new_content?ch_guid=ch_hymns\"}");
		push("{\"title\":\"lee\",\"msg\":\"See you at choir\",\"scheme\":\"vp://app.welvivan.com/chat\"}");
		// Both pushes use id 1, so the chat notice has replaced the channel notice.
		Notification notice = shadowOf(notices).getNotification(1);
		assertEquals("lee", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		notice.contentIntent.send();
		runStarted(GCMActionService.class);
		Intent chat = startedBy(nextStarted());
		assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void theNetworkReceiverKeepsTheNetworkStateCurrent() throws Exception {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is set to mobile only, with no Wi-Fi info, before the broadcast has the
		// receiver read it.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The condition is true at once; the call serves only to let the broadcast's work run
		// before the flags are read.
		waitUntil(() -> true);
		assertTrue(Common.NETWORK_3G && !Common.NETWORK_WIFI && !Common.NETWORK_NOT_CONNECTED);
		// back on line, the app logs in to the group again
		waitUntil(() -> Collections.frequency(server.log, "POST /api/group_login") == 2);

		// EXTRA_NO_CONNECTIVITY set to true marks the device offline, whatever the network info
		// still says.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		waitUntil(() -> true);
		assertTrue(Common.NETWORK_NOT_CONNECTED);
	}

	/** A push message as GCM hands it to the app. */
	private static void push(String msg) throws Exception {
		// The body is a JSON string under the msg extra, and its scheme, new_content with a
		// ch_guid or chat, decides what a tap opens.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
		// Earlier recorded starts are cleared, so runStarted picks up the start this broadcast
		// causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		runStarted(GCMIntentService.class);
	}

	/** Shows the screen of an intent of the app and returns the intent of the next screen it starts. */
	private static Intent startedBy(Intent intent) throws Exception {
		open(intent);
		return nextStarted();
	}
}
