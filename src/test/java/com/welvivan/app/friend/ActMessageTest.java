/*
 * Drives the message-compose flow against the test server: a member row or a channel intent opens
 * a chooser, sliding its thumb and pressing its record button picks the kind of message, and the
 * compose activity that follows sends it. Each test then reads the server's "messages" array and
 * the alert shown last to check the stored fields, the attached file and the error cases. The
 * helpers share the server fixture and Robolectric's latest-dialog record, so alert() always reads
 * whichever alert was shown most recently in the test.
 */
package com.welvivan.app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvivan.AppBase;
import com.welvivan.app.Config;
import com.welvivan.app.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActMessageTest extends AppBase {

	/** The user slides the chooser's thumb to x on the slider line. */
	private static void slideTo(Activity chooser, int x) {
		// The touch goes to the slider line, and its x decides where the thumb is placed.
		View line = chooser.findViewById(R.id.Simg_slider_line);
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same x and timestamp, so the chooser sees a press and release at
		// one point rather than a drag.
		line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * Fills the message and sender, presses send, and returns the server's first message. That is
	 * the one just sent only while the array started empty.
	 */
	private static JSONObject sendAndWait(Activity compose, String message, String from) throws Exception {
		((EditText) compose.findViewById(R.id.FMessageEdit)).setText(message);
		((EditText) compose.findViewById(R.id.EditFFrom)).setText(from);
		compose.findViewById(R.id.btnFRight).performClick();
		// Both conditions are awaited because the alert and the server's record need not appear
		// together, and reading either one early would race.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && server.data.getJSONArray("messages").length() > 0);
		return server.data.getJSONArray("messages").getJSONObject(0);
	}

	/** The text of the alert shown last: its title or its message. */
	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Adding the empty string joins the two CharSequence values as text with no separator, so
		// an alert with an empty title compares equal to its message alone.
		return (alert == null) ? null : shadowOf(alert).getTitle() + "" + shadowOf(alert).getMessage();
	}

	@Test
	public void aTextMessageToAMemberReachesTheServer() throws Exception {
		Activity members = openTab(18);
		ListView list = (ListView) members.findViewById(R.id.layout_contentList);
		// Row 1 is the member row used below, so the list must hold more than one child before
		// that row is touched.
		waitUntil(() -> list.getChildCount() > 1);
		View send = list.getChildAt(1).findViewById(R.id.LayoutSendMessage);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent to the send area. The next started activity is then taken as
		// the chooser.
		send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Activity chooser = open(nextStarted());
		// Two thirds along the line is the position this test expects to yield a text message, as
		// the ct_type check below confirms.
		slideTo(chooser, chooser.findViewById(R.id.Simg_slider_line).getWidth() * 2 / 3);
		chooser.findViewById(R.id.Sbtn_record).performClick();
		Activity compose = open(shadowOf(chooser).getNextStartedActivity());
		// The compose screen must name the chosen recipient before anything is sent.
		assertTrue(texts(compose.findViewById(android.R.id.content)).contains("Kim Family"));

		JSONObject sent = sendAndWait(compose, "Hello Kim & all", "Hong");
		// A member message is stored with ch_type "L" and a sendto of "@v:" plus the member id;
		// the channel post in the next test uses "G" with ch_idx instead.
		assertEquals("L", sent.getString("ch_type"));
		assertEquals("@v:m_kim", sent.getString("sendto"));
		assertEquals("Hello Kim & all", sent.getString("message"));
		assertEquals("Hong", sent.getString("sender"));
		assertEquals("text", sent.getString("ct_type"));
		assertEquals("Your message was sent.", alert());
		// Confirming the success alert finishes compose with result code 601 for its caller.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(compose::isFinishing);
		assertEquals(601, shadowOf(compose).getResultCode());
	}

	@Test
	public void aPicturePostedToAChannelReachesTheServerWithItsFile() throws Exception {
		Config.station = server.data.getJSONObject("station"); // the app has started
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		// The picked picture is copied into the app's files directory, so the pick result can
		// point at a file URI whose path and bytes are compared with what the server got.
		Files.copy(new File("stubs/server/files/img/content.png").toPath(), picture.toPath());
		Activity chooser = open(new Intent(RuntimeEnvironment.getApplication(), TransparencySend.class)
				.putExtra("thumb", server.base + "/files/img/channel.png").putExtra("id", "ch_youth")
				.putExtra("name", "Youth Group").putExtra("ChannelPost", true));
		// x = 10000 lies beyond the line's width, and in this flow that choice starts an
		// ACTION_PICK, which is asserted below.
		slideTo(chooser, 10000);
		chooser.findViewById(R.id.Sbtn_record).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result is fed back by hand with the file's URI, as a gallery would return it,
		// and only then does the chooser start compose.
		shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity compose = open(shadowOf(chooser).getNextStartedActivity());
		assertEquals(View.VISIBLE, compose.findViewById(R.id.ImageViewFWith).getVisibility());

		JSONObject sent = sendAndWait(compose, "Camp photo", "Hong");
		assertEquals("G", sent.getString("ch_type"));
		assertEquals("ch_youth", sent.getString("ch_idx"));
		assertEquals("picture", sent.getString("ct_type"));
		assertEquals("Camp photo", sent.getString("message"));
		// The server's file record keeps the local path as its name and the bytes Base64-encoded,
		// so decoding the content must give back the copied picture exactly.
		assertEquals(picture.getPath(), sent.getJSONObject("file").getString("name"));
		assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
				Base64.getDecoder().decode(sent.getJSONObject("file").getString("content"))));
	}

	@Test
	public void emptyFieldsAndARefusedMessageAreReported() throws Exception {
		Config.station = server.data.getJSONObject("station"); // the app has started
		// Compose is opened directly for member "m_gone", with no chooser in between.
		Activity compose = open(new Intent(RuntimeEnvironment.getApplication(), ActMessage.class).putExtra("index", 3)
				.putExtra("id", "m_gone").putExtra("name", "Gone Member"));
		// With both fields empty, the message is reported first, so the message check must precede
		// the name check.
		compose.findViewById(R.id.btnFRight).performClick();
		assertEquals("Please input your message", alert());
		((EditText) compose.findViewById(R.id.FMessageEdit)).setText("Hello");
		compose.findViewById(R.id.btnFRight).performClick();
		assertEquals("Please input your name", alert());
		// the member has left the station: the server refuses the message
		((EditText) compose.findViewById(R.id.EditFFrom)).setText("Hong");
		compose.findViewById(R.id.btnFRight).performClick();
		// The refusal arrives asynchronously, hence the wait on the alert text. The empty array
		// afterwards shows nothing was stored.
		waitUntil(() -> "transfer failed".equals(alert()));
		assertEquals(0, server.data.getJSONArray("messages").length());
	}
}
