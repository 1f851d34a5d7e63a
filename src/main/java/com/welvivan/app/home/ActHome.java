/*
 * Home-screen variant of ActContent that loads from URL.HOME. onCreate builds the request
 * parameters from intent extras, then picks a loader by START_MODE: search_init for searches,
 * storage_init with back and edit buttons for the storage list, and init with optional banner
 * parameters otherwise. It also deletes storage rows on a worker thread and reacts to the results
 * of the password-send and home activities.
 */
package com.welvivan.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.friend.DataForActMessage;
import com.welvivan.app.friend.TransparencySend;
import com.welvivan.db.DownloadDBConnector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActHome extends ActContent {

	public static final String CH_NAME = "ch_name";
	public static final String ST_NAME = "st_name";
	public static final String ST_GUID = "st_guid";
	public static final String CH_GUID = "ch_guid";
	public static final String CH_TYPE = "ch_type";
	public static final String CH_THUMBNAIL = "ch_thumbnail";
	public static final String HOME_TYPE = "home_type";
	public static final String HOME_API_VERSION = "11";
	public static final String POSSIBLE_UPLOAD = "possible_upload";
	
    public static HashMap<String, String> cachedChGuid = new HashMap<String, String>();
	
	public ActHome() {
		// Set in the constructor so it is in place before onCreate passes it to init or
		// search_init.
		url = URL.HOME;
	}

	@Override
	protected void onDeleteStorageList(final int fnPosition) {
		// Runs off the UI thread and reports through handlerMessage: what 0 with arg1 1 before the
		// work, then what 2 and what 0 with arg1 0 after it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				String ct_guid = null;
				try {
					// If getItemGuid throws, ct_guid stays null, but the delete call and the row
					// removal still run.
					ct_guid = getItemGuid(listItems.get(fnPosition));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DownloadDBConnector.deleteContentsInfo(m_context, ct_guid);
				removeListItem(fnPosition);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 2, 1, 0));
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("forceLogin", false) && Util.isLogin(m_context) == false)
			return;
		
		try {
			HashMap<String, String> params;
			Intent intent = getIntent();
			String startMode = intent.getStringExtra("START_MODE");
			params = new HashMap<String, String>();


			// ver and in_design are always sent; the other keys are added only when their extra is
			// present.
			params.put("ver", HOME_API_VERSION);
			params.put("in_design", "true");
			if (intent.getStringExtra(ST_GUID) != null)
				params.put(ST_GUID, intent.getStringExtra(ST_GUID));
			if (intent.getStringExtra(CH_TYPE) != null)
				params.put(CH_TYPE, intent.getStringExtra(CH_TYPE));
			if (intent.getStringExtra(CH_GUID) != null)
				params.put(CH_GUID, intent.getStringExtra(CH_GUID));
			if (intent.getStringExtra(HOME_TYPE) != null) {
				params.put(HOME_TYPE, intent.getStringExtra(HOME_TYPE));
				// The background changes only for the "timeLine" home type while the back button
				// is visible.
				if ((Util.IsEmpty(intent.getStringExtra(HOME_TYPE))
				        .equals("timeLine"))
				        && btnBack.getVisibility() == View.VISIBLE) {

					img_background
					        .setImageResource(R.drawable.more_bg);
				}
			}

			// Any START_MODE other than the two named modes takes the default init branch.
			if (Util.IsEmpty(startMode).equals("SEARCH_CONTENT_LIST")) {
				params.put("keyword", intent.getStringExtra("keyword"));
				search_init(url, params);
			} else if (Util.IsEmpty(startMode).equals(
			        "STORAGE_CONTENT_LIST")) {
				isStorageContentsList = true;
				storage_init(params);
				btnBack.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
			} else {

				// bannerResolution is copied even when it is null. bannertype defaults to "", and
				// banneraction is only set, with the same "" default, when bannertype was given.
				if (intent.getStringExtra("banner") != null) {
					params.put("banner",
					        intent.getStringExtra("banner"));
					params.put("bannerResolution", intent.getStringExtra("bannerResolution"));
					

					if (intent.getStringExtra("bannertype") != null) {
						params.put("bannertype",
						        intent.getStringExtra("bannertype"));

						if (intent.getStringExtra("banneraction") != null) {
							params.put("banneraction",
							        intent.getStringExtra("banneraction"));
						} else {
							params.put("banneraction", "");
						}

					} else {
						params.put("bannertype", "");
					}
				}

				// The left refresh button appears only when no parent_name was passed.
				if (intent.getStringExtra("parent_name") == null)
					btnRefreshLeft.setVisibility(View.VISIBLE);
				btnSearchRight.setVisibility(View.VISIBLE);
				init(url, params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		final int REQUEST_CODE_TRANSPLENTPASSWD = 507;
		final int REQUEST_CODE_HOMEACT = 505;
		switch (requestCode)
		{
		case REQUEST_CODE_TRANSPLENTPASSWD:
			// Continues only for result 602 with non-null data. It opens TransparencySend using
			// the channel fields from the returned DataForActMessage.
			if (resultCode == 602 && data != null) {
				Intent intent;
				if (data.getSerializableExtra("RETURN_DATA") != null){

					DataForActMessage dataMessage =
							(DataForActMessage)data.getSerializableExtra("RETURN_DATA");

					intent = new Intent(m_context, TransparencySend.class);
					intent.putExtra("thumb", dataMessage.getChThumb());
					intent.putExtra("id", dataMessage.getChGuid());
					intent.putExtra("name", dataMessage.getChName());
					intent.putExtra("ChannelPost", dataMessage.getIsChPost());
					
					startActivityForResult(intent, 0);
				} else {
					// Returning here skips super.onActivityResult for this one path.
					return;
				}
			
			}
			break;
		case REQUEST_CODE_HOMEACT:
			if (resultCode == 602) {
				// Switches the main screen to the tab recorded in navigationBackup.
				ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
			}
		}
		
		// Every other request code and result reaches the base class here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
