/*
 * Shows one picture, given by the picture_url extra, in a WebBrowser view that starts zoomed out
 * to fit the screen and then allows pinch zoom; without the extra it only shows a message dialog.
 */
package com.welvivan.app.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.control.WebBrowser;

public class ActPictureView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view);

		Intent intent = getIntent();
		if (intent.getStringExtra("picture_url") == null) {
			Common.alertDialogOkMessage_Show("URL is not available", this, true);
			// Returning here leaves the web view unconfigured, with nothing loaded.
			return;
		}

		WebBrowser picture_webview = (WebBrowser)findViewById(R.id.picture_webview);
		// the whole picture fits the screen first, then zooms
		picture_webview.getSettings().setUseWideViewPort(true);
		picture_webview.getSettings().setLoadWithOverviewMode(true);
		picture_webview.getSettings().setBuiltInZoomControls(true);
		picture_webview.loadUrl(intent.getStringExtra("picture_url"));
	}
}
