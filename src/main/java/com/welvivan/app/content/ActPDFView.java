/*
 * Shows a PDF in a WebBrowser view by loading URL.PDF_VIEWER with embedded=true and the "pdf_url"
 * intent extra as the url query value, then turns on built-in zoom.
 */
package com.welvivan.app.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.control.WebBrowser;

public class ActPDFView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view);

        Intent intent = getIntent();
        
        WebBrowser picture_webview = (WebBrowser)findViewById(R.id.pdf_webview);
        picture_webview.loadUrl(URL.PDF_VIEWER + "?" +
        		"embedded=true&url=" + intent.getStringExtra("pdf_url"));
        picture_webview.getSettings().setBuiltInZoomControls(true);
        
	}
}
