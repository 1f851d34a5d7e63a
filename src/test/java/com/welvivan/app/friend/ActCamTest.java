/*
 * Takes a photo with ActCam and sends it as a picture message. Robolectric gives no real camera
 * surface, so the test calls every SurfaceHolder callback itself with a 640 by 480 size before
 * pressing the shutter. The shutter finishes the camera screen and starts the compose screen,
 * which the test fills in and sends. The server must then hold a picture message whose base64
 * content matches the stored file.
 */
package com.welvivan.app.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.FrameLayout;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

public class ActCamTest extends AppBase {

	@Test
	public void aPhotoTakenInTheCameraGoesOnToTheMessage() throws Exception {
		Config.station = server.data.getJSONObject("station"); // the app has started
		// The extras name the message's recipient: its id, name and thumbnail.
		Activity cam = open(new Intent(RuntimeEnvironment.getApplication(), ActCam.class).putExtra("index", "2")
				.putExtra("thumb", server.base + "/files/img/channel.png").putExtra("id", "m_kim").putExtra("name", "Kim Family"));
		// The camera view is the first child of camera_frame.
		CamView view = (CamView) ((FrameLayout) cam.findViewById(R.id.camera_frame)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		cam.findViewById(R.id.btn_shutter).performClick();
		assertTrue(cam.isFinishing());

		Activity compose = open(shadowOf(cam).getNextStartedActivity());
		((EditText) compose.findViewById(R.id.FMessageEdit)).setText("Look at this");
		((EditText) compose.findViewById(R.id.EditFFrom)).setText("Hong");
		compose.findViewById(R.id.btnFRight).performClick();
		waitUntil(() -> server.data.getJSONArray("messages").length() > 0);
		JSONObject sent = server.data.getJSONArray("messages").getJSONObject(0);
		assertEquals("picture", sent.getString("ct_type"));
		// The recipient in sendto is built from the id extra.
		assertEquals("@v:m_kim", sent.getString("sendto"));
		// the picture the gallery stored
		File stored = new File(sent.getJSONObject("file").getString("name"));
		// file.name holds the path of the stored photo, and its bytes must match the content that
		// was sent.
		assertTrue(stored.length() > 0);
		assertTrue(Arrays.equals(Files.readAllBytes(stored.toPath()),
				Base64.getDecoder().decode(sent.getJSONObject("file").getString("content"))));
	}
}
