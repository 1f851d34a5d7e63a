/*
 * Base screen for pages that share a navigation bar, a background image, an optional banner and a
 * content area. onCreate reads the parent name, title and tab index from the launching intent,
 * inflates the shared layout, finds its views, routes their clicks to onClick, picks a background
 * and sizes the title and content areas. initBanner(Map) takes banner settings out of a parameter
 * map and loads the image; when loading finishes, the banner and content heights are reset on the
 * UI thread, and handlerMessage, if set, receives messages before and after the load. Result code
 * 600 is passed up through onActivityResult, so an exit unwinds the stack back to ActMain.
 */
package com.welvivan.app.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.backup.BackupNavigationData;
import com.welvivan.app.channel.ActChannelSpecificMatrix;
import com.welvivan.app.home.ActHome;
import com.welvivan.control.WebImage;
import com.welvivan.db.ContentDBConnector;
import com.welvivan.module.FileManager;

import java.util.Map;

public class ActNavigation extends FragmentActivity implements View.OnClickListener {

	/**
	 * Int flags used as arg1 of handler messages; only TRUE is sent here.
	 */
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	/**
	 * Filled from the intent in onCreate with the parent name, the title and the tab index.
	 */
	protected BackupNavigationData navigationBackup;
	/**
	 * Intent extra keys; a non-null parent_name makes the back button visible, and onBackPressed
	 * depends on that.
	 */
	public final String PARENT_NAME = "parent_name";
	public final String TITLE = "title";
	
	protected Context m_context;
	/**
	 * When null, banner loading sends no progress messages.
	 */
	protected Handler handlerMessage = null;

	// Option menu item ids
	public final int MENU_AUDIOPLAYER = Menu.FIRST;
	public final int MENU_LOGIN_LOGOUT = Menu.FIRST + 1;

	protected ImageView img_background = null;

	protected RelativeLayout layoutNaviBar = null;
	protected TextView textBarTitle = null;
	protected LinearLayout layoutTwoButton = null;
	protected Button btnLeft = null;
	protected Button btnRight = null;
	protected LinearLayout layoutChat = null;
	protected TextView txtNaviLeft = null;

	protected ImageView chatList = null;
	protected ImageView chatFriend = null;
	protected ImageView chatSetting = null;

	protected Button btnBack = null;
	protected Button btnliveRight = null;
	protected Button btnSearchRight = null;
	protected Button btnRefreshLeft = null;

	protected Button btnEdit = null;
	protected Button btnRightSelector = null;

	protected Spinner btnSpinner = null;

	protected LinearLayout naviLayout_rightTwoButton = null;
	protected Button naviBtn_leftTwoButton = null;
	protected Button naviBtn_rightTwoButton = null;

	protected LinearLayout layoutRoot = null;
	protected FrameLayout layoutContent = null;
	protected LinearLayout layoutBanner = null;
	protected WebImage imgBanner = null;

	/**
	 * Set only by initBanner(Map); a banner tap acts only when both values are non-empty.
	 */
	private String BannerActionType = null, BannerAction = null;
	/**
	 * Banner height in pixels after the image loads, or 0 if the image reported no height; it is
	 * subtracted from the content height.
	 */
	protected float BannerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		m_context = this;
		navigationBackup = new BackupNavigationData();

		Intent intent = getIntent();
		navigationBackup.parentName = intent.getStringExtra(PARENT_NAME);
		navigationBackup.title = intent.getStringExtra(TITLE);

		// -1 when the extra is absent, which means no tab-specific background.
		navigationBackup.tabIndex = getIntent().getIntExtra("WHICHTAB", -1);

		// Must come before every findViewById call below, or they find nothing.
		setContentView(R.layout.navigation);

		img_background = (ImageView) findViewById(R.id.img_background);
		layoutRoot = (LinearLayout) findViewById(R.id.root);
		layoutNaviBar = (RelativeLayout) findViewById(R.id.layoutNaviBar);
		txtNaviLeft = (TextView) findViewById(R.id.txtNaviLeft);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnliveRight = (Button) findViewById(R.id.btnliveRight);
		btnSearchRight = (Button) findViewById(R.id.btnRightSearch);
		btnRefreshLeft = (Button) findViewById(R.id.btnLeftRefresh);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnRightSelector = (Button) findViewById(R.id.btnRightSelector);

		btnSpinner = (Spinner) findViewById(R.id.btnSpinner);

		naviLayout_rightTwoButton = (LinearLayout) findViewById(R.id.naviLayout_rightTwoButton);
		naviBtn_leftTwoButton = (Button) findViewById(R.id.naviBtn_leftTwoButton);
		naviBtn_rightTwoButton = (Button) findViewById(R.id.naviBtn_rightTwoButton);

		textBarTitle = (TextView) findViewById(R.id.textBarTitle);

		layoutChat = (LinearLayout) findViewById(R.id.layoutChat);

		chatList = (ImageView) findViewById(R.id.chatList);
		chatFriend = (ImageView) findViewById(R.id.chatFriend);
		chatSetting = (ImageView) findViewById(R.id.chatSetting);

		layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
		// layoutBanner is used without a null check, so the layout must contain it.
		layoutBanner.setOnClickListener(this);
		imgBanner = (WebImage) findViewById(R.id.imgBanner);

		layoutContent = (FrameLayout) findViewById(R.id.layoutContent);

		layoutTwoButton = (LinearLayout) findViewById(R.id.layoutTwoButton);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);

		try {
			// The ActHome check compares class names, so ActHome always gets the default
			// background even when a tab index is passed.
			if (navigationBackup.tabIndex != -1 && !this.getClass().getName().equals(ActHome.class.getName())) {
				// Tab-specific background image, if one was downloaded
				if (FileManager.existFile(m_context, "background_img" + navigationBackup.tabIndex)) {
					// The file name is built from the tab index, for example "background_img2" for
					// tab 2, in the app's private file directory; a null decode leaves the image
					// view as the layout set it.
					Bitmap bmp = BitmapFactory.decodeFile(getFileStreamPath(
							"background_img" + navigationBackup.tabIndex).getPath(), Util.getBitmapFactoryOption());
					if (bmp != null) {
						img_background.setImageBitmap(bmp);
					}
				} else {
					setDefaultBackgroundImage();
				}
			} else {
				setDefaultBackgroundImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Intent exitIntent = new Intent(m_context, ActMain.class);
			exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			exitIntent.putExtra("finish", true);
			((Activity) m_context).setResult(600);
			m_context.startActivity(exitIntent);
			((Activity) m_context).finish();
		}

		if (btnBack != null) {
			btnBack.setOnClickListener(this);
			// The back button is shown only for screens opened with a parent name.
			if (navigationBackup.parentName != null)
				btnBack.setVisibility(View.VISIBLE);
		}

		if (btnliveRight != null) {
			btnliveRight.setOnClickListener(this);
		}
		if (btnSearchRight != null) {
			btnSearchRight.setOnClickListener(this);
		}
		if (btnRefreshLeft != null) {
			btnRefreshLeft.setOnClickListener(this);
		}

		if (btnRightSelector != null) {
			btnRightSelector.setOnClickListener(this);
		}

		if (btnEdit != null) {
			// The "edit" tag records the button's starting state for click handling.
			btnEdit.setTag("edit");
			btnEdit.setOnClickListener(this);
		}

		if (naviBtn_leftTwoButton != null) {
			naviBtn_leftTwoButton.setOnClickListener(this);
		}
		if (naviBtn_rightTwoButton != null) {
			naviBtn_rightTwoButton.setOnClickListener(this);
		}

		if (chatList != null) {
			chatList.setOnClickListener(this);
		}
		if (chatFriend != null) {
			chatFriend.setOnClickListener(this);
		}
		if (chatSetting != null) {
			chatSetting.setOnClickListener(this);
		}

		if (layoutNaviBar != null) {
			layoutNaviBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Util
					.getPixelByDipID(m_context, R.dimen._navi_height)));
		}

		if (textBarTitle != null) {
			// The title gets the screen width minus 150dp, for example 1080 - 450 = 630px at
			// density 3, leaving room for the bar buttons.
			float titleWidth = (float) (Config.screen_width - Util.dip2px(m_context, 150f));
			textBarTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (titleWidth), LayoutParams.MATCH_PARENT));

			if (navigationBackup.title != null) {
				setTitle(navigationBackup.title);
			}
		}

		if (layoutContent != null) {
			// Before any banner loads, the content fills the screen below the nav bar; once a
			// banner loads, the tab bar height is also subtracted.
			float contentHeight = Config.screen_height - Config.navi_height;

			layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (contentHeight)));
		}
	}

	/**
	 * Uses "bg_main" from private storage when it exists and decodes, and otherwise falls back to
	 * R.drawable.bg.
	 */
	private void setDefaultBackgroundImage() {
		if (FileManager.existFile(m_context, "bg_main")) {
			Bitmap bmp = BitmapFactory.decodeFile(m_context.getFileStreamPath("bg_main").getPath(),
					Util.getBitmapFactoryOption());
			if (bmp != null) {
				img_background.setImageBitmap(bmp);
			} else
				img_background.setImageResource(R.drawable.bg);
		} else
			img_background.setImageResource(R.drawable.bg);
	}

	/**
	 * Changes the caller's map: the banner keys are removed whether or not a banner is present.
	 * Returns true only when "banner" is non-empty.
	 */
	protected boolean initBanner(Map<String, String> params) {
		boolean returnVaule = false;
		if (!Util.IsEmpty(params.get("banner")).equals("")) {
			initBanner(params.get("banner"), params.get("bannerResolution"));

			if (!Util.IsEmpty(params.get("bannertype")).equals("")) {
				BannerActionType = params.get("bannertype");
				if (!Util.IsEmpty(params.get("banneraction")).equals("")) {
					BannerAction = params.get("banneraction");
				}
				// "banneraction" is removed only when "bannertype" is non-empty; otherwise it
				// stays in the map.
				params.remove("banneraction");
			}
			params.remove("bannertype");

			returnVaule = true;
		}

		params.remove("banner");
		params.remove("bannerResolution");

		return returnVaule;
	}

	private void initBanner(String url, String resulocation) {

		if (handlerMessage != null) {
			// Sends what 0 with arg1 TRUE before loading starts, and what 1 from the completion
			// callback.
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, TRUE, 0));
		}
		
		imgBanner.listener = new WebImage.WebImageListener() {

			@Override
			public void onLoadCompleted(WebImage image, boolean result) {
				if (image.WebImageHeight > 0) {
					// The image is scaled to the screen width; for example, a 540x100 image on a
					// 1080-wide screen gives factor 2 and a banner height of 200.
					float direction = Config.screen_width / image.WebImageWidth;
					BannerHeight = (int) (image.WebImageHeight * direction);
				} else {
					BannerHeight = 0;
				}

				// The listener may run off the UI thread, so the layout changes are posted to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						layoutBanner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (BannerHeight)));
						// The content gets what remains after the nav bar, the tab bar and the
						// banner.
						float contentHeight = Config.screen_height - Config.navi_height - Config.tabbar_height - BannerHeight;
						layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) contentHeight));

						// m_context is this activity, so its class name is checked. Tall screens
						// (height/width above 1.7) get 30px of top padding, except in
						// ActChannelSpecificMatrix.
						if (!m_context.getClass().getName().equals(ActChannelSpecificMatrix.class.getName())) {
							if (Config.screen_height / Config.screen_width > 1.7)
								layoutContent.setPadding(0, 30, 0, 0);
						}
					}
				});
				// Posted right after the layout runnable, so it may arrive before that runnable
				// has run.
				if (handlerMessage != null) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 1));
				}
			}
		};
		imgBanner.load(url, true, true, true);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the shared transparent dialog so it does not outlive this screen.
		Common.dismissTransparentDialog();

		super.onDestroy();
	}

	public void setTitle(String title) {
		// textBarTitle is used without a null check.
		textBarTitle.setText(title);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child returning 600 makes this screen also return 600 and finish without animation, so
		// each screen in the chain closes in turn.
		switch (resultCode) {
		case 600:
			setResult(600);
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// 判斷是不是首頁或其他Activity遞回到此後，按下返回Key可以Show出關閉程式鈕
	@Override
	public void onBackPressed() {
		// A visible back button means this screen has a parent, so back just closes it; otherwise
		// the user is asked to confirm exiting the app.
		if (btnBack.getVisibility() == View.VISIBLE) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.exit_title))
					.setMessage(getString(R.string.exit_message))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The cache shutdown runs on its own thread so the dialog callback
							// does not block, and it runs at the same time as the ActMain
							// relaunch.
							new Thread(new Runnable() {

								@Override
								public void run() {
									ContentDBConnector.endCacheContentsManagement(m_context);
								}
							}).start();

							Intent intent = new Intent(m_context, ActMain.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("finish", true);
							((Activity) m_context).setResult(600);
							m_context.startActivity(intent);
							((Activity) m_context).finish();

						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			// A banner tap acts only when both the type and the action are non-empty; an
			// unrecognized type does nothing.
			if (btnBack == view) {
				finish();
				overridePendingTransition(0, 0);
			} else if (layoutBanner == view && !Util.IsEmpty(BannerActionType).equals("")
					&& !Util.IsEmpty(BannerAction).equals("")) {
				if (Util.IsEmpty(BannerActionType).equals("phone")) {
					new AlertDialog.Builder(this).setTitle(R.string.check_call)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Runs later, from the dialog, so exceptions thrown by this
									// startActivity are outside the surrounding try. ACTION_CALL
									// dials the number directly.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", BannerAction,
											null));
									startActivity(intent);
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				} else if (Util.IsEmpty(BannerActionType).equals("link")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BannerAction));
					startActivity(intent);
				} else if (Util.IsEmpty(BannerActionType).equals("map")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The geo URI with 0,0 and a q parameter asks a map app to search for
					// BannerAction.
					intent.setData(Uri.parse("geo:0,0?q=" + BannerAction));
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Failures such as no app being able to handle the intent are printed and ignored.
			e.printStackTrace();
		}
	}
}
