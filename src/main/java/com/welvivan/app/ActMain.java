/*
 * Runs the app's start-up: a splash image, version and cache checks, station login and the
 * download of the station's design images, all on a worker thread, then an intro slideshow, and
 * finally it opens one tab. buildTabs turns the station JSON in Config.station into TabManager
 * entries and fills STARTUP_IMAGES, which both the design download and the intro scheduler read,
 * so it runs before either of them. The worker thread waits until the download finishes and hands
 * every UI step back through mHandler. setCurrentTab maps a tab's type and style to the activity
 * that shows it; it is public and static, and when a tab screen calls it, that screen is replaced.
 * A launch while a station and tabs already exist skips the start-up and only routes to a tab.
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.channel.ActChannelCoverFlow;
import com.welvivan.app.channel.ActChannelDetailCoverFlow;
import com.welvivan.app.channel.ActChannelDetailPager;
import com.welvivan.app.channel.ActChannelHorizontalScroll;
import com.welvivan.app.channel.ActChannelIcon;
import com.welvivan.app.channel.ActChannelRandom;
import com.welvivan.app.channel.ActChannelSpecificMatrix;
import com.welvivan.app.channel.ActChannelTile;
import com.welvivan.app.chat.ActChat;
import com.welvivan.app.friend.ActFriend;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActLive;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ActLiveVideoPlayer;
import com.welvivan.app.more.ActMore;
import com.welvivan.app.more.MoreItemView;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.purchase.ActPurchase;
import com.welvivan.control.CustomDownloadDialog;
import com.welvivan.db.ContentDBConnector;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMIntentServiceInheritance;
import com.welvivan.gcm.NotificationReceiver;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpMultiFileDownloader;
import com.welvivan.receiver.NetworkReceiver;
import com.welvivan.service.LocationProviderService;
import com.welvivan.tab.TabItemInfo;
import com.welvivan.tab.TabItemInfo.TAB_STYLE;
import com.welvivan.tab.TabItemInfo.TAB_TYPE;
import com.welvivan.tab.TabManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: splash, start-up checks, station login, design files, and the owner of the tab set.
 * Each tab is its own activity, started by setCurrentTab.
 */
public class ActMain extends Activity implements IntroScheduler.CallBackIntroImageDone {

	/**
	 * Local file names of the intro images, "startup_img0", "startup_img1" and so on, one for each
	 * entry of the station's startup array; buildTabs fills it, and it stays empty until then.
	 */
	public static String[] STARTUP_IMAGES = new String[0];
	/**
	 * Main color of the station; buildTabs falls back to black when the station gives none.
	 */
	public static String mainColor = "#000000";
	/**
	 * Per-tab refresh flags, all reset to false on each full start-up.
	 */
	public static boolean tab1_refresh, tab2_refresh, tab3_refresh, tab4_refresh;

	/**
	 * Created with the activity on the main thread, so every runnable posted here runs on the UI
	 * thread, including those posted from the startUp worker thread.
	 */
	private Handler mHandler = new Handler();
	private IntroScheduler mIntroScheduler;
	private ImageView mIntroImage;
	private NotificationReceiver mNotificationReceiver;
	private CustomDownloadDialog mDesignDialog;

	/**
	 * The "finish" extra closes this activity at once, before any set-up, so a launch with it
	 * never reaches the splash. When a station is loaded and tabs exist, the start-up is skipped
	 * and the launch is only routed to its tab. Otherwise the full start-up runs on a background
	 * thread, after an OK in a dialog when on a mobile network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("finish", false)) {
			finish();
			return;
		}

		// The receiver and the network callback below are set only on the full start-up path; this
		// early return leaves mNotificationReceiver null.
		if (Config.station != null && TabManager.getSize() > 0) {
			// the app is running: only route the re-entry
			setCurrentTab(this, getStartTab(), getIntent().getExtras());
			finish();
			return;
		}

		setContentView(R.layout.intro_main);
		mIntroImage = (ImageView) findViewById(R.id.introImage);
		mIntroImage.setImageResource(R.drawable.startup_logo);

		// Config.initialize runs first, because GROUP_NAME is read from it on the next lines.
		Config.initialize(this);
		LocalSharePreference groupPref = new LocalSharePreference(this, "CACHE_GROUP_NAME");
		groupPref.addValueEditor("GROUP_NAME", Config.GROUP_NAME);
		groupPref.commit();

		Common.checkNetwork(this);
		// Each time the network comes back, the group login is repeated with the application
		// context, which outlives this activity.
		NetworkReceiver.setNetworkConnectedCallBack(new NetworkReceiver.NetworkConnectedCallBack() {
			@Override
			public void onNetworkConnected() {
				Config.loginByGroupAPI(getApplicationContext());
			}
		});

		// The action names carry the package name, so the broadcasts of two apps built from this
		// code cannot reach each other's receiver.
		String pkg = getPackageName();
		NotificationReceiver.BROADCAST_CH_NOTIFICATION = pkg + ".CH_NOTIFICATION";
		NotificationReceiver.BROADCAST_CHAT_NOTIFICATION = pkg + ".CHAT_NOTIFICATION";
		NotificationReceiver.BROADCAST_NOTICE_NOTIFICATION = pkg + ".NOTICE_NOTIFICATION";
		NotificationReceiver.BROADCAST_NOTIFICATION_RETURN = pkg + ".NOTIFICATION_RETURN";
		IntentFilter filter = new IntentFilter();
		filter.addAction(NotificationReceiver.BROADCAST_CH_NOTIFICATION);
		filter.addAction(NotificationReceiver.BROADCAST_CHAT_NOTIFICATION);
		filter.addAction(NotificationReceiver.BROADCAST_NOTICE_NOTIFICATION);
		filter.addAction(NotificationReceiver.BROADCAST_NOTIFICATION_RETURN);
		mNotificationReceiver = new NotificationReceiver();
		// Registered on the application context, so onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver(mNotificationReceiver, filter);

		tab1_refresh = tab2_refresh = tab3_refresh = tab4_refresh = false;

		// With no network the start-up runs at once and will use cached data. On 3G the user is
		// asked first, unless the More screen's network check setting is off (it defaults to on),
		// and Cancel closes the app.
		if (Common.NETWORK_NOT_CONNECTED) {
			new Thread(startUp).start();
		} else if (Common.NETWORK_3G
				&& (Boolean) new LocalSharePreference(this, MoreItemView.SHARE_MORE_INFO).getValue(
						MoreItemView.NETWORK_CHECKED, true)) {
			new AlertDialog.Builder(this).setTitle(R.string.three_g_alert_title)
					.setMessage(R.string.three_g_alert_message)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Thread(startUp).start();
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		} else {
			new Thread(startUp).start();
		}
	}

	/**
	 * The receiver is null when onCreate returned early, so nothing is unregistered in that case.
	 */
	@Override
	protected void onDestroy() {
		if (mNotificationReceiver != null) {
			getApplicationContext().unregisterReceiver(mNotificationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * The start-up work, on a background thread. Each step below blocks, so it must not run on the
	 * UI thread, and the result is shown through mHandler.
	 */
	private Runnable startUp = new Runnable() {
		public void run() {
			boolean changed = false;
			boolean update = false;
			// The online steps run only with a network. Any exception among them leaves update and
			// changed false, so the start-up goes on with the cached station.
			boolean online = !Common.NETWORK_NOT_CONNECTED;
			if (online) {
				try {
					CheckClient checkClient = new CheckClient(ActMain.this);
					checkClient.initializeUpdateVersion(ActMain.this);
					update = checkClient.checkUpdateClient();
					// When the server asks for a cache clear, the content tables are emptied and
					// the local update version is raised.
					if (checkClient.checkClearCache()) {
						ContentDBConnector.clearDBTable(ActMain.this);
						checkClient.increaseUpdateVersion();
					}
					// changed is true when the station's version on the server differs from the
					// one stored, which also forces the design images to be fetched again.
					changed = checkClient.updateStationVer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// without a network the cached station is used
			boolean loaded = Config.loginByStation(ActMain.this, Config.GROUP_NAME, !changed || !online, true);
			if (online) {
				Config.loginByGroupAPI(ActMain.this);
			}
			// Cache management starts whether or not the login worked.
			ContentDBConnector.startCacheContentsManagement();

			// Tabs and design files need a loaded station. buildTabs comes first, since
			// downloadDesignFiles reads the STARTUP_IMAGES names that it sets.
			if (loaded) {
				buildTabs();
			}
			if (loaded && online) {
				// This call blocks until every queued file is done or the download fails.
				downloadDesignFiles(changed);
			}
			final boolean offerUpdate = update;
			final boolean ready = loaded;
			// There are three outcomes on the UI thread: no station shows the network failure
			// dialog, a newer client offers the store page, and otherwise the intro starts.
			mHandler.post(new Runnable() {
				public void run() {
					if (!ready) {
						Common.alertDialogOkMessage_Show(R.string.failure_of_network_title,
								R.string.failure_of_network_message, ActMain.this, true);
					} else if (offerUpdate) {
						offerUpdate();
					} else {
						startIntro();
					}
				}
			});
		}
	};

	/**
	 * OK opens the app's store page and ends this activity; Cancel goes on to the intro with the
	 * current version.
	 */
	private void offerUpdate() {
		new AlertDialog.Builder(this).setTitle(R.string.zero_title).setMessage(R.string.zero_message)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						finish();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startIntro();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Starts the location service when the nearby-church setting is on (it defaults to off), and
	 * requests push registration when no push index is stored yet. Then it runs the intro, one
	 * image for each entry of STARTUP_IMAGES.
	 */
	private void startIntro() {
		if (new LocalSharePreference(this, MoreItemView.SHARE_MORE_INFO).getValue(MoreItemView.NEARBY_CHURCH_CHECKED,
				false).equals(true)) {
			startService(new Intent(this, LocationProviderService.class));
		}
		if (((String) new LocalSharePreference(this, GCMIntentServiceInheritance.C2DM_INFO).getValue(
				GCMIntentServiceInheritance.PUSH_IDX, "")).equals("")) {
			// no push registration yet: the receiver registers the device
			sendBroadcast(new Intent(NotificationReceiver.BROADCAST_CH_NOTIFICATION));
		}
		mIntroScheduler = new IntroScheduler(this, STARTUP_IMAGES.length, this);
		mIntroScheduler.executeIntroImageSchedule();
	}

	/** Downloads the station's design images under the fixed names the screens read (buildTabs names the startup images). */
	private void downloadDesignFiles(boolean changed) {
		// Builds pairs of {url, local name}. For example, 2 startup images and 3 tabs give 2 + 3×2
		// + 3 = 11 pairs: startup_img0..1, icon0..2, background_img0..2, bg_main,
		// default_img_channel and default_img_80x60.
		JSONObject station = Config.station;
		JSONArray startup = JSONParser.getJSONArray(station, "startup");
		JSONArray tabs = JSONParser.getJSONArray(station, "tabs");
		JSONObject design = JSONParser.getJSONObject(station, "design");

		ArrayList<String[]> files = new ArrayList<String[]>();
		// Startup URLs are taken by the same index as the names buildTabs gave, so both arrays
		// follow the station's startup order.
		for (int i = 0; i < STARTUP_IMAGES.length; i++) {
			files.add(new String[] { JSONParser.getJSONString(JSONParser.getJSONObject(startup, i), "url"), STARTUP_IMAGES[i] });
		}
		for (int i = 0; tabs != null && i < tabs.length(); i++) {
			JSONObject tab = JSONParser.getJSONObject(tabs, i);
			files.add(new String[] { JSONParser.getJSONString(tab, "icon"), "icon" + i });
			files.add(new String[] { JSONParser.getJSONString(tab, "background"), "background_img" + i });
		}
		for (String name : new String[] { "bg_main", "default_img_channel", "default_img_80x60" }) {
			files.add(new String[] { JSONParser.getJSONString(design, name), name });
		}

		HttpMultiFileDownloader downloader = new HttpMultiFileDownloader(this);
		downloader.setLocationStroage(HttpMultiFileDownloader.LOCATION_STORAGE.INTERNAL);
		for (String[] file : files) {
			// After a station change, every old file is removed first, so the check below fetches
			// all of them again.
			if (changed) {
				FileManager.deleteFile(this, file[1]);
			}
			// an existing file would be appended to, so only missing files are fetched
			if (!file[0].equals("") && !FileManager.existFile(this, file[1])) {
				downloader.setDownloadFileInfo(file[0], file[1]);
			}
		}
		// With nothing queued, it returns at once without opening the dialog or waiting.
		if (!downloader.isAvailableStart()) {
			return;
		}
		// The latch is released by either completion or an exception, so the await below always
		// ends as long as the downloader reports one of them.
		final CountDownLatch done = new CountDownLatch(1);
		final HttpMultiFileDownloader progress = downloader;
		downloader.setFileDownloadListener(new HttpMultiFileDownloader.FilesDownloadListener() {
			public void fileExists() {
			}

			public void downloadedSize(int downloadSize) {
				showDesignProgress(progress.getCurrentDownloadNumber(), progress.getDownloadFileCount(), downloadSize);
			}

			public void completeFileDownload(int currentDownloadingNumber, String imageURL, String imageFileName) {
			}

			public void completeAllFilesDownload() {
				showDesignProgress(0, 0, -1);
				done.countDown();
			}

			// The dialog opens at file 1 of the total, at 0%.
			public void downloadTotalCountSetUp(int totalCount) {
				showDesignProgress(1, totalCount, 0);
			}

			// A failed download closes the dialog the same way a finished one does, and the
			// start-up goes on with whatever files exist.
			public void exceptionDownload() {
				showDesignProgress(0, 0, -1);
				done.countDown();
			}
		});
		downloader.startDownload();
		try {
			// This blocks the startUp thread, never the UI thread; an interrupt just ends the wait
			// early.
			done.await();
		} catch (InterruptedException e) {
		}
	}

	/** The design download's progress dialog: file number of count and percent; a percent of -1 closes it. */
	private void showDesignProgress(final int number, final int count, final int percent) {
		// It runs on the UI thread, because the downloader's callbacks may come from another
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				if (percent < 0) {
					if (mDesignDialog != null) {
						mDesignDialog.dismiss();
						mDesignDialog = null;
					}
					return;
				}
				// The dialog is created on the first progress call and reused after that; for
				// example, (3, 11, 40) shows file 3 of 11 at 40%.
				if (mDesignDialog == null) {
					mDesignDialog = new CustomDownloadDialog(ActMain.this, getString(R.string.design_download));
					mDesignDialog.show();
				}
				mDesignDialog.setDownloadingCount(String.valueOf(number));
				mDesignDialog.setDownloadTotalCount(String.valueOf(count));
				mDesignDialog.setDownloadPercent(String.valueOf(percent));
				mDesignDialog.setDownloadProgress(percent);
			}
		});
	}

	/** Builds the tab set from the station's tab list, with the More tab last. */
	private void buildTabs() {
		JSONObject station = Config.station;
		// An absent or empty main_color gives "", which is replaced by black.
		mainColor = JSONParser.getJSONString(station, "main_color");
		if (mainColor.equals("")) {
			mainColor = "#000000";
		}
		JSONArray startup = JSONParser.getJSONArray(station, "startup");
		// A station without a startup array gets an empty array, so the intro has no images and
		// the design download queues no startup files.
		STARTUP_IMAGES = new String[(startup == null) ? 0 : startup.length()];
		for (int i = 0; i < STARTUP_IMAGES.length; i++) {
			STARTUP_IMAGES[i] = "startup_img" + i;
		}

		// The old tab set is cleared first, so a rebuild never keeps tabs from an earlier station.
		ActTabNavigation.clearTab();
		JSONArray tabs = JSONParser.getJSONArray(station, "tabs");
		for (int i = 0; tabs != null && i < tabs.length(); i++) {
			JSONObject tab = JSONParser.getJSONObject(tabs, i);
			// valueOf throws IllegalArgumentException for a type name that is not a TAB_TYPE
			// constant, including an empty one.
			TAB_TYPE type = TAB_TYPE.valueOf(JSONParser.getJSONString(tab, "type"));
			// An empty style becomes a null TAB_STYLE, which getChannelActivity maps to the list
			// screen.
			String style = JSONParser.getJSONString(tab, "style");
			JSONObject live = JSONParser.getJSONObject(tab, "live");
			// A tab with a live object carries {ct_guid, ct_type}; setCurrentTab reads an empty
			// ct_guid as "open the live list" and a filled one as "play this content".
			String[] contentLive = (live == null) ? null : new String[] { JSONParser.getJSONString(live, "ct_guid"),
					JSONParser.getJSONString(live, "ct_type") };
			String ctgIdx = JSONParser.getJSONString(tab, "ctg_idx");
			if (type == TAB_TYPE.MORE) {
				TabManager.addTabItemInfo(new TabItemInfo(JSONParser.getJSONString(tab, "name"), type, R.drawable.tab_more));
				// The MORE constructor takes no category index, so it is set afterwards on the
				// entry at position i, the one this pass added.
				TabManager.getTabItemInfo(i).ctgIdx = ctgIdx;
			} else {
				// force_login and need_boundary are true only for the exact string "true".
				TabManager.addTabItemInfo(new TabItemInfo(ctgIdx, JSONParser.getJSONString(tab, "name"),
						JSONParser.getJSONString(tab, "link_url"), type, style.equals("") ? null : TAB_STYLE.valueOf(style),
						JSONParser.getJSONString(tab, "ch_guid"), contentLive,
						JSONParser.getJSONString(tab, "force_login").equals("true"),
						JSONParser.getJSONString(tab, "need_boundary").equals("true")));
			}
			// Maps a category index to its tab position, so a tab can be looked up by category.
			ActTabNavigation.mapTabIndex.put(ctgIdx, i);
		}
	}

	/**
	 * A launch from the map or from a channel notice opens the first More tab, and a launch from
	 * chat opens the first Chat tab. Any other launch, or a wanted type that no tab has, opens tab
	 * 0.
	 */
	private int getStartTab() {
		TAB_TYPE wanted = null;
		Intent intent = getIntent();
		if (intent.getBooleanExtra("directMap", false) || intent.getBooleanExtra("ChannelPush", false)) {
			wanted = TAB_TYPE.MORE;
		} else if (intent.getBooleanExtra("ActChat", false)) {
			wanted = TAB_TYPE.CHAT;
		}
		for (int i = 0; wanted != null && i < TabManager.getSize(); i++) {
			if (TabManager.getTabItemInfo(i).tab_type == wanted) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Shows one intro image with a fade-in, then, after the scheduler's delay, fades it out and
	 * asks the scheduler for the next one; the scheduler calls IntroImageDone after the last
	 * image.
	 */
	@Override
	public void setIntroImage(Bitmap set_image, boolean is_first) {
		mIntroImage.setImageBitmap(set_image);
		mIntroImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.intro_fade_in));
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mIntroImage.startAnimation(AnimationUtils.loadAnimation(ActMain.this, R.anim.intro_fade_out));
				mIntroScheduler.executeIntroImageSchedule();
			}
		}, mIntroScheduler.getDelayTime());
	}

	@Override
	public void IntroImageDone() {
		// The activity may already be finishing, for example after the update offer sent the user
		// to the store; routing is skipped then.
		if (isFinishing()) {
			return;
		}
		setCurrentTab(this, getStartTab(), getIntent().getExtras());
	}

	/**
	 * Switches to a tab without passing on any extras.
	 */
	public static void setCurrentTab(Context context, int tabIndex) {
		setCurrentTab(context, tabIndex, null);
	}

	/**
	 * Builds the intent for the tab at tabIndex, starts it in a new task, and ends the calling tab
	 * screen. An index outside 0..size-1, or a missing entry, does nothing.
	 */
	private static void setCurrentTab(Context context, int tabIndex, Bundle forward) {
		TabItemInfo info = TabManager.getTabItemInfo(tabIndex);
		if (tabIndex < 0 || tabIndex >= TabManager.getSize() || info == null) {
			return;
		}
		Intent intent = new Intent();
		switch (info.tab_type) {
		case TIMELINE:
			intent.setClass(context, ActHome.class);
			intent.putExtra("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", "all");
			intent.putExtra("home_type", "timeLine");
			break;
		case NORMAL:
			// A NORMAL tab with live data but an empty content guid opens the live list. With a
			// guid it opens the audio or video player, chosen by the content type; with no live
			// data it opens that channel's home.
			if (info.contentLive != null && info.contentLive[0].equals("")) {
				intent.setClass(context, ActLive.class);
				intent.putExtra("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
			} else if (info.contentLive != null) {
				intent.setClass(context, Common.S2CT(info.contentLive[1]) == Common.CT_TYPE.CT_AUDIO ? ActLiveAudioPlayer.class
						: ActLiveVideoPlayer.class);
				intent.putExtra("ct_guid", info.contentLive[0]);
			} else {
				intent.setClass(context, ActHome.class);
				intent.putExtra("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
				intent.putExtra("ch_type", "G");
				intent.putExtra("ch_guid", info.ch_guid);
				intent.putExtra("home_type", "homeOfChannel");
			}
			break;
		case CHANNELS:
			intent.setClass(context, getChannelActivity(info.tab_style));
			// The two specific matrix styles pass their layout as specificType, and any TILE_
			// style passes its name in lower case as tileType.
			if (info.tab_style == TAB_STYLE.SPECIFIC_MATRIX_3x1) {
				intent.putExtra("specificType", "icon_3x1");
			} else if (info.tab_style == TAB_STYLE.SPECIFIC_MATRIX_3x2) {
				intent.putExtra("specificType", "icon_3x2");
			} else if (info.tab_style != null && info.tab_style.name().startsWith("TILE_")) {
				intent.putExtra("tileType", info.tab_style.name().toLowerCase());
			}
			intent.putExtra("needBoundary", info.needBoundary);
			// A category index not starting with "tab", or a null one, marks the screen as a
			// specific category.
			if (!Util.IsEmpty(info.ctgIdx).startsWith("tab")) {
				intent.putExtra("channelType", "specific_category");
			}
			break;
		case MEMBERS:
			intent.setClass(context, ActFriend.class);
			break;
		case WEB_LINK:
			intent.setClass(context, ActHtml.class);
			intent.putExtra("linkUrl", info.linkUrl);
			break;
		case MORE:
			intent.setClass(context, ActMore.class);
			break;
		case CHAT:
			intent.setClass(context, ActChat.class);
			break;
		case DOWNLOAD:
			intent.setClass(context, ActPurchase.class);
			break;
		}
		if (forward != null) {
			// The launch extras go on to the tab. "finish" is dropped so the flag that closes
			// ActMain is not handed on.
			intent.putExtras(forward);
			intent.removeExtra("finish");
			// a channel notice's tap: More opens the timeline
			intent.putExtra(ActMore.NOTIFICATION_CHANNEL_ACTION, forward.getBoolean("ChannelPush", false));
		}
		// Every tab screen receives its position, category index, name, title and forced-login
		// flag.
		intent.putExtra("WHICHTAB", tabIndex);
		intent.putExtra(ActTabNavigation.TAB_IDX, info.ctgIdx);
		intent.putExtra(ActTabNavigation.TAB_NAME, info.name);
		intent.putExtra("title", info.name);
		intent.putExtra("forceLogin", info.forcedLogin);
		putBanner(intent, tabIndex);
		// NEW_TASK is needed because context can be a non-activity context, and starting an
		// activity from one throws without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
		// When a tab screen switched tabs, it closes itself without a transition, so the new tab
		// takes its place.
		if (context instanceof ActTabNavigation) {
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	/**
	 * Maps a channel tab's style to its screen. A null style and LIST both give the list screen,
	 * and any style not named here falls to the tile screen.
	 */
	private static Class<?> getChannelActivity(TAB_STYLE style) {
		if (style == null) {
			return ActChannel.class;
		}
		switch (style) {
		case MATRIX:
			return ActChannelIcon.class;
		case SPECIFIC_MATRIX_3x1:
		case SPECIFIC_MATRIX_3x2:
			return ActChannelSpecificMatrix.class;
		case COVERFLOW:
			return ActChannelCoverFlow.class;
		case DETAIL_SLIDE:
			return ActChannelHorizontalScroll.class;
		case DETAIL_COVERFLOW:
			return ActChannelDetailCoverFlow.class;
		case DETAIL_PAGER:
			return ActChannelDetailPager.class;
		case RANDOM:
			return ActChannelRandom.class;
		case LIST:
			return ActChannel.class;
		default:
			return ActChannelTile.class;
		}
	}

	/**
	 * The banner is read from the station's raw tabs array at the same index, which lines up with
	 * the tab positions because buildTabs adds one tab for each entry, in order. A tab without a
	 * banner gets no banner extras.
	 */
	private static void putBanner(Intent intent, int tabIndex) {
		JSONObject banner = JSONParser.getJSONObject(
				JSONParser.getJSONObject(JSONParser.getJSONArray(Config.station, "tabs"), tabIndex), "banner");
		if (banner != null) {
			intent.putExtra("banner", JSONParser.getJSONString(banner, "url"));
			intent.putExtra("bannerResolution", JSONParser.getJSONString(banner, "resolution"));
			intent.putExtra("bannertype", JSONParser.getJSONString(banner, "type"));
			intent.putExtra("banneraction", JSONParser.getJSONString(banner, "action"));
		}
	}
}
