/*
 * Wraps a support-library Fragment that shows a channel's live chat page in a WebView. The outer
 * FragmentView builds the inner Chat fragment with the channel guid in its arguments and a
 * back-reference to itself. The inner fragment loads getChatUrl(guid), shows a progress bar while
 * each page loads, turns page alerts into app dialogs and exposes a JavaScript bridge. When the
 * page asks to close, the request is moved to the main thread, the fragment removes itself and the
 * owner's closeFragmentListener is told.
 */
package com.welvivan.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;

/***
 * The chat of a live channel: the chat server's page for the channel in a web view.
 * The page closes the chat with window.android.closeChat().
 */
public class FragmentChat extends FragmentView {

	public static final String CH_GUID = "ch_guid";

	private Chat fragmentChat;

	/**
	 * The guid goes into the arguments bundle so that a Chat recreated by the FragmentManager can
	 * still read it in onCreateView.
	 */
	public FragmentChat(String chGuid) {
		fragmentChat = new Chat();
		Bundle args = new Bundle();
		args.putString(CH_GUID, chGuid);
		fragmentChat.setArguments(args);
		fragmentChat.mOwner = this;
	}

	@Override
	public Fragment getFragment() {
		return fragmentChat;
	}

	/**
	 * address of the live chat page of a channel
	 */
	public static String getChatUrl(String chGuid) {
		// With chGuid null, as when the arguments are missing, string concatenation yields
		// URL.CHAT + "/live/null".
		return URL.CHAT + "/live/" + chGuid;
	}

	/**
	 * static, so that the FragmentManager can make it again
	 */
	public static class Chat extends Fragment {

		/** null when the system made this fragment again */
		private FragmentChat mOwner;

		private Handler mHandler;
		private WebView mWebView;
		private ProgressBar mChatProgress;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_chat, container, false);

			mHandler = new Handler();
			mWebView = (WebView) view.findViewById(R.id.webView);
			mChatProgress = (ProgressBar) view.findViewById(R.id.chatProgress);

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.setVerticalScrollbarOverlay(true);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					// The alert can arrive after the fragment is detached, when getActivity() is
					// null; the JsResult is confirmed either way so the page's alert call
					// completes.
					if (getActivity() != null) {
						Common.alertDialogOkMessage_Show(message, getActivity());
					}
					result.confirm();
					return true;
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mChatProgress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					mChatProgress.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					mChatProgress.setVisibility(View.GONE);
				}
			});

			// Bridge methods are called on a WebView background thread, not on the main thread.
			mWebView.addJavascriptInterface(new JavascriptInterface(), "android");

			String chGuid = getArguments() != null ? getArguments().getString(CH_GUID) : null;
			mWebView.loadUrl(getChatUrl(chGuid));

			return view;
		}

		@Override
		public void onDestroyView() {
			// The WebView is stopped and destroyed with its view; setting it to null makes a
			// second call do nothing.
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.destroy();
				mWebView = null;
			}
			super.onDestroyView();
		}

		/**
		 * removes this fragment and tells the screen
		 */
		private void closeChat() {
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				// Removal goes through a transaction, so the fragment leaves the screen when the
				// FragmentManager runs it, not at once.
				fm.beginTransaction().remove(this).commit();
			}
			if (mOwner != null && mOwner.closeFragmentListener != null) {
				mOwner.closeFragmentListener.onCloseFragment();
			}
		}

		/**
		 * called by the chat page
		 */
		public class JavascriptInterface {
			@android.webkit.JavascriptInterface
			public void closeChat() {
				// Posting to the Handler made in onCreateView moves the work to the main thread;
				// isAdded() skips it if the fragment was removed in the meantime.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							Chat.this.closeChat();
						}
					}
				});
			}
		}
	}
}
