package com.welvivan.control;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for viewer pages (the Google Docs PDF viewer, pictures):
 * JavaScript on, and the links it follows open inside this view.
 */
public class WebBrowser extends WebView {
	public WebBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// With no client set, a clicked link would be handed to another app instead of loading
		// here.
		setWebViewClient(new WebViewClient());
	}
}
