/*
 * Checks the nearby-places screens against a simulated GPS location: the list sorted by distance
 * within a chosen radius, the map page and its marker callback, and the alarm that opens a popup
 * near a place. Before each test, setup grants location permissions and turns on real spinner
 * selection. Afterwards that property is cleared, so later test classes keep the default.
 * nearbyList opens the list from tab 22, registers the service binder the screen will bind to, and
 * sends one location in Seoul; both list tests start from there.
 */
package com.welvivan.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.service.LocationProviderService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class NearbyTest extends AppBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phoneHasGps() {
		// Granted before each test, so every test starts with location access.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// a spinner tells its listener of the selection after its layout, as on a phone
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnerAsBefore() {
		// Clearing the system property keeps real spinner selection from carrying over into tests
		// that run later in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The GPS gives a fix. */
	private void gpsAt(double latitude, double longitude) {
		// Provider, accuracy, time and elapsed realtime are the fields Location.isComplete
		// requires, so the location looks like one a real GPS gives.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow location manager passes the location to the listeners registered for the GPS
		// provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** The nearby list as the More tab opens it, at a place in Seoul. */
	private ActLBS nearbyList() throws Exception {
		openTab(22).findViewById(R.id.layoutLBSList).performClick();
		Intent intent = nextStarted();
		assertEquals("Find Nearby churches", intent.getStringExtra("title"));
		// Android hands the bound service's binder to the screen
		LocationProviderService service = Robolectric.setupService(LocationProviderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationProviderService.class),
				service.onBind(null));
		ActLBS screen = open(intent);
		// the screen binds the service, which asks the GPS for one fix
		shadowOf(Looper.getMainLooper()).idle();
		gpsAt(37.5665, 126.9780);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// Returns only once the list shows rows, which need the server's answer for this location.
		waitUntil(() -> !texts(list).isEmpty());
		return screen;
	}

	@Test
	public void nearbyListShowsThePlacesWithinTheRadiusNearestFirst() throws Exception {
		ActLBS screen = nearbyList();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// 300 m at first
		assertEquals("Namaste Community Church\n1 Church Street, Seoul\n56m\nGrace Church\n20 Sejong-daero, Seoul\n277m\n",
				texts(list));
		// 5 km
		((Spinner) screen.findViewById(R.id.btnSpinner)).setSelection(4);
		// The spinner reports selection 4 only after layout, so the test waits for a place that
		// only the wider radius reaches.
		waitUntil(() -> texts(list).contains("River Church"));
		// Short distances show in whole metres and longer ones in km, as 4.11km shows, and the
		// newly reached place comes last, keeping the list nearest first.
		assertTrue(texts(list), texts(list).endsWith("277m\nHope Chapel\n5 Jong-ro, Seoul\n397m\nRiver Church\n9 Hangang-daero, Seoul\n4.11km\n"));
	}

	@Test
	public void placeOnTheMapOpensItsInfo() throws Exception {
		ActLBS screen = nearbyList();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Position 1 is the second row, Grace Church.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ActMap map = open(nextStarted());
		WebView webView = (WebView) ((FrameLayout) map.findViewById(R.id.layoutContent)).getChildAt(0);
		ShadowWebView page = shadowOf(webView);
		assertEquals("file:///android_asset/Map.html", page.getLastLoadedUrl());
		// The shadow WebView loads no page, so onPageFinished is called by hand; the client
		// answers by loading the resizeMap script.
		page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
		assertEquals("javascript:resizeMap()", page.getLastLoadedUrl());

		// the page calls back when its marker is touched
		((ActMap.JavaScriptInterface) page.getJavascriptInterface("JSInterface")).itemClick(1);
		Activity info = open(nextStarted());
		assertEquals("Name\nGrace Church\nAddress\n20 Sejong-daero, Seoul\n", texts(info.findViewById(R.id.custom_container)));
	}

	@Test
	public void nearbyAlarmRaisesThePopupNearAPlace() throws Exception {
		// Ticking the box starts the location service. Robolectric only records that start, so the
		// test builds the service from the recorded intent and runs onStartCommand itself.
		openTab(22).findViewById(R.id.checkBoxLBS).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(LocationProviderService.class, started).create().startCommand(0, 1);

		// 240 m from the nearest church: nothing
		gpsAt(37.5647, 126.9780);
		// The server log shows the service asked for places within 50 m. The short sleep then
		// gives any popup time to appear before the test asserts that none did.
		waitUntil(() -> server.log.toString().contains("radius=50"));
		Thread.sleep(300);
		assertNull(shadowOf(app).getNextStartedActivity());

		// a minute later, by the church
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		gpsAt(37.5669, 126.9785);
		Activity popup = open(nextStarted());
		assertTrue(texts(popup.findViewById(android.R.id.content)).startsWith("Namaste Community Church within 50m\n"));

		// "view map" reopens the app on the map
		popup.findViewById(R.id.btnViewMap).performClick();
		// The popup started ActMain. Setting it up, then opening the screen it starts, leads to
		// the map intent, each step read with nextStarted.
		Robolectric.buildActivity(com.welvivan.app.ActMain.class, nextStarted()).setup();
		open(nextStarted());
		Intent map = nextStarted();
		assertEquals(ActMap.class.getName(), map.getComponent().getClassName());
		LBSMapData data = (LBSMapData) map.getSerializableExtra(ActMap.LBS_MAP_DATA);
		assertEquals("Namaste Community Church", data.getName());
		// The map data's nearby latitude equals the second location's latitude, within 0.00001.
		assertEquals(37.5669, data.getNearbyLatitude(), 0.00001);
	}
}
