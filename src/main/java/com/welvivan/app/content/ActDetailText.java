/*
 * Shows a text content item as plain text, inline HTML or a live web page, chosen by descType, and
 * adds no play button. The two web modes hide the top bar and description title so the WebView
 * takes the screen. The URL mode treats ct_desc as an address, keeps followed links inside the
 * same WebView and hands downloads to another app.
 */
package com.welvivan.app.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.module.JSONParser;

public class ActDetailText extends ActDetailContent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        try {
        	switch (descType) {
	    	case TEXT:
				((ScrollView)findViewById(R.id.scrollTextDesc)).setVisibility(View.VISIBLE);
				if(jsonItem.getString("ct_no_title").compareTo("Y") == 0)
					textDesc.setText(jsonItem.getString("ct_name"));
				else {
					textDesc.setSelected(true);
					textDesc.setText(JSONParser.getJSONString(jsonItem, "ct_desc"));
				}
	    		break;
			case HTML:
				layout_detail_top_bar.setVisibility(View.GONE);
				TextView scrollTextDesc_title = (TextView)findViewById(R.id.descriptionTitle);
				scrollTextDesc_title.setVisibility(View.GONE);
	    		
				webDesc.setVisibility(View.VISIBLE);
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.setVerticalScrollbarOverlay(true);
				// The empty base URL and a body style with zero margin and padding wrap the HTML
				// fragment from ct_desc before it is shown.
				webDesc.loadDataWithBaseURL("", "<body style=\"margin:0px;" +
						"padding:0px;\">" + jsonItem.getString("ct_desc"), "text/html", "utf-8", null);
				break;
			case URL:
				layout_detail_top_bar.setVisibility(View.GONE);
				TextView scrollTextDesc_title2 = (TextView)findViewById(R.id.descriptionTitle);
				scrollTextDesc_title2.setVisibility(View.GONE);
				
				webDesc.setVisibility(View.VISIBLE);
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.getSettings().setBuiltInZoomControls(true);
				// LOAD_NO_CACHE makes each load fetch the page fresh instead of reading the
				// WebView cache.
				webDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webDesc.getSettings().setSupportMultipleWindows(false);
				webDesc.getSettings().setPluginState(WebSettings.PluginState.ON);
				webDesc.setVerticalScrollbarOverlay(true);
				// A download started by the page is passed as an ACTION_VIEW intent to whichever
				// app handles that address; this screen saves nothing itself.
				webDesc.setDownloadListener(new DownloadListener() {  
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) { 
                        Intent intent = new Intent(Intent.ACTION_VIEW);  
                        intent.setData(Uri.parse(url));
                        startActivity(intent);  
                    }  
				});
				
				webDesc.setWebViewClient(new WebViewClient() {
					// Returning true means this view has loaded the link itself; if loadUrl
					// throws, returning false lets the WebView handle the address in its default
					// way.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						try {
							view.loadUrl(url);
						} catch(Exception e) { e.printStackTrace(); return false; }

					    return true;
					}
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
					public void onPageFinished (WebView view, String url) {
						try {
							// Gives the page focus once it has finished loading.
							view.requestFocus(View.FOCUS_DOWN);
						} catch(Exception e) { e.printStackTrace(); }
					}
					public void onPageStarted (WebView view, String url, Bitmap favicon) { }
				});
				
				// In this mode ct_desc holds the address to load, not text.
				webDesc.loadUrl(jsonItem.getString("ct_desc"));
		        break;
	    	}
        } catch (Exception e) { e.printStackTrace(); }

	}
}
