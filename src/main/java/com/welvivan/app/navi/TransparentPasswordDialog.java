/*
 * Asks for a channel or content password in a transparent dialog and checks it against the server.
 * onCreate reads ch_guid, ct_guid and a return position from the intent, inflates the password
 * layout, and wires the confirm and cancel buttons and the keyboard Done action. Confirm and Done
 * both call checkChannelAuthentication when the field is not empty. That method sends the POST on
 * a new thread with the cookies of the group login URL, and uses the Handler from onCreate to post
 * overlay and toast updates to the main thread. Result code "000" sets activity result 602 with
 * the position and finishes; any other code clears the field and shows the server's message.
 */
package com.welvivan.app.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class TransparentPasswordDialog extends TransparentBaseDialog implements View.OnClickListener {
	/**
	 * One key both reads the position from the starting intent and returns it in the success
	 * result; -1 means none.
	 */
	public static final String RETURN_DATA = "returnData";
	private Context mContext;
	private Button mOk;
	private Button mCancel;
	private EditText mEditPassword;
	/**
	 * When both ids are set, the channel id wins and only ch_idx is sent.
	 */
	private String mChIdx;
	private String mCtIdx;
	/**
	 * Created on the main thread in onCreate so the worker thread can post UI work back to it.
	 */
	private Handler mHandler;
	private int mReturnPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler();
		mChIdx = getIntent().getStringExtra("ch_guid");
		mCtIdx = getIntent().getStringExtra("ct_guid");
		mReturnPosition = getIntent().getIntExtra(TransparentPasswordDialog.RETURN_DATA, -1);

		// Finishes with a toast when both ids come back from Util.IsEmpty as "".
		if (Util.IsEmpty(mChIdx).equals("") && Util.IsEmpty(mCtIdx).equals("")) {
			Toast.makeText(mContext, "invalidate channel", Toast.LENGTH_SHORT).show();
			finish();
		}

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.layout_password, null);
		if (v == null) {
			finish();
		}

		// With the close button hidden, the dialog closes through Cancel, success or back.
		setInvisibleCloseButton();
		mEditPassword = (EditText)v.findViewById(R.id.editPassword);
		mOk = (Button)v.findViewById(R.id.btnConfirm);
		mCancel = (Button)v.findViewById(R.id.btnCancel);
		mEditPassword.setOnEditorActionListener(editPasswordListener);

		if (mOk != null) {
			mOk.setOnClickListener(this);
		}
		if (mCancel != null) {
			mCancel.setOnClickListener(this);
		}
		
		// The container height is fixed at 150dp, converted to pixels for the device density.
		setContainerLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 150)));
		setContainer(v);
	}

	private TextView.OnEditorActionListener editPasswordListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action submits. Returning false lets the editor also apply its default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (Util.IsEmpty(mEditPassword.getText().toString()).equals("")) {
					Common.alertDialogOkMessage_Show(Util.getText(mContext, R.string.input_password), (Activity)mContext);
				} 
				else {
					checkChannelAuthentication(mEditPassword.getText().toString());
				}
			}
			return false;
		}
	};

	private void checkChannelAuthentication(final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The overlay is posted to the main thread because this code runs on the worker
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Common.showTransparentDialog(mContext, true);
					}
				});

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ver", "1");
				// Sends ch_idx when a channel id exists, otherwise ct_idx; for example, ch_guid
				// "A" with ct_guid "B" sends only ch_idx=A.
				if (!Util.IsEmpty(mChIdx).equals("")) {
					params.put("ch_idx", mChIdx);
				} 
				else {
					params.put("ct_idx", mCtIdx);
				}
				// The password is URL-encoded with the platform default charset before it goes
				// into the form parameters.
				params.put("pass", URLEncoder.encode(password));
							
				// Cookies stored for the group login URL are parsed for the main domain and sent
				// with the request, so the call carries the login session.
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				
				String response = HttpRequest.getString(mContext, URL.CHANNEL_PASSWORD_API2, HttpRequest.Method.POST, params, false, false, cookie);								
				final JSONObject json = JSONParser.getJSONObject(response);
				
				// "000" is the success code; every other code takes the failure branch.
				if(HttpRequest.getWelvivanAPI2ResultCode(json).equals("000")) {
					Intent intent = new Intent();
					if (mReturnPosition != -1) {
						intent.putExtra(TransparentPasswordDialog.RETURN_DATA, mReturnPosition);
					}
					// Result 602 mirrors the login dialog's success code, with the position under
					// RETURN_DATA when one was given.
					setResult(602, intent);
					finish();
				} 
				else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mEditPassword.setText("");
							Toast.makeText(mContext, HttpRequest.getWelvivanAPI2ResultMSG(json), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Posted after both branches, so the overlay is hidden on success and on failure
				// alike.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Common.showTransparentDialog(mContext, false);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The base dialog handles the click first, then the two buttons of this layout are
		// checked.
		super.onClick(v);
		if (v.getId() == R.id.btnConfirm) {
			if (Util.IsEmpty(mEditPassword.getText().toString()).equals("")) {
				Common.alertDialogOkMessage_Show(Util.getText(mContext, R.string.input_password), (Activity)mContext);
			} 
			else {
				checkChannelAuthentication(mEditPassword.getText().toString());
			}
		} 
		else if (v.getId() == R.id.btnCancel) {
			finish();
		}
	}
}
