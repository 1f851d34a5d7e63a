package com.welvivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Config;
import com.welvivan.app.URL;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.media.AudioPlayerService;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubserver.GroupServer;

/** Runs the app under Robolectric against the stand-in server, as the phone and the server would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {

	protected static GroupServer server;
	/**
	 * Keyed by identity, not equals, so two started intents with the same contents are each
	 * delivered once.
	 */
	private static final Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	@BeforeClass
	public static void startServer() throws Exception {
		server = GroupServer.shared();
	}

	@Before
	public void resetState() throws Exception {
		// The server is shared across test classes, so its data is reset before every test, not
		// once per class.
		server.reset();
		delivered.clear();
		// the app's static state lives as long as its process
		Config.station = null;
		ActTabNavigation.clearTab();
		ServerAudioInfo.getInstance().resetAudioInfo();
		// These tab flags are static, so a value set by one test would otherwise carry into the
		// next.
		ActMain.tab1_refresh = ActMain.tab2_refresh = ActMain.tab3_refresh = ActMain.tab4_refresh = false;
		CookieManager.getInstance().removeAllCookie();
		// the phone is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile is removed so that a check of either network type finds only Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Robolectric does not decode: the phone plays each of the stand-in's media files as a 3-minute stream
		for (String file : new File(GroupServer.DIR, "files/media").list()) {
			// The URL must match the one the app plays exactly, or the shadow has no info for it;
			// 180000 ms is the duration and 0 is the preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/files/media/" + file),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
	}

	/** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms on the looper clock give 10 s of app time, and the sleeps give at
		// least 10 s of real time.
		for (int i = 0; i < 500; i++) {
			// Commands started in the previous round are delivered before the looper idles again.
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// A real sleep lets the app's background threads and the server progress, which
			// idleFor does not do.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Hands each intent started for AudioPlayerService to the running service once, as Android does (Robolectric only records them). */
	private static void runStartedServices() {
		ApplicationExt app = (ApplicationExt) RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			// An intent started before the service is bound fails the null check before
			// delivered.add runs, so it is delivered on a later round.
			if (app.mAudioService != null && intent.getComponent() != null && delivered.add(intent)
					&& AudioPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				// The flags and start id are both 0 for every delivered intent.
				app.mAudioService.onStartCommand(intent, 0, 0);
			}
		}
	}

	/** The next activity the app started, or waits for one. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so each call yields a different
		// activity.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates and shows the activity that an intent of the app names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and the first layout, so views have sizes when it
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher and returns the first tab's screen. */
	public static Activity launch() throws Exception {
		Robolectric.buildActivity(ActMain.class).setup();
		return open(nextStarted());
	}

	/** Starts the app from its launcher, then opens tab N as a tab click does, and returns its screen. */
	public static Activity openTab(int index) throws Exception {
		Robolectric.buildActivity(ActMain.class).setup();
		// The first tab's intent is consumed without being opened, so the next intent is the
		// requested tab's.
		nextStarted();
		ActMain.setCurrentTab(RuntimeEnvironment.getApplication(), index);
		return open(nextStarted());
	}

	/** The user logs in on the login page: it sets the login cookie. */
	public static void loginAs(String userId) {
		CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, "usr_id=" + userId + "; path=/");
	}

	/** All texts shown in a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view's whole subtree is skipped, including children that are marked visible
		// themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, so every line holds some text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
