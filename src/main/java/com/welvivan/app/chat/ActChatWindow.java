/*
 * Shows one chat conversation in a WebView and sends text, photos or videos to the friend named in
 * the launching intent. Typed text goes through sendMessageClick, and picked media comes back
 * through onActivityResult. Both start UploadData, which first asks the server for an endpoint
 * through getUploadServerUrl. Text is then posted directly. For media, UploadData builds
 * fileUploader and posts message 7. The UI thread then shows dialog 0, and onPrepareDialog starts
 * the upload. sendType, m_url and fileUploader are shared between the UI thread and the background
 * task, and uploadHandler carries every result back to the page.
 */
package com.welvivan.app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMIntentServiceInheritance;
import com.welvivan.net.HttpFileUploader;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActChatWindow extends Activity implements View.OnClickListener{
	/**
	 * These are the actions notificationReceiver listens for. The window action tells the page a
	 * message has completed, and the other two restart an activity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static final String CHAT_WINDOW_ACTION = "Message.ChatWindow";
	public static final String CHAT_LIST_ACTION = "Message.ChatList";
	public static final String CHAT_WINDOW_FOREGROUND = "Message.Foreground.ChatWinow";
	/**
	 * Intent extra keys read in onCreate: the page URL loaded into the WebView and the friend name
	 * used for the title bar and request parameters.
	 */
	public static final String URL_CHAT_WINDOW = "ChatUrl";
	public static final String FRIEND_NAME = "FriendName";
	/**
	 * Result code set by onBackPressed before finishing.
	 */
	public static final int RESULT_CHATPAGE_FINISH = 100;
	
	
	private Context m_context;
	private LocalSharePreference share;
	/**
	 * Written by UploadData on its background thread before it posts message 7, so onPrepareDialog
	 * sees the upload URL when it submits.
	 */
	String m_url = null;
	/**
	 * Created for media sends only. It is reset and dropped when the upload ends (message 4 or 5)
	 * or the progress dialog is cancelled.
	 */
	private HttpFileUploader fileUploader = null;
	/**
	 * Set before each send and read by getUploadServerUrl and UploadData to choose the endpoint
	 * and branch.
	 */
	private Util.SEND_TYPE sendType;
	private ProgressDialog progressDialog;
	private final int MESSAGE_UPLOAD_COMPLETED = 100;
	private final int MESSAGE_UPLOAD_FAILED = 101;

	private WebView webView;
	private TextView textBarTitle;
	private Button buttonBack;	
	
	private LinearLayout layoutSelected;
	private Button buttonTakePhoto;
	private Button buttonTakeVideo;
	private Button buttonExistingPhoto;
	private Button buttonExistingVideo;
	private Button buttonClose;	
	
	private ImageView btnMessage;	
	private EditText editText;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it with the latest friend
	 * name.
	 */
	public static String m_friendName = null;
	
	/**
	 * Built on the UI thread, so messages posted from UploadData's background thread are handled
	 * there and can touch views and dialogs.
	 */
	private final Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1 to 5 are not posted in this class; the handler is passed to
			// fileUploader.Submit. Codes 1 and 2 size and advance the progress bar.
			case 1:
				progressDialog.setMax(msg.arg1);
				break;
			case 2:
				progressDialog.setProgress(msg.arg1);
				break;
			case 3:
				removeDialog(0);
				break;
			// Dismisses the progress dialog and drops the uploader for media sends before checking
			// the reply. The boolean from checkResponse is not used here.
			case 4:
				removeDialog(0);
				if (sendType != Util.SEND_TYPE.SELECT_TEXT) {
					if (fileUploader != null) {
						fileUploader.Reset();
						fileUploader = null;
					}
				}

				checkResponse((String) msg.obj);

				break;
			case 5:
				if (sendType != Util.SEND_TYPE.SELECT_TEXT) {
					if (fileUploader != null) {
						fileUploader.Reset();
						fileUploader = null;
					}
				}
				break;
			// Posted by UploadData once fileUploader is built. showDialog creates dialog 0 the
			// first time and calls onPrepareDialog on every showing.
			case 7:
				showDialog(0);
				break;
			case MESSAGE_UPLOAD_COMPLETED:
				webView.loadUrl("javascript:add_message_complite()");
				break;
			case MESSAGE_UPLOAD_FAILED:
				Common.alertDialogOkMessage_Show("transfer failed", (Activity) m_context);
				break;				
			default:
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(m_context);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				progressDialog.setMessage("Upload...");
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Common.alertDialogOkMessage_Show(R.string.cancel_upload, (Activity)m_context);
	
								if (fileUploader != null) {
									fileUploader.stopUpload();
									fileUploader.Reset();
									fileUploader = null;
								}
	
							}
						});
				dialog = progressDialog;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				try {
					progressDialog.setProgress(0);
					fileUploader.Submit(uploadHandler, m_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}	
	
	/**
	 * Returns true only when the reply parses and result.code equals "000". For example
	 * {"result":{"code":"000"}} gives true, while {"result":{"code":"101"}}, a null reply or
	 * invalid JSON gives false.
	 */
	private boolean checkResponse(String xml) {
		try {
			JSONObject JSONResponse = new JSONObject(xml);
			
			String code = JSONResponse.getJSONObject("result").getString("code");
			if (code.equals("000")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered at the end of onCreate and unregistered in onDestroy. The try
		// block there tolerates a receiver that was never registered.
		m_context = this;
		share = new LocalSharePreference(m_context, GCMIntentServiceInheritance.C2DM_INFO);

		CookieSyncManager.createInstance(m_context);

		Intent intent = getIntent();
		m_friendName = intent.getStringExtra(FRIEND_NAME);
		setContentView(R.layout.chat_window);
		
		webView = (WebView)findViewById(R.id.webView);
		
		// Passing false clears the WebView resource cache but keeps disk files.
		webView.clearCache(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setVerticalScrollbarOverlay(true);
		
		webView.setWebChromeClient(new WebChromeClient(){
			// Shows page alerts as a native dialog and confirms at once, so the page script
			// continues without waiting for the user.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
				Common.alertDialogOkMessage_Show(message, (Activity) m_context);
				result.confirm();
				return true;
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The transparent dialog is shown when a page starts loading and hidden on finish
				// or error, so a failed load does not leave it up.
				Common.showTransparentDialog(m_context, false);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Common.showTransparentDialog(m_context, true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Common.showTransparentDialog(m_context, false);
				super.onPageFinished(view, url);
			}
		});
		
		webView.loadUrl(intent.getStringExtra(URL_CHAT_WINDOW));
		
		textBarTitle = (TextView)findViewById(R.id.textBarTitle);
		textBarTitle.setText(m_friendName);
		
		buttonBack = (Button)findViewById(R.id.btnBack);
		layoutSelected = (LinearLayout)findViewById(R.id.layoutSelected);
		buttonTakePhoto = (Button)findViewById(R.id.buttonTakePhoto);
		buttonTakeVideo = (Button)findViewById(R.id.buttonTakeVideo);
		buttonExistingPhoto = (Button)findViewById(R.id.buttonExistingPhoto);
		buttonExistingVideo = (Button)findViewById(R.id.buttonExistingVideo);
		buttonClose = (Button)findViewById(R.id.buttonClose);
		btnMessage = (ImageView)findViewById(R.id.btnMessage);		
		editText = (EditText)findViewById(R.id.editText);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {           
		     @Override
		     public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
		          // Action id 6 from the keyboard sends the message. Returning false lets the
		          // editor's default handling still run.
		          if(actionId == 6){
		        	  sendMessageClick();
		          }
		          return false;
		     }
		});	
		
		buttonBack.setOnClickListener(this);
		buttonTakePhoto.setOnClickListener(this);
		buttonTakeVideo.setOnClickListener(this);
		buttonExistingPhoto.setOnClickListener(this);
		buttonExistingVideo.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		btnMessage.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CHAT_LIST_ACTION);		
		intentFilter.addAction(CHAT_WINDOW_ACTION);
		intentFilter.addAction(CHAT_WINDOW_FOREGROUND);
		

		registerReceiver(notificationReceiver, intentFilter);		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("test", "new intent");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(notificationReceiver);
		} catch (Exception e) {
			// receiver may not be registered
		}
	}
	
	/**
	 * Blocking GET for the send endpoint, called only from UploadData.doInBackground. It returns
	 * [url, file_server_cd], taking send_msg_url for SELECT_TEXT and upload_content_url for every
	 * media type. For example, SELECT_PICTURE with a reply holding upload_content_url "u" and
	 * file_server_cd "c" gives ["u", "c"]. On a JSON error it returns null.
	 */
	private ArrayList<String> getUploadServerUrl() {

		String contentParam = "?";
		contentParam += "usr_nm=" + m_friendName;
		contentParam += "&jver=1";
		String xml = HttpRequest.getString(this,
				URL.UPLOAD_TO_CHAT_SERVER_INFOMATION + contentParam,
				HttpRequest.Method.GET, null, false, false);

		ArrayList<String> info = new ArrayList<String>();

		try {
			JSONObject JSONResponse = new JSONObject(xml);
			String file_server_cd = JSONResponse.getString("file_server_cd");

			String url;
			switch (sendType) {
			case SELECT_TEXT:
				url = JSONResponse.getString("send_msg_url");
				break;
			default:
				url = JSONResponse.getString("upload_content_url");
				break;
			}

			info.add(url);
			info.add(file_server_cd);
			return info;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}	

	
	/**
	 * Blank or whitespace-only input only shows an alert. Otherwise the text is shown at once
	 * through add_message_temp, and JSONObject.quote escapes it into a JS string literal (He said
	 * "hi" becomes "He said \"hi\""). The text box is cleared and the text is sent in the
	 * background. The page learns of success through add_message_complite.
	 */
	private void sendMessageClick() {		
		String message = editText.getText().toString().trim();
		if(message.trim().equals("")) {
			Common.alertDialogOkMessage_Show("Please input your message", this);
		} else {					
			webView.loadUrl("javascript:add_message_temp(" + JSONObject.quote(message) + ")");
			editText.setText(null);
			sendType = Util.SEND_TYPE.SELECT_TEXT;
			UploadData up = new UploadData();
			up.execute(message);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 501 to 504 are handled unless the result was cancelled. The returned path
		// is uploaded using the sendType set when the picker or camera was launched in onClick.
		if ((requestCode == 501
				|| requestCode == 502
				|| requestCode == 504
				|| requestCode == 503)
				&& resultCode != RESULT_CANCELED) {
			String path = Util.GetLocalIntent(this, data, requestCode);
			UploadData up = new UploadData();
			up.execute(path);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CHATPAGE_FINISH);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(buttonBack)) {
			onBackPressed();
		} else if(v.equals(btnMessage)) {
			sendMessageClick();	
		} else if(v.equals(buttonClose)) {
			layoutSelected.setVisibility(View.GONE);
		} else if(v.equals(buttonExistingPhoto)) {
			
			sendType = Util.SEND_TYPE.SELECT_EXSITING_PICTURE;			
			Util.CallLocalIntent(this, sendType);			
		} else if(v.equals(buttonExistingVideo)) {
			
			sendType = Util.SEND_TYPE.SELECT_EXSITING_VIDEO;			
			Util.CallLocalIntent(this, sendType);			
		} else if(v.equals(buttonTakePhoto)) {
			
			sendType = Util.SEND_TYPE.SELECT_PICTURE;			
			Util.CallLocalIntent(this, sendType);			
		} else if(v.equals(buttonTakeVideo)) {
			
			sendType = Util.SEND_TYPE.SELECT_VIDEO;			
			Util.CallLocalIntent(this, sendType);
		}
	}
	
	/**
	 * param[0] is the message text for SELECT_TEXT and the local file path for every media type.
	 */
	public class UploadData extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... param) {
			ArrayList<String> info = getUploadServerUrl();
			// Without endpoint info nothing is sent, and the UI thread shows "transfer failed".
			if (info == null) {
				uploadHandler.sendMessage(Message.obtain(uploadHandler,
						MESSAGE_UPLOAD_FAILED));
				return null;
			}
			m_url = info.get(0);
			String file_server_cd = info.get(1);

			String userName = (String) share.getValue(
					GCMIntentServiceInheritance.USER_ID, "");
			switch (sendType) {
			case SELECT_VIDEO:
			case SELECT_PICTURE:
			case SELECT_EXSITING_PICTURE:
			case SELECT_EXSITING_VIDEO:

				// This branch only prepares the multipart request. Posting 7 hands the actual
				// upload to onPrepareDialog on the UI thread.
				fileUploader = new HttpFileUploader();
				fileUploader.AddParameter("usr_nm", userName);
				fileUploader.AddParameter("dst_nm", m_friendName);
				fileUploader.AddParameter("app", m_context.getPackageName());

				if (sendType == Util.SEND_TYPE.SELECT_EXSITING_PICTURE
						|| sendType == Util.SEND_TYPE.SELECT_PICTURE) {
					fileUploader.AddParameter("ct_type", "picture");
				} else
					fileUploader.AddParameter("ct_type", "movie");

				// The local path is passed as both of AddFile's last two arguments.
				fileUploader.AddFile("file", param[0], param[0]);
				fileUploader.AddParameter("file_server_cd", file_server_cd);
				fileUploader.AddParameter("jver", "1");

				if (uploadHandler != null) {
					uploadHandler.sendMessage(Message.obtain(uploadHandler, 7));
				}
				break;
			case SELECT_TEXT:

				// Posts the text synchronously on this background thread. It is URL-encoded as
				// UTF-8 first, so "a b" becomes "a+b". The reply is checked with checkResponse,
				// and any exception is reported as a failed transfer.
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("usr_nm", userName);
					params.put("dst_nm", m_friendName);
					params.put("app", m_context.getPackageName());
					String message = URLEncoder.encode(param[0], "UTF-8");
					params.put("message", message);
					params.put("ct_type", "text");
					params.put("file_server_cd", file_server_cd);
					params.put("jver", "1");
					String xml = HttpRequest.getString(m_context, m_url,
							HttpRequest.Method.POST, params, false, false);
					if(checkResponse(xml)) {
						if (uploadHandler != null) {
							uploadHandler.sendMessage(Message.obtain(
									uploadHandler, MESSAGE_UPLOAD_COMPLETED));
						}						
					} else {
						if (uploadHandler != null) {
							uploadHandler.sendMessage(Message.obtain(
									uploadHandler, MESSAGE_UPLOAD_FAILED));
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();

					uploadHandler.sendMessage(Message.obtain(uploadHandler,
							MESSAGE_UPLOAD_FAILED));

				}
				break;
			}

			return null;
		}

	}
	
	/**
	 * A CHAT_WINDOW_ACTION broadcast reuses the upload-completed path to refresh the page. The
	 * other two actions start ActChat or this activity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CHAT_WINDOW_ACTION)) {
				uploadHandler.sendMessage(Message.obtain(uploadHandler, MESSAGE_UPLOAD_COMPLETED));			
			} else if(intent.getAction().equals(CHAT_LIST_ACTION)) {
		    	Intent newIntent = new Intent(context, ActChat.class);
		    	newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(newIntent);
		        
			} else if(intent.getAction().equals(CHAT_WINDOW_FOREGROUND)) {
		    	Intent newIntent = new Intent(context, ActChatWindow.class);
		    	newIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity (newIntent);				
			}
		}
	};	
}
