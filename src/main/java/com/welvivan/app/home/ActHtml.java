/*
 * Screen inside the tab navigation frame that opens the linkUrl extra in a WebView inflated into
 * the inherited layoutContent. Links the page follows load in the same view, a transparent dialog
 * covers each page load until it finishes or fails, and page alerts become app dialogs. Download
 * links are handed to whatever activity handles ACTION_VIEW for their URL. Back steps through the
 * web view's history before leaving the screen.
 */
package com.welvivan.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActTabNavigation;

/***
 * Screen of a channel that carries a url: shows the extra linkUrl in a web view.
 */
public class ActHtml extends ActTabNavigation {
	public static final String LINK_URL = "linkUrl";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The WebView comes from layout_chat inflated into layoutContent; the findViewById below
		// depends on this step.
		li.inflate(R.layout.layout_chat, layoutContent);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The inherited m_context is cast to Activity for the dialog.
				Common.alertDialogOkMessage_Show(message, (Activity) m_context);
				result.confirm();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the channel's pages stay in this view
				view.loadUrl(url);
				// Returning true after loadUrl tells the WebView the app has handled the link
				// itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Common.showTransparentDialog(m_context, true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Common.showTransparentDialog(m_context, false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The dialog is hidden on error too, so it does not stay up after a failed load.
				Common.showTransparentDialog(m_context, false);
			}
		});

		// files the page links to open in another application
		webView.setDownloadListener(new DownloadListener() {
			// The file is not fetched here; its URL is passed to the system as a view request.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		String linkUrl = getIntent().getStringExtra(LINK_URL);
		// A missing or empty extra shows a message instead of loading.
		if (Util.IsEmpty(linkUrl).equals("")) {
			Common.alertDialogOkMessage_Show("URL is not available", this, true);
		} else {
			webView.loadUrl(linkUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page while the history has one; only at the first page does it
		// leave the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
