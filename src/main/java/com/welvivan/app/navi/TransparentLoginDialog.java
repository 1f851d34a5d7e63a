/*
 * Shows a login web page in a transparent dialog and reports success to the caller through an
 * activity result. onCreate reads the intent extras (forced flag, return position, return data,
 * full-layout flag), builds a WebView with JavaScript and DOM storage, and loads the login URL,
 * whose forwarding target is the custom success address. The WebViewClient shows a progress
 * overlay while pages load and intercepts every navigation. Reaching the success address clears
 * the cached channel ids, sends back the position and data extras with result code 602, and
 * finishes. When login is forced, back goes to ActMain with a finish flag instead of closing the
 * dialog.
 */
package com.welvivan.app.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.URL;
import com.welvivan.app.friend.DataForActMessage;
import com.welvivan.app.home.ActHome;

public class TransparentLoginDialog extends TransparentBaseDialog {
	private Context mContext;
	private WebView mWebView;
	/**
	 * Custom-scheme address the login page forwards to on success; shouldOverrideUrlLoading
	 * compares each URL to it by exact string equality.
	 */
	private final String LOGIN_SCHEMA = "vp://app.welvivan.com/login/login_success";
	/**
	 * Built per instance from the login domain, the success address as forwardingUrl and the group
	 * name, with the address appended as is.
	 */
	private final String LOGIN_URL = URL.LOGIN_DOMAIN + "?forwardingUrl=" + LOGIN_SCHEMA + "&gr_nm=" + Config.GROUP_NAME;
	/**
	 * Read from the "forceLogin" extra; when true the close button is hidden and back press leaves
	 * through ActMain.
	 */
	private boolean mForcedLogin;
	public final static String RETURN_CH_POSITION = "RETURN_CH_POSITION";
	public final static String RETURN_DATA = "RETURN_DATA";
	public final static String FULL_LAYOUT = "FULL_LAYOUT";
	/**
	 * Passed in by the caller and handed back unchanged in the success result; null means none was
	 * supplied.
	 */
	private DataForActMessage mReturnData;
	/**
	 * -1 means no position was supplied, and then none is returned.
	 */
	private int mReturnPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;	
		
		mForcedLogin = getIntent().getBooleanExtra("forceLogin", false);
		if (mForcedLogin) {
			setInvisibleCloseButton();
		}
		
		mReturnPosition = getIntent().getIntExtra(TransparentLoginDialog.RETURN_CH_POSITION, -1);
		mReturnData = (DataForActMessage)getIntent().getSerializableExtra(TransparentLoginDialog.RETURN_DATA);
		
		// Full layout is the default: unless the caller passes false, both paddings are zeroed so
		// the web view fills the dialog.
		if (getIntent().getBooleanExtra(TransparentLoginDialog.FULL_LAYOUT, true)) {
			setLayoutPadding(0, 0, 0, 0);
			setLayoutBoxPadding(0, 0, 0, 0);			
		}
	
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	// Shows the page's JavaScript alert as the app's OK dialog and confirms at once so
            	// the script continues; returning true marks the alert as handled.
            	Common.alertDialogOkMessage_Show(message, (FragmentActivity)mContext);
            	result.confirm();
            	return true;
            }
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(this.getClass().getName(), "TransparnetLoginDialog onReceivedError = " + description);
				// Hides the overlay so a failed load does not leave the dialog covered.
				Common.showTransparentDialog(mContext, false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					Common.showTransparentDialog(mContext, false);					
					view.requestFocus(View.FOCUS_DOWN);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					// Shows the overlay at every page start; onPageFinished and onReceivedError
					// hide it.
					Common.showTransparentDialog(mContext, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches only the exact success address; the same address with a query string
				// appended would not match and would be loaded in the WebView instead.
				if(url.equals(LOGIN_SCHEMA)) {
					ActHome.cachedChGuid.clear();
					Intent intent = new Intent();
					if (mReturnPosition != -1) {
						intent.putExtra(TransparentLoginDialog.RETURN_CH_POSITION, mReturnPosition);
					}
					if (mReturnData != null) {
						intent.putExtra(TransparentLoginDialog.RETURN_DATA, mReturnData);
					}
					// 602 is the success code callers check, as ActPurchase does for its request
					// 505.
					setResult(602, intent);
					finish();	
				}
				else {
					// Other URLs load in this same WebView; returning true below stops the WebView
					// from also handling them itself.
					view.loadUrl(url);
				}
				
				return true;
			}
		});
		mWebView.loadUrl(LOGIN_URL);
		setContainer(mWebView);		
	}

	@Override
	public void onBackPressed() {
		if(mForcedLogin) {
			// Forced login: back clears to ActMain with a "finish" extra and result 600 rather
			// than just dismissing the dialog.
			Intent intent = new Intent(getApplicationContext(), ActMain.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtra("finish", true); 
			setResult(600);
			startActivity(intent);
			finish();
		} 
		else {
			super.onBackPressed();
		}
	}
}
