/*
 * Exercises tab 21 as a store of purchased content. Without a login it sends the user to the login
 * dialog; with one it lists, downloads, plays from storage and deletes a purchase. The long test
 * adds the purchase to the server data after the empty list has shown, then reopens the tab so the
 * list reloads. It then checks the download database, the file on disk and the intents the screens
 * start, with the server down during playback.
 */
package com.welvivan.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.db.DownloadDBConnector;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActPurchaseTest extends AppBase {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String shown(Activity screen) {
		// Text of the content area, which the waits poll until the lists have loaded.
		return texts(screen.findViewById(R.id.layoutContent));
	}

	@Test
	public void storeTabAsksForLoginFirst() throws Exception {
		openTab(21);
		assertEquals(TransparentLoginDialog.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void purchaseIsListedDownloadedThenStoredOpenedOfflineAndDeleted() throws Exception {
		loginAs("hong");
		Activity empty = openTab(21);
		// The list starts empty because the server holds no purchase for this user yet.
		waitUntil(() -> shown(empty).contains("There is nothing to show."));

		// hong buys the paid sermon
		server.data.getJSONArray("purchases").put(new JSONObject().put("usr_id", "hong").put("ct_guid", "ct_store1")
				.put("service_type", "download").put("date", "2012.12.12"));
		// Setting the current tab starts the store screen again, and that fresh ActPurchase loads
		// the new purchase.
		ActMain.setCurrentTab(context, 21);
		ActPurchase store = open(nextStarted());
		waitUntil(() -> shown(store).contains("Easter Sermon\n2012.12.12\nSave\n"));

		ListView list = (ListView) store.findViewById(R.id.list);
		list.getChildAt(0).findViewById(R.id.btnDown).performClick();
		// Waits for both conditions: the database has the content, and the row has left the
		// purchase list.
		waitUntil(() -> DownloadDBConnector.existData(context, "ct_store1") && list.getCount() == 0);
		File file = new File(Util.getFileStorageDirectory(context), "audio.wav");
		// A non-empty file shows the download wrote data to disk.
		assertTrue(file.length() > 0);

		// the storage: the stored sermon plays from its file, with the server down
		server.down = true;
		// With the server down, the storage list and the player intent can come only from the
		// database and the stored file.
		store.findViewById(R.id.btnRight).performClick();
		waitUntil(() -> texts(store.findViewById(R.id.layoutContent)).contains("Easter Sermon"));
		ListView stored = (ListView) store.getSupportFragmentManager().findFragmentByTag(FragmentStorageList.class.getName())
				.getView().findViewById(R.id.list);
		stored.performItemClick(stored.getChildAt(0), 0, 0);
		Intent play = nextStarted();
		assertEquals(ActAudioPlayer.class.getName(), play.getComponent().getClassName());
		// The player receives the local file path as its url, not a server address.
		assertEquals(file.getAbsolutePath(), play.getStringExtra("url"));

		// edit shows the delete buttons, which delete the content and its file
		assertEquals(View.GONE, stored.getChildAt(0).findViewById(R.id.btnDown).getVisibility());
		// Edit mode reuses each row's btnDown, which stays GONE outside edit mode, as the Delete
		// button.
		store.findViewById(R.id.btnEdit).performClick();
		waitUntil(() -> stored.getChildAt(0).findViewById(R.id.btnDown).getVisibility() == View.VISIBLE);
		assertEquals("Done\n", texts(store.findViewById(R.id.btnEdit)));
		assertEquals("Delete\n", texts(stored.getChildAt(0).findViewById(R.id.btnDown)));
		stored.getChildAt(0).findViewById(R.id.btnDown).performClick();
		// One delete removes the row, and the checks below confirm the database entry and the file
		// are gone as well.
		waitUntil(() -> stored.getCount() == 0);
		assertFalse(DownloadDBConnector.existData(context, "ct_store1"));
		assertFalse(file.exists());
	}
}
