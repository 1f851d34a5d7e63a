/*
 * Launches the app against the test server and waits until its first screen shows text. It then
 * prints the server address, the screen's class, the tab names and the visible texts, and writes
 * the drawn screen to target/start.png.
 */
package com.welvivan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvivan.tab.TabManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the app from its launcher against the stand-in server, its first screen printed and drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppBase {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + server.base);
		Activity screen = launch();
		// texts ends each shown text with a newline, so this holds once any visible TextView has
		// text.
		waitUntil(() -> texts(screen.findViewById(android.R.id.content)).contains("\n"));
		Thread.sleep(500);
		// With a condition that is already true, waitUntil makes one pass: it runs the started
		// services and the looper once, so work the app's threads finished during the pause
		// reaches the screen.
		waitUntil(() -> true);

		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < TabManager.getSize(); i++) {
			tabs.append(i == 0 ? "" : " | ").append(TabManager.getTabItemInfo(i).name);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("tabs: " + tabs);
		System.out.println("shows:\n" + texts(screen.findViewById(android.R.id.content)));

		View content = screen.findViewById(android.R.id.content);
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
