/*
 * The More screen: a MoreItemView filled from the station JSON in Config.station, a right-hand
 * button that switches between login and logout, and a handler that turns taps on the view's links
 * into browser, dialer, map or in-app screens. Login opens TransparentLoginDialog with request
 * code 505, and a result of 602 switches the button to logout. In-app screens are mostly started
 * with request code 0 and no animation, with this activity setting its own result to 600.
 */
package com.welvivan.app.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.friend.ActFriend;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class ActMoreList extends ActTabNavigation implements
		MoreItemView.OnLayoutClickListener, View.OnClickListener {
	
	private MoreItemView moreItem = null;
	
	/**
	 * Keys read from Config.station to fill the item view.
	 */
	public static final String NAME			= "st_name";
	public static final String ORGANIZATION	= "st_org";
	public static final String LOCATION 	= "st_location";
	public static final String URL_2 		= "st_url";
	public static final String TEL		 	= "st_tel";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		moreItem = new MoreItemView(this);
		moreItem.setOnLayoutClickListener(this);
		layoutContent.addView(moreItem);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 505:	
			switch(resultCode) {
			case 602:
				btnRightSelector.setText(R.string.logout);
				break;
			}
			break;
		}
		
	}
	
	/**
	 * Subclasses call this after onCreate. Each station field sits in its own try, so a missing
	 * key only leaves that one field unset.
	 */
	public void init() {
		if (Util.isLogin(m_context)) {
			btnRightSelector.setText(R.string.logout);
		} else {
			btnRightSelector.setText(R.string.login);
		}
		btnRightSelector.setVisibility(View.VISIBLE);
		
		try {
			moreItem.setName(Config.station.getString(NAME));
		} catch (JSONException e) {
		}

		try {
			moreItem.setInstitute(Config.station.getString(ORGANIZATION));
		} catch (JSONException e) {
		}

		try {
			moreItem.setLocation(Config.station.getString(LOCATION));
		} catch (JSONException e) {
		}

		try {
			moreItem.setUrl(Config.station.getString(URL_2));
		} catch (JSONException e) {
		}

		try {
			moreItem.setTel(Config.station.getString(TEL));
		} catch (JSONException e) {
		}

		try {
			PackageInfo i = getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			moreItem.setVersion(i.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The passed intent is always replaced, so callers may pass null, as the TIMELINE case does.
	 */
	protected void setTimeLineActivity(Intent intent) {
		intent = new Intent(this, ActHome.class);
		try {
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			intent.putExtra("ch_type", "G"); // 전체 채널 보기
			intent.putExtra("ch_guid", "all"); // 전체 채널 보기
			intent.putExtra("home_type", "timeLine");
			intent.putExtra("title", Util.getText(m_context, R.string.more_timeline_name));
			intent.putExtra("parent_name", Util.getText(m_context, R.string.more_timeline_name));
			
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			
			intent.putExtra("WHICHTAB", -1);
			
			this.startActivityForResult(intent, 0);
			// Result 600 goes to whoever started this activity; the 0,0 transition turns off the
			// animation.
			setResult(600);
			overridePendingTransition(0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// When logged in, this button logs out; otherwise it opens the login dialog, whose 602
		// result is handled in onActivityResult.
		if(btnRightSelector == v) {
			if(Util.isLogin(m_context)) {
				String cookieString = Util.getCookie(getApplicationContext(), URL.LOGIN_DOMAIN);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				
				// The logout request sends the cookies stored for the login domain, parsed for
				// URL.DOMAIN. The label switches to login without checking the response.
				HttpRequest.getString(m_context, URL.LOGOUT_USER, HttpRequest.Method.GET, null, false, false, cookie);
				btnRightSelector.setText(R.string.login);
				// Clears the cached channel guids on logout.
				ActHome.cachedChGuid.clear();
			} else {
				Intent intent = new Intent(m_context,TransparentLoginDialog.class);
				this.startActivityForResult(intent, 505);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onLayoutClick(MoreItemView.MORE_LINK_TYPE LINK_TYPE) {
		Intent intent = null;
		try {
			switch (LINK_TYPE) {
			case URL:
				String url = moreItem.getUrl();
				// The action goes ahead only when Util.IsEmpty does not return an empty string.
				if (!Util.IsEmpty(url).equals("")) {
					if (!url.startsWith("http") && url.startsWith("www")) {
						url = "http://" + url;
					}
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				break;
			case TEL:
				if (!Util.IsEmpty(moreItem.getTel()).equals("")) {
					// ACTION_CALL places the call directly, and any failure to start it is
					// ignored.
					intent = new Intent(Intent.ACTION_CALL,
							Uri.fromParts("tel", moreItem.getTel(), null));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				break;
			case MAP:
				if (!Util.IsEmpty(moreItem.getLocation()).equals("")) {
					intent = new Intent(android.content.Intent.ACTION_VIEW);
					try {
						// The location text is used unencoded as a geo query around 0,0.
						intent.setData(Uri.parse("geo:0,0?q="
								+ moreItem.getLocation()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				break;
			case STORAGE:
				intent = new Intent(m_context, ActHome.class);
				try {
					intent.putExtra("home_type", "timeLine");
					intent.putExtra("START_MODE", "STORAGE_CONTENT_LIST");
					intent.putExtra("title", Util.getText(m_context, R.string.storage_name));
					intent.putExtra("tab_name", navigationBackup.strTabName);
					intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
					((Activity)m_context).startActivityForResult(intent, 0);
					((Activity)m_context).setResult(600);
					((Activity)m_context).overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				break;
			case MEMBER:
				intent = new Intent(this, ActFriend.class);
				try {
					intent.putExtra("title", Util.getText(m_context, R.string.more_message));
					intent.putExtra("parent_name", Util.getText(m_context, R.string.more_message));
					intent.putExtra("tab_name", navigationBackup.strTabName);
					intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
					
					intent.putExtra("WHICHTAB", -1);
					
					this.startActivityForResult(intent, 0);
					setResult(600);
					overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				break;
			case TIMELINE:
				setTimeLineActivity(intent);
				break;
			case CHANNEL:
				intent = new Intent(this, ActChannel.class);
				try {
					intent.putExtra("channelType", "all_category"); // 카테고리별
																	// 전체 채널 보기
					intent.putExtra("title", Util.getText(m_context, R.string.more_channels_name));
					intent.putExtra("parent_name", Util.getText(m_context, R.string.more_channels_name));
					intent.putExtra("tab_name", navigationBackup.strTabName);
					intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
					
					
					intent.putExtra("WHICHTAB", -1);
					
					this.startActivityForResult(intent, 0);
					setResult(600);
					overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				break;
			case NOTIFICATION_CHANNELS:
				intent = new Intent(this, SettingNotificationChannel.class);
				try {
					intent.putExtra("title", Util.getText(m_context, R.string.more_notification_name));
					startActivity(intent);
					overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				break;
			// The title joins the localized label and the lbs title with a space.
			case NEARBY_CHURCH:
				intent = new Intent(this,ActLBS.class);
				try {
					intent.putExtra("title", String.format("%s %s", Util.getText(m_context, R.string.more_lbs),JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "title")));
					intent.putExtra("tab_name", navigationBackup.strTabName);
					intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
					
					startActivity(intent);
					overridePendingTransition(0, 0);
				} catch (Exception e) {
				}
				break;
			}
		} catch(Exception e) {
			
		}
	}
}
