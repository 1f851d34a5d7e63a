/*
 * Checks that launching the app shows the design download dialog, that its final text counts every
 * design file as done, and that the dialog has closed by the end.
 */
package com.welvivan.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.welvivan.AppBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CustomDownloadDialogTest extends AppBase {

	@Test
	public void designDownloadShowsItsProgressThenCloses() throws Exception {
		launch();
		Dialog progress = null;
		// If several CustomDownloadDialogs were shown, the last one is kept.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomDownloadDialog) {
				progress = dialog;
			}
		}
		String shown = texts(progress.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("Downloading the design…\n"));
		// the last of the files (the startup image, two per tab, three design images) came whole
		JSONObject station = server.data.getJSONObject("station");
		// With one startup image and four tabs, for example, the count is 1 + 2 × 4 + 3 = 12,
		// shown as "12 / 12 100 %".
		int files = station.getJSONArray("startup").length() + 2 * station.getJSONArray("tabs").length() + 3;
		assertTrue(shown, shown.endsWith(files + "\n/\n" + files + "\n100\n%\n"));
		assertFalse(progress.isShowing());
	}
}
