/*
 * Shows the chat web pages in a WebView inside the tab navigation screen and switches the native
 * header controls to match the page that has finished loading. onCreate sets up the WebView
 * clients and a JavaScript bridge named "android". It then loads the login page when no user-ID
 * cookie exists, or the chat list when one does. Tab taps, bridge calls and page-finished
 * callbacks all lead to WebView loads plus the set*Navigation helpers, which post their view
 * changes through runOnUiThread. The static isLogin flag and the user ID kept in shared
 * preferences carry login state between these steps.
 */
package com.welvivan.app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMConnector;
import com.welvivan.gcm.GCMIntentServiceInheritance;

import org.json.JSONException;

public class ActChat extends ActTabNavigation {
	/**
	 * Static, so one value is shared by every instance; set from the cookie check in onCreate, set
	 * true when the chat list is shown, and set false on logout.
	 */
	public		static  boolean isLogin = false;
	private     WebView webView;
	
	/**
	 * onPageFinished and onClick compare these URLs by exact string equality, so a URL with extra
	 * query parameters or a trailing slash falls to the generic branch.
	 */
	private final String LOGIN_PAGE = URL.CHAT + "/login/login";
	private final String LOGOUT_PAGE = URL.CHAT + "/login/logout";
	
	private final String FRIEND_PAGE = URL.CHAT + "/messages?view_type=friend";
	private final String CHAT_LIST_PAGE = URL.CHAT + "/messages?view_type=talk";
	
	private final String DOMAIN = URL.CHAT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.layout_chat, layoutContent);

		webView = (WebView) findViewById(R.id.webView);
		// With false, only the in-memory cache is cleared and cached files on disk are kept.
		webView.clearCache(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);     
        
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        	}
        	
        	@Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
        		// Shows the page's alert text in a native dialog and confirms at once, so the page
        		// script carries on without waiting; returning true stops the WebView's own
        		// dialog.
        		Common.alertDialogOkMessage_Show(message, (Activity) m_context);
        		result.confirm();
        		
                return true;
            }
        	
        	@Override
        	public void onReceivedTitle(WebView view, String title) {
        		super.onReceivedTitle(view, title);
        	}
	    
        });
       
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);	
        		// Hides the loading overlay raised in onPageStarted, so a failed load does not
        		// leave it on screen.
        		Common.showTransparentDialog(m_context, false);
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		Common.showTransparentDialog(m_context, true);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Common.showTransparentDialog(m_context, false);
        		
        		// Root pages clear history, so back from here leaves the activity instead of
        		// returning to earlier pages.
        		if (url.equals(LOGIN_PAGE) || url.equals(LOGOUT_PAGE)) {
        			webView.clearHistory();
        			btnBack.setVisibility(View.GONE);	
        			setLoginNavigation();
        			
        		} else if (url.equals(CHAT_LIST_PAGE)) {
        			webView.clearHistory();
        			btnBack.setVisibility(View.GONE);
        			setChatListNavigation();
        			
            	} else if (url.equals(FRIEND_PAGE)) {
            		webView.clearHistory();
            		btnBack.setVisibility(View.GONE);
            		setFriendListNavigation();
            		
            	} else if (url.equals(DOMAIN+"/login/loginProcess")) {
            		
            	} else {
            		// Any other page shows the back arrow only when it has history. For example, a
            		// page opened from the chat list has the list behind it, so the arrow replaces
            		// the left text.
            		if (webView.canGoBack()) {
            			btnBack.setVisibility(View.VISIBLE);
            			txtNaviLeft.setVisibility(View.GONE);
        			}
            		else
            		{
            			btnBack.setVisibility(View.GONE);
            			txtNaviLeft.setVisibility(View.VISIBLE);
            		}
            		
            	}
        			
        		super.onPageFinished(view, url);
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// pages of other sites open in the browser, away from the page's bridge
        		if (!URL.DOMAIN.equals(Uri.parse(url).getHost())) {
        			// Other hosts go to any app that handles ACTION_VIEW, and returning true keeps
        			// them out of this WebView. A URL with no host parses to null, fails the
        			// equals check and is also sent out.
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			return true;
        		}
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	
        });

        // Page scripts reach JavascriptInterface as window.android. WebView runs these calls off
        // the UI thread, which is why the bridge methods post their view changes through
        // runOnUiThread.
        webView.addJavascriptInterface(new JavascriptInterface(), "android");


        // The instance must exist before getInstance is called in onResume, onPause and the logout
        // path.
        CookieSyncManager.createInstance(m_context);
        if (Util.getCookieUserID(m_context) == null) {
        	isLogin = false;
        	webView.loadUrl(LOGIN_PAGE);
        	        	
        } else {        	
        	isLogin = true;
        	// The stored ID is what setChatListNavigation later shows in the left header text,
        	// through getUserID.
        	setUserID(Util.getCookieUserID(m_context));
        	webView.loadUrl(CHAT_LIST_PAGE);
        }
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cookies are synced only while the activity is in the foreground.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // A single item with id 2 whose title flips; onPrepareOptionsMenu renames it each time the
	    // menu opens, because this method runs only once.
	    if (isLogin)
	    	menu.add(0, 2, 0, "Logout");
	    else
	    	menu.add(0, 2, 0, "Login");
        return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isLogin)
	    	menu.getItem(0).setTitle("Logout");
		else
			menu.getItem(0).setTitle("Login");
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try
		{

			switch (item.getItemId()) {
				// Only logout acts here; choosing "Login" while logged out does nothing.
				case 2:
					if (isLogin) {
						isLogin = false;						
						// Loads the logout page, flushes cookies, removes them all, pauses this
						// thread for half a second and then unregisters push.
						webView.loadUrl(LOGOUT_PAGE);
						
						CookieSyncManager.getInstance().sync();
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						Thread.sleep(500);
						GCMConnector.unregister(m_context);
					}
					
					break;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		// Returns false in every case, so the selection is never reported as consumed.
		return false;
	}
	
	private void setLoginNavigation()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutChat.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				
				setTitle("Login to " + getResources().getText(R.string.app_name));
				textBarTitle.setVisibility(View.VISIBLE);
				
				txtNaviLeft.setVisibility(View.GONE);
			}
		});
	}
	
	private void setChatListNavigation()
	{
		// Set before posting, so the flag changes at once even when called from the bridge thread.
		isLogin = true;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutChat.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				
				textBarTitle.setVisibility(View.GONE);
				txtNaviLeft.setText(getUserID());
				txtNaviLeft.setVisibility(View.VISIBLE);
				
				chatList.setSelected(true);
				chatFriend.setSelected(false);
			}
		});
	}
	
	/**
	 * Unlike the chat-list version, this leaves isLogin and the left text as they are.
	 */
	private void setFriendListNavigation()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutChat.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				
				textBarTitle.setVisibility(View.GONE);
				txtNaviLeft.setVisibility(View.VISIBLE);
				
				chatList.setSelected(false);
				chatFriend.setSelected(true);
			}
		});
	}
	
	private void startNotification()
	{	
	}

	/**
	 * Saves under USER_ID in the C2DM_INFO store and commits at once.
	 */
	private void setUserID(String userID)
	{
		LocalSharePreference share = new LocalSharePreference(m_context, GCMIntentServiceInheritance.C2DM_INFO);
		share.addValueEditor(GCMIntentServiceInheritance.USER_ID, userID);
		share.commit();
	}
	
	private String getUserID()
	{
		LocalSharePreference share = new LocalSharePreference(m_context, GCMIntentServiceInheritance.C2DM_INFO);
		// Returns "" when no ID has been saved.
		return (String)share.getValue(GCMIntentServiceInheritance.USER_ID, "");				
	}

	@Override
	public void onClick(View v) {
		// The tab is marked selected right away; the other tab is deselected only when the page
		// finishes and a set*Navigation helper runs.
		if (v.equals(chatList)) {
			webView.loadUrl(URL.CHAT + "/messages?view_type=talk");
			v.setSelected(true);
		} else if (v.equals(chatFriend)){
			webView.loadUrl(URL.CHAT + "/messages?view_type=friend");
			v.setSelected(true);
		} else if (v.equals(chatSetting)) {
			
		} else if (v.equals(btnEdit)) {
			// Edit calls the page's own script, and only on the friend or chat-list page.
			if (webView.getUrl().equals(FRIEND_PAGE)) {
				webView.loadUrl("javascript:friend_edit();");
			} else if (webView.getUrl().equals(CHAT_LIST_PAGE)) {
				webView.loadUrl("javascript:talk_edit();");
			}
			
		}
		
	}

	@Override
	public void onBackPressed() {		
		// Back walks the WebView history first and closes the activity only when there is none.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}	
	
	public class JavascriptInterface 
	{
		/**
		 * Called by the login page after success; copies the cookie's user ID into preferences,
		 * then switches to the chat-list header.
		 */
		public void sendLoginSuccess()
		{
			try
			{
				setUserID(Util.getCookieUserID(m_context));
				startNotification();
				setChatListNavigation();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}			
		}		
		
		/**
		 * Opens ActChatWindow for the friend; for "abc" the ChatUrl is URL.CHAT + "/messages/abc".
		 * The WebView then steps back so the list is showing on return.
		 */
		public void sendChatWindowLoad(String FriendName)
		{
			Intent intent = new Intent(m_context, ActChatWindow.class);
			intent.putExtra("FriendName", FriendName);
			intent.putExtra("ChatUrl", URL.CHAT + "/messages/"+FriendName);
			startActivityForResult(intent, 0);
			runOnUiThread(new Runnable() {
				public void run() {
					webView.goBack();
				}
			});
		}
		
		/**
		 * Every sub-tab tap clears history; "find" and "request" also hide Edit, and any other
		 * name leaves it as it is.
		 */
		public void FriendSubTabClick(String TabName)
		{
			runOnUiThread(new Runnable() {
				public void run() {
					webView.clearHistory();
				}
			});
			
			// Hide Edit Button
			if (TabName.equals("find"))
			{
				runOnUiThread(new Runnable() {
					public void run() {
						btnEdit.setVisibility(View.GONE);
					}
				});
			}
			else if (TabName.equals("request"))
			{
				runOnUiThread(new Runnable() {
					public void run() {
						btnEdit.setVisibility(View.GONE);
					}
				});
			}
		}
		
		/**
		 * Returns the station's st_guid from Config.station, or null when reading it throws a
		 * JSONException.
		 */
		public String getGroupID()
		{
			String st_guid = null;
			
			try {
				st_guid = Config.station.getString("st_guid");
				} catch (JSONException e) {
				e.printStackTrace();
				}			
			
			return st_guid;			
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Result code 100 from the chat window started with request code 0 steps the WebView back
    	// once more.
    	if(resultCode == 100){
    		webView.goBack();
    	}
	}

}
