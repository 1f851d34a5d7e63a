/*
 * Plays a live video channel and shows its details, broadcast schedule, chat and comment panels
 * beneath the video. onCreate picks the player: VideoViewCustom with the android.media callbacks
 * on API 11 and up, or the Vitamio VideoView below that. It then binds the views, reads the sender
 * type and guid from the intent, and runs initContents on a worker thread. That thread fetches the
 * content document and posts START_VIDEO and SET_CONTENTS_DESIGN to handlerMessage. When the item
 * is live, a schedule fetch posts SET_SCHEDULE_DESIGN and arms a timer that posts CHANGE_SCHEDULE
 * at each program's end. mJsonContentsData, mJsonScheduleData and mScheduleInfo are written on
 * worker threads and read on the main thread through the handler.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.fragment.DetailContentsInfo;
import com.welvivan.app.fragment.FragmentChat;
import com.welvivan.app.fragment.FragmentComment;
import com.welvivan.app.fragment.FragmentDetailContents;
import com.welvivan.app.fragment.FragmentView;
import com.welvivan.app.media.ActLiveAudioPlayer.SENDER_TYPE;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.control.WebImage;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the android.media and the Vitamio listener sets, so the one activity receives
 * prepare, size, error and completion callbacks from whichever player startVideo configured.
 */
public class ActLiveVideoPlayer extends ActTabNavigation implements View.OnClickListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener,
		io.vov.vitamio.MediaPlayer.OnPreparedListener, io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener,
		io.vov.vitamio.MediaPlayer.OnInfoListener, io.vov.vitamio.MediaPlayer.OnErrorListener,
		io.vov.vitamio.MediaPlayer.OnCompletionListener {
	/** 페이지 구성에 필요한 상수 */
	private enum FRAGMENT_TYPE {
		/**
		 * Selects what fills the detail area. DETAIL_CONTENTS is added only while fragmentClass is
		 * still null; TALK and COMMENTS each build a new fragment that replaces a previous chat or
		 * comment fragment.
		 */
		DETAIL_CONTENTS, TALK, COMMENTS;
	};

	@SuppressWarnings("javadoc")
	public enum DESIGN_TYPE {
		/**
		 * Tells setDetailData whether to fill the detail fragment from the content document or
		 * from the program currently on air.
		 */
		CONTENTS, SCHEDULE;
	};
	/** 방송 정보 컨트롤 객체 */
	private ChangeScheduleInfo mScheduleInfo;
	/** 방송 정보 컨트롤 Class */
	class ChangeScheduleInfo {
		/** 현재 방송 정보 */
		private JSONObject mCurrentJSONObject;
		/** 다음 방송 정보 */
		private JSONObject mNextJSONObject;
		/** 현재 방송에 대한 방송 리스트에서의 index */
		private int mCurrentIndex = -1;
		/** 현재 채널에 대한 방송 리스트 전체 idnex */
		private int mScheduleTotalCount = -1;

		/**
		 * 현재 방송 정보 setter
		 * 
		 * @param json
		 *            현재 방송 정보
		 */
		public void setCurrentJSON(JSONObject json) {
			mCurrentJSONObject = json;
		}

		/**
		 * 다음 방송 정보 setter
		 * 
		 * @param json
		 *            다음 방송 정보
		 */
		public void setNextJson(JSONObject json) {
			mNextJSONObject = json;
		}

		/**
		 * 현재 방송에 대한 방송 리스트에서의 index setter
		 * 
		 * @param index
		 *            현재 방송의 방송 리스트에서의 index
		 */
		public void setCurrentIndex(int index) {
			// An index of -1 means no program matching the channel's onair id was found; each
			// CHANGE_SCHEDULE adds one to it.
			mCurrentIndex = index;
		}

		/**
		 * 현재 채널에 대한 방송 리스트 전체 idnex setter
		 * 
		 * @param count
		 *            방송 리스트의 전체 갯수
		 */
		public void setScheduleTotalCount(int count) {
			// Set to the length of the program array, and used as the upper bound when
			// CHANGE_SCHEDULE looks up the following program.
			mScheduleTotalCount = count;
		}

		/**
		 * 현재 방송 정보 getter
		 * 
		 * @return 현재 방송 정보
		 */
		public JSONObject getCurrnetJSON() {
			return mCurrentJSONObject;
		}

		/**
		 * 다음 방송 정보 getter
		 * 
		 * @return 다음 방송 정보
		 */
		public JSONObject getNextJson() {
			return mNextJSONObject;
		}

		/**
		 * 현재 방송에 대한 방송 리스트에서의 index getter
		 * 
		 * @return 방송 리스트에서의 index
		 */
		public int getCurrentIndex() {
			return mCurrentIndex;
		}

		/**
		 * 현재 채널에 대한 방송 리스트 전체 idnex getter
		 * 
		 * @return 현재 채널에 대한 방송 리스트 전체 idnex
		 */
		public int getScheduleTotalCount() {
			return mScheduleTotalCount;
		}
	}

	/**
	 * Assigned in setDetailContentsDesign, which onCreate calls before any content arrives;
	 * setDegisn, setDetailData and setContentsProperty find the detail fragment through it by its
	 * class-name tag.
	 */
	private FragmentManager fragmentManager;
	/**
	 * A fresh transaction is begun on every setDetailContentsDesign call and committed at its end.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Container of the video; setOrientationDesign changes its height, and tapping it toggles the
	 * control bar.
	 */
	private FrameLayout mLayoutVideo;
	/**
	 * Shows the offline image when the item is not live, when the document cannot be read, and
	 * after a playback error or completion.
	 */
	private WebImage mImgThumbnail;
	/**
	 * Control bar that appears for 3 seconds once the video size is known and can then be toggled
	 * by tapping the video.
	 */
	private LinearLayout mLayoutControl;
	private FrameLayout mFragment_detail_contents;
	private ImageButton mBtnPlayStop;
	private SeekBar mSeekBarVolume;
	private AudioManager am; // AudioManager 객체를 선언한다.
	/**
	 * Last volume chosen through the seek bar or the volume keys; muting sets the stream to 0
	 * without changing this value, so unmuting can restore it.
	 */
	private int mCurrentVolume;
	/**
	 * Upper bound that changeVolume checks before applying a requested level.
	 */
	private int mMaxVolume;
	private int mStreamType;
	private ImageButton mBtnVolume;
	private ImageButton mBtnSchedule;
	/**
	 * Loading spinner; it is hidden by setPlayView, by error or completion, by Vitamio's
	 * buffering-end info, and in onDestroy.
	 */
	private ProgressBar mVideoProgress;
	
	/**
	 * Screen size measured once in onCreate and stored as portrait width and height. For example,
	 * a 1280x720 display read at ROTATION_90 stores screen_width 720 and screen_height 1280;
	 * resize swaps them back when landscape.
	 */
	private int screen_width, screen_height;
	/**
	 * Video size from onPrepared or onVideoSizeChanged; it stays 0 until known, and resize uses
	 * its aspect ratio only when both values are positive.
	 */
	private int media_width, media_height;

	/** 방송 true/false */
	private boolean mLiveOn = true;
	/** 방송 상호작용 Fragment */
	private FragmentView fragmentClass;
	/**
	 * One-shot timer that posts CHANGE_SCHEDULE at the current program's end; its task clears the
	 * field after firing, and onDestroy cancels it.
	 */
	private Timer mNextScheduleTimer;
	/**
	 * Id of the program on air; it is set from the schedule's onair field or from the next program
	 * on CHANGE_SCHEDULE, and passed to the schedule dialog.
	 */
	private String mOnAir;

	/**
	 * Set from the display rotation in onCreate and from the new configuration in
	 * onConfigurationChanged; it decides the layout in setOrientationDesign and the axis swap in
	 * resize.
	 */
	private boolean landscape;
	private Display mDisplay;

	/** Honeycomb 이상 버전인지 검사하는 플래그변수 */
	private boolean isAboveHoneycomb;
	/** vitamio video view (honeycomb 이하 버전에서 사용) */
	private VideoView mVitamioPlayer;
	/** 일반 video view (honeycomb 이상 버전에서 사용) */
	private VideoViewCustom mVideoPlayer;

	/** sender type */
	private SENDER_TYPE mSenderType;
	/**
	 * Holds ct_guid for HOME and CATEGORY senders and ch_guid for CHANNEL; initContents sends it
	 * under the matching parameter name.
	 */
	private String mGuid;
	/** 현재 문서 타입 */
	private FRAGMENT_TYPE mFragType;
	/** 기존에 수신한 documnet원본 */
	private JSONObject mJsonContentsData;
	/** 기존에 수신한 schedule 원본 */
	private JSONObject mJsonScheduleData;
	/** 방송 스케줄 정보를 받아오는 Thread */
	private Thread mScheduleThread;

	/** video play에 대해 상태 구분 */
	private final int START_VIDEO = 3;
	/** schedule을 적용하기 위한 type */
	private final int SET_SCHEDULE_DESIGN = 4;
	/** detail를 적용하기 위한 type */
	private final int SET_CONTENTS_DESIGN = 5;
	/** schedule 정보을 변경하기 위한 type */
	private final int CHANGE_SCHEDULE = 6;
	
	/** video url */
	private String mVideoUrl;

	/**
	 * Either redirects to a forced login or builds the whole screen: it picks the player by API
	 * level, installs the message handler, binds the views and volume controls, reads the sender,
	 * lays out for the current rotation, adds the detail fragment and starts loading the document.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 페이지 재 진입의 발생으로 인해 강제로 로그인을 하게 만드는 Activity 호출
		if (getIntent().getBooleanExtra("forceLogin", false) && !Util.isLogin(m_context)) {
			// Reached when the intent asks for a forced login and no user is logged in; the rest
			// of onCreate is skipped, and onActivityResult handles request 505.
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			this.startActivityForResult(intent, 505);
			return;
		}
		else { // 정상 적인 페이지 호출
			// Below API 11 the Vitamio player is used; if checkVitamioLibs returns false, onCreate
			// stops here and no views are bound.
			if (Build.VERSION.SDK_INT < 11) {
				isAboveHoneycomb = false;

				if (!LibsChecker.checkVitamioLibs(this)) {
					return;
				}
			}
			else {
				isAboveHoneycomb = true;
			}

			// 쓰레드간 메세지 처리 핸들러
			handlerMessage = new Handler() {
				// Every worker thread talks to the UI through these message codes; any exception
				// in a case is swallowed, so a failing case leaves the screen as it was.
				@Override
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
							// With arg1 equal to 1 the transparent loading dialog is shown; any
							// other value hides it.
							case 0: // 투명 로딩바
								if (1 == msg.arg1)
									Common.showTransparentDialog(m_context, true);
								else
									Common.showTransparentDialog(m_context, false);
								break;
							// Playback starts before the view-count request is sent, because
							// contentCount reads ct_guid from the document that startVideo also
							// uses.
							case START_VIDEO: // video를 실행하기
								startVideo();
								contentCount();
								break;
							// setScheduleDesign must run first, because setDetailData(SCHEDULE)
							// returns early while no current program has been found.
							case SET_SCHEDULE_DESIGN: // schedule
								setScheduleDesign();
								setDetailData(DESIGN_TYPE.SCHEDULE);
								break;
							// The detail fragment gets the document's fields at once; like,
							// comment and chat counts follow later from setContentsProperty's
							// worker thread.
							case SET_CONTENTS_DESIGN: // detail contents
								setDetailData(DESIGN_TYPE.CONTENTS);
								setContentsProperty();
								break;
							// Advances to the next program when the timer fires. With 5 programs
							// at index 2, program 3 becomes current at index 3 and program 4
							// becomes next (4 < 5). At index 4 next becomes null, and when that
							// program ends the current program is null and the panel falls back to
							// the content details.
							case CHANGE_SCHEDULE: // broadcast schedule change
								if (mScheduleInfo.getNextJson() != null) {
									mScheduleInfo.setCurrentJSON(mScheduleInfo.getNextJson());
									mOnAir = mScheduleInfo.getCurrnetJSON().getString("id");
								}
								else {
									mScheduleInfo.setCurrentJSON(null);
								}
								mScheduleInfo.setCurrentIndex(mScheduleInfo.getCurrentIndex() + 1);

								if (mScheduleInfo.getCurrnetJSON() != null) {
									// 현재 상품의 정보를 표시하기
									setDetailData(DESIGN_TYPE.SCHEDULE);
									// 다음 상품 정보 받기
									if (mScheduleInfo.getCurrentIndex() + 1 < mScheduleInfo.getScheduleTotalCount()) {
										mScheduleInfo.setNextJson(mJsonScheduleData.getJSONArray("channels").
												getJSONObject(0).getJSONArray("program").
												getJSONObject(mScheduleInfo.getCurrentIndex() + 1));
									}
									else {
										mScheduleInfo.setNextJson(null);
									}
									// Passing null makes setBroadcastThumbSchedule derive the
									// reference time from the new program's start, so the next
									// timer waits for that program's length.
									setBroadcastThumbSchedule(mJsonScheduleData.getJSONArray("channels").getJSONObject(0),
											null);
								}
								else {
									setDetailData(DESIGN_TYPE.CONTENTS);
								}

								break;
						}
					}
					catch (Exception e) { }
				}
			};

			// Keeps the display awake for as long as this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 절전 잠금 해제

			img_background.setVisibility(View.GONE);

			// The player layout is inflated into layoutContent, the content area of the navigation
			// base class.
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.video_live_player, layoutContent, true);

			mLayoutVideo = (FrameLayout) findViewById(R.id.layoutVideo);
			mLayoutVideo.setOnClickListener(this);
			// 오프라인일 경우 보일 이미지
			mImgThumbnail = (WebImage) findViewById(R.id.imgThumbnail);
			// video뷰
			mVitamioPlayer = (VideoView) findViewById(R.id.vitamioPlayer);
			mVideoPlayer = (VideoViewCustom) findViewById(R.id.videoPlayer);
			mVideoProgress = (ProgressBar) findViewById(R.id.videoProgress);
			mLayoutControl = (LinearLayout)findViewById(R.id.layoutControl);
			
			mFragment_detail_contents = (FrameLayout) findViewById(R.id.fragment_detail_contents);
			
			mBtnPlayStop = (ImageButton)findViewById(R.id.btnPlayStop);
			mBtnPlayStop.setOnClickListener(this);
			
			mSeekBarVolume = (SeekBar)findViewById(R.id.seekBarVolume); // SeekBar를 레이아웃 시킨다.
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // AudioManager를 받아온다.
			mStreamType = AudioManager.STREAM_MUSIC;

			mCurrentVolume = am.getStreamVolume(mStreamType);  // 현재 볼륨 설정 값을 가져온다.
			mMaxVolume = am.getStreamMaxVolume(mStreamType);  // 볼륨의 최대 설정 값을 가져온다.
			mSeekBarVolume.setMax(mMaxVolume); // 볼륨 최대 설정 값을 설정한다.
			mSeekBarVolume.setProgress(mCurrentVolume); // 현재 볼륨 설정 값을 설정한다.
			mSeekBarVolume.setOnSeekBarChangeListener(seekBarChangeListener); // seekBar 의 동작을 체크하기위해 리스너를 연결한다.
			
			mBtnVolume = (ImageButton)findViewById(R.id.btnVolume);
			// The tag stores the button's Boolean on/off state; getVolumImageOn casts it back, and
			// setVolumImage changes the icon only when the state flips.
			mBtnVolume.setTag(true);
			mBtnVolume.setOnClickListener(this);
			// Starts with the muted icon when the music stream is already at 0.
			if(mCurrentVolume == 0)
				setVolumImage(false);
			
			mBtnSchedule = (ImageButton)findViewById(R.id.btnSchedule);
			mBtnSchedule.setOnClickListener(this);			
			
			// 송신자가 누구인지 정의하는 구분자
			Intent intent = getIntent();
			// The SENDER extra defaults to 0; for a sender that is not listed, mSenderType and
			// mGuid stay null and initContents takes the channel branch.
			switch (SENDER_TYPE.fromInteger(intent.getIntExtra("SENDER", 0))) {
				// 메인화면에서 송신됨
				case HOME:
					mSenderType = SENDER_TYPE.HOME;
					mGuid = intent.getStringExtra("ct_guid");
					break;
				// 카테고리 선택 화면에서 송신됨
				case CATEGORY:
					mSenderType = SENDER_TYPE.CATEGORY;
					mGuid = intent.getStringExtra("ct_guid");
					break;
				// 채널 리스트에서 송신됨
				case CHANNEL:
					mSenderType = SENDER_TYPE.CHANNEL;
					mGuid = intent.getStringExtra("ch_guid");
					break;
				default:
					break;
			}

			// With no network an alert is shown and no content is requested.
			if (Common.NETWORK_NOT_CONNECTED) {
				Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message,
						ActLiveVideoPlayer.this, false);
			}
			else {
				// 상호작용 버튼세팅 및 설정
				btnSearchRight.setBackgroundResource(R.drawable.btn_chat_selector);
				// The right navigation button is reused as the Chat button and stays hidden until
				// setDegisn finds show_chat set to "true".
				btnSearchRight.setText("Chat");
				btnSearchRight.setVisibility(View.GONE);
				mDisplay = getWindowManager().getDefaultDisplay();
				// Rotation 90 or 270 counts as landscape; the flag decides which display side is
				// stored as screen_width below.
				switch (mDisplay.getRotation()) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						landscape = false;
					break;
					
					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						landscape = true;
					break;
				}
				screen_width = (landscape) ? mDisplay.getHeight() : mDisplay.getWidth();
				screen_height = (landscape) ? mDisplay.getWidth() : mDisplay.getHeight();

				setOrientationDesign();

				// Created before the fragment and the content thread, because the handler's
				// schedule cases and setOrientationDesign read it.
				mScheduleInfo = new ChangeScheduleInfo();
				setDetailContentsDesign(FRAGMENT_TYPE.DETAIL_CONTENTS);

				// The document request runs off the main thread; its results return through
				// handlerMessage.
				Thread thread = new Thread(initContents);
				thread.start();
			}
		}
	}

	@Override
	protected void onRestart() {
		// Shows the spinner again when the activity returns from the stopped state, until playback
		// or buffering hides it.
		mVideoProgress.setVisibility(View.VISIBLE);

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		try {
			// Cancelling the pending timer keeps CHANGE_SCHEDULE from being posted after the
			// activity is gone.
			if(mNextScheduleTimer != null) {
				mNextScheduleTimer.cancel();
				mNextScheduleTimer = null;
			}
		}
		catch(Exception e) { }
		
		if(handlerMessage != null) {
			// Hides the transparent loading dialog in case a request was still showing it.
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}
		if(mVideoProgress != null)
        	mVideoProgress.setVisibility(View.GONE);
		// Stops whichever player was in use and drops the reference.
		if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
            mVideoPlayer = null;
        }
		if (mVitamioPlayer != null) {
            mVitamioPlayer.stopPlayback();
            mVitamioPlayer = null;
        }
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 505 is the forced-login dialog: result 602 moves to the tab saved in
		// navigationBackup. Request 508 is the password dialog: 602 reloads the document with
		// initContents.
		switch (requestCode) {
		case 505: // 강제 로그인 페이지 호출 결과
			if (resultCode == 602) {
				// 로그인 성공일 경우에는 강제 이동
				ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
			}
			break;
		case 508: // 비밀번호 인증 결과
			if(resultCode == 602)
				new Thread(initContents).start();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Landscape hides the navigation bar, tabs and schedule button, makes the detail area
	 * INVISIBLE and goes fullscreen. Portrait restores them and forces non-fullscreen; the
	 * schedule button returns only once a current program exists.
	 */
	private void setOrientationDesign() {
		if (landscape) {
			layoutNaviBar.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			// The video height is screen_width, the short side of the display, so in landscape the
			// video fills the full screen height.
			mLayoutVideo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screen_width));
			mBtnSchedule.setVisibility(View.GONE);
			mFragment_detail_contents.setVisibility(View.INVISIBLE);
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			layoutNaviBar.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
			mLayoutVideo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			if(mScheduleInfo != null && mScheduleInfo.getCurrnetJSON() != null && mBtnSchedule != null) {
				mBtnSchedule.setVisibility(View.VISIBLE);
			}
			mFragment_detail_contents.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientation comes from the new configuration here, not from the display rotation as in
		// onCreate.
		landscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;

		setOrientationDesign();
		
		// When the item is offline the offline image is resized instead of the video: full screen
		// in landscape, 180dp tall in portrait.
		if(!mLiveOn) {
			if(landscape) {
				mImgThumbnail.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			else {
				mImgThumbnail.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						Util.dip2px(m_context, 180)));
			
			}
		}
		else if(isAboveHoneycomb) {
			resize();
		}
		else if(mVitamioPlayer != null) {
			mVitamioPlayer.setVideoLayout(1, 0.0F);
		}
	}
	
	/**
	 * Stops any audio playing through ServerAudioInfo, applies the design, and plays only if
	 * setDegisn reports the item live. The stream URL is url_3g on 3G and url on WiFi or WiMAX;
	 * with no network an alert is shown and nothing plays.
	 */
	private void startVideo() {
		ServerAudioInfo.getInstance().stopAudio(m_context);					
		if(!setDegisn()) {
			mLiveOn = false;
		}
		else {
			mLiveOn = true;
			if(isAboveHoneycomb)
				resize();
			
			// Hides the loading dialog, since the spinner over the video now shows loading
			// progress.
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
			mVideoProgress.setVisibility(View.VISIBLE);
			try {
				JSONObject dataOfItem = mJsonContentsData.getJSONArray("items").getJSONObject(0).getJSONArray("data").getJSONObject(0);
				
				if(Common.NETWORK_3G == true) { // 3G 망
					mVideoUrl = dataOfItem.getString("url_3g");
				}
				else if ((Common.NETWORK_WIFI == true || Common.NETWORK_WIMAX == true)) { // WIFI 망, WIMAX에서는 Video를 Streaming한다.
					mVideoUrl = dataOfItem.getString("url");
				}
				else if(Common.NETWORK_NOT_CONNECTED == true) {
					mVideoProgress.setVisibility(View.GONE);
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}
			
				// On API 11 and up the custom view is given the URI and started, and the Vitamio
				// reference is dropped so later code uses only this player.
				if(isAboveHoneycomb) {
					mVitamioPlayer = null;
					mVideoPlayer.setVisibility(View.VISIBLE);
					mVideoPlayer.setVideoURI(Uri.parse(mVideoUrl));
					mVideoPlayer.requestFocus();
					mVideoPlayer.start();
					mVideoPlayer.setOnPreparedListener(this);
					mVideoPlayer.setOnCompletionListener(this);
					mVideoPlayer.setOnErrorListener(this);
				}
				else {
					// Below API 11 the framework view is dropped and the Vitamio view is
					// configured and given the path.
					mVideoPlayer = null;
					mVitamioPlayer.setVideoQuality(16);
					mVitamioPlayer.setOnPreparedListener(this);
					mVitamioPlayer.setOnCompletionListener(this);
					mVitamioPlayer.setOnInfoListener(this);
					mVitamioPlayer.setOnErrorListener(this);
					mVitamioPlayer.setVideoPath(mVideoUrl);
					mVitamioPlayer.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) { }			
		}
	}
	
	/**
	 * Applies the show flags from items[0].design to the detail fragment and returns true only
	 * when items[0].data[0].live_on is the string "true". Date is shown unless its flag is
	 * "false"; traffic, like, comment and chat are shown only when theirs are "true", and each one
	 * shown also turns on the overall count area.
	 */
	private boolean setDegisn() {
		boolean isLive = false;
		String show_traffic = null;
		String show_like = null;
		String show_cmt = null;
		String show_chat = null;
		String show_date = null;

		if (mJsonContentsData != null) {
			try {
				JSONObject jsonObjectDesign = JSONParser.getJSONObject(
						JSONParser.getJSONObject(JSONParser.getJSONArray(mJsonContentsData, "items"), 0), "design");

				show_traffic = JSONParser.getJSONString(jsonObjectDesign, "show_traffic");
				show_like = JSONParser.getJSONString(jsonObjectDesign, "show_like");
				show_cmt = JSONParser.getJSONString(jsonObjectDesign, "show_cmt");
				show_chat = JSONParser.getJSONString(jsonObjectDesign, "show_chat");
				show_date = JSONParser.getJSONString(jsonObjectDesign, "show_date");
			}
			catch (Exception e) {	// Design 정보가 없을경우 default설정을 따릴 수 있도록 set
			}
			// The flags are applied only if the detail fragment has already been added under its
			// class-name tag; otherwise every design call is skipped.
			FragmentDetailContents.DetailContents fragmentDetailClass = (FragmentDetailContents.DetailContents) fragmentManager.findFragmentByTag(FragmentDetailContents.class.getName());

			if (Util.IsEmpty(show_date).equals("false")) {
				if (fragmentDetailClass != null)
					fragmentDetailClass.showDateDesign(false);
			}
			else {
				if (fragmentDetailClass != null)
					fragmentDetailClass.showDateDesign(true);
			}

			if (Util.IsEmpty(show_traffic).equals("true")) {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showAllCountDesign(true);
					fragmentDetailClass.showTrafficDesign(true);
				}
			}
			else {
				if (fragmentDetailClass != null)
					fragmentDetailClass.showTrafficDesign(false);
			}
			
			if (Util.IsEmpty(show_like).equals("true")) {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showAllCountDesign(true);
					fragmentDetailClass.showLikeDesign(true);
				}
			}
			else {
				if (fragmentDetailClass != null)
					fragmentDetailClass.showLikeDesign(false);
			}
			
			if (Util.IsEmpty(show_cmt).equals("true")) {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showAllCountDesign(true);
					fragmentDetailClass.showCommentDesign(true);
				}
			}
			else {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showCommentDesign(false);
				}
			}
			
			if (Util.IsEmpty(show_chat).equals("true")) {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showAllCountDesign(true);
					fragmentDetailClass.showChatDesign(true);
					
					btnSearchRight.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (fragmentDetailClass != null) {
					fragmentDetailClass.showChatDesign(false);
					
					btnSearchRight.setVisibility(View.GONE);
				}
			}
			
			try {
				JSONObject item= mJsonContentsData.getJSONArray("items").getJSONObject(0);
				JSONObject dataOfItem = item.getJSONArray("data").getJSONObject(0);
				// 채널명 설정하기
				setTitle(item.getString("ct_name"));
				// A live item also starts the schedule request. A missing field throws, and the
				// catch below treats the item as offline.
				if (dataOfItem.getString("live_on").equals("true")) {	// live_on == true
					// 스케줄 설정에 대한 정보를 api를 통해 얻기
					mImgThumbnail.setVisibility(View.GONE);
					getScheduleThread();
					
					// live on
					isLive = true;
				}
				else {	// live_on == false
					// Offline일 경우 이미지 보이기
					mImgThumbnail.setImageResource(R.drawable.img_live_off);
					mImgThumbnail.setVisibility(View.VISIBLE);
					isLive = false;
				}
			}
			catch (Exception e) {
				mImgThumbnail.setImageResource(R.drawable.img_live_off);
				mImgThumbnail.setVisibility(View.VISIBLE);
				isLive = false;
			}
		}
		return isLive;
	}
	
	/**
	 * 데이터 조회수 카운트
	 */
	private void contentCount() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> coutView_params = new HashMap<String, String>();
					coutView_params.put("idx", mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
					coutView_params.put("st_guid", Config.station.getString("st_guid"));
					coutView_params.put("action_from", "A");
					coutView_params.put("devide", "android");
					coutView_params.put("ver", Config.station.getString("ver"));
	
					HttpRequest.getString(m_context, URL.VIEW_COUNT, HttpRequest.Method.GET, coutView_params,
							false, false);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Document의 프러퍼티 읽어오기
	 */
	private void setContentsProperty() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject response;
					String hashMapData;
					HashMap<String, String> params;
					Cookie[] cookie;
					String cookieString;

					// 문서 프러퍼티 읽기
					params = new HashMap<String, String>();
					params.put("ver", "1");
					params.put("ct_idx", mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
					params.put("in_cmt_count", "true");
					params.put("in_like_count", "true");
					// 프러퍼티에 like_it 정보 추가
					params.put("in_like_it", "true");

					cookieString = Util.getCookie(m_context, URL.CONTENTS_PROPERTY_API2);
					cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
					hashMapData = HttpRequest.getString(m_context, URL.CONTENTS_PROPERTY_API2, HttpRequest.Method.GET,
							params, false, false, cookie);

					response = new JSONObject(hashMapData);

					final DetailContentsInfo contentDetailData = new DetailContentsInfo();
					// Counts are copied only when the API returns result code "000"; otherwise
					// they stay unset, but the object is still posted.
					if (HttpRequest.getWelvivanAPI2ResultCode(response).equals("000")) {
						contentDetailData.mLikeCount = response.getString("like_count");
						contentDetailData.mCommentCount = response.getString("cmt_count");
						// A missing like_it field is only logged, so the counts already read are
						// kept.
						try {
							contentDetailData.mIsLike = response.getString("like_it"); // like_it정보 저장
						}
						catch (Exception e) {
							Log.w(getClass().getName(), "like_it is null");
						}
					}

					// 채팅 프러퍼티 읽기
					hashMapData = HttpRequest.getString(
							m_context,
							URL.CHAT_COUNT_API2
									+ mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ch_guid"),
							HttpRequest.Method.GET, null, false, false);
					
					// A bad chat-count response leaves mChatCount unset and does not stop the
					// update.
					try {
						response = new JSONObject(hashMapData);
						contentDetailData.mChatCount = response.getString("user_count");
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// The fragment is looked up again on the main thread, because it is only
					// touched there and may have been replaced while the requests ran.
					handlerMessage.post(new Runnable() {
						public void run() {
							FragmentDetailContents.DetailContents fragmentDetailClass = (FragmentDetailContents.DetailContents) fragmentManager
									.findFragmentByTag(FragmentDetailContents.class.getName());

							if(fragmentDetailClass != null)
								fragmentDetailClass.setContentsDesign(contentDetailData);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * 방송에 대한 디자인 갱신을 위한 정보 및 parsing
	 * 
	 * @param type
	 *            형식
	 */
	private void setDetailData(DESIGN_TYPE type) {
		DetailContentsInfo contentDetailData = new DetailContentsInfo();

		try {
			switch (type) {
				case CONTENTS:
					if (mJsonContentsData != null) { // Thread 딜레이에 의해 fragment전환 후 set이 될수 있으므로 방지하기 위해
						JSONArray jsonArrayItems = JSONParser.getJSONArray(mJsonContentsData, "items");
						JSONObject item = JSONParser.getJSONObject(jsonArrayItems, 0);
						contentDetailData.mCtGuid = JSONParser.getJSONString(item, "ct_guid");
						contentDetailData.mChThumb = JSONParser.getJSONString(item, "ct_thumbnail");
						contentDetailData.mCtName = JSONParser.getJSONString(item, "ct_name");
						contentDetailData.mDate = JSONParser.getJSONString(item, "ct_pubDate");
						contentDetailData.mDesc = JSONParser.getJSONString(item, "ct_desc");
						contentDetailData.mViewCount = JSONParser.getJSONString(item, "ct_views");
					}
				break;
	
				case SCHEDULE:
					if (mScheduleInfo.getCurrnetJSON() == null)
						return;
	
					// The program thumbnail is used when present; an empty value falls back to the
					// content's ct_thumbnail.
					contentDetailData.mChThumb = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("thumb")).equals("") ? mJsonContentsData
							.getJSONArray("items").getJSONObject(0).getString("ct_thumbnail")
							: mScheduleInfo.getCurrnetJSON().getString("thumb");
	
					contentDetailData.mCtName = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("name"));
					// Builds "start ~ end". For example, start "10:00" and end "11:00" give "10:00
					// ~ 11:00"; an empty start leaves the date as "" and the end is not appended.
					String date = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("start"));
					date = date + (date.equals("") ? "" : " ~ ");
					date = date + (date.equals("") ? "" : Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("end")));
					contentDetailData.mDate = date;
					contentDetailData.mDesc = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("desc"));
				break;
			}
	
			FragmentDetailContents.DetailContents fragmentDetailClass = (FragmentDetailContents.DetailContents) fragmentManager
					.findFragmentByTag(FragmentDetailContents.class.getName());
			if(fragmentDetailClass != null)
				fragmentDetailClass.setContentsDesign(contentDetailData);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 해당 문서에 대한 Fragment를 동적으로 변경 및 Commit
	 * 
	 * @param type
	 *            형식
	 */
	private void setDetailContentsDesign(FRAGMENT_TYPE type) {
		try {
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			// The check uses the runtime class, so the detail fragment itself is never removed
			// here.
			if (fragmentClass != null && !fragmentClass.getClass().equals(FragmentDetailContents.class))
				fragmentTransaction.remove(fragmentClass.getFragment());
		
			switch (type) {
				case DETAIL_CONTENTS: {
					if (fragmentClass == null) {
						fragmentClass = new FragmentDetailContents(
								new FragmentDetailContents.DetailBtnClickListener() {
									@Override
									public void setProperty() {
										setContentsProperty();
									}
	
									@Override
									public void btnLikeClick() {
									}
	
									@Override
									public void btnCommentClick() {
										setDetailContentsDesign(FRAGMENT_TYPE.COMMENTS);
									};
								}, null, true);
						fragmentTransaction.add(R.id.fragment_detail_contents, fragmentClass.getFragment(),
								FragmentDetailContents.class.getName());
					}
	
					break;
				}
				case TALK: {
					// Chat and comment fragments are keyed by the item's ch_guid and ct_guid, so
					// they need mJsonContentsData to be loaded already.
					fragmentClass = new FragmentChat(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ch_guid"));
					fragmentTransaction.add(R.id.fragment_detail_contents, fragmentClass.getFragment());
					break;
				}
				case COMMENTS: {
					fragmentClass = new FragmentComment(mJsonContentsData.getJSONArray("items").getJSONObject(0)
							.getString("ct_guid"));
					fragmentTransaction.add(R.id.fragment_detail_contents, fragmentClass.getFragment());
					break;
				}
			}
	
			// Closing a panel resets mFragType, so the Chat button can open a chat panel again.
			fragmentClass.setCloseFragmentListner(new FragmentView.CloseFragmentListener() {
	
				@Override
				public void onCloseFragment() {
					mFragType = FRAGMENT_TYPE.DETAIL_CONTENTS;
				}
			});
	
			mFragType = type;
			if (fragmentClass != null) {
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
			}
		}
		catch (Exception e) { }
	}

	/**
	 * 브로드 캐스트 방송시간 변경에 따른 정보 변경을 위한 parsing 프로그램 시간은 시:분 / 현재 시간은 시:분:초 (30분 / 1시간)를 기준으로 시간 계산
	 * 
	 * @param date
	 *            시작 날짜
	 * @param end
	 *            다음프로그램
	 * @param current
	 *            현재 진행되고 있는 프로그램의 시간
	 * @return 다음 프로그램 사이의 시간 / 설정 값이 잘 못되었을 경우 -1 (프로그램은 24시간 이내)
	 */
	private long getNextProgramTerm(String date, String end, String current) {
		long term = -1;

		SimpleDateFormat dateNextFormat;
		SimpleDateFormat dateCurrentFormat;
		Date dateNext;
		Date dateCurrent;
		try {
			// 프로그램 스케줄 시간 : 시:분
			if (end.replace(":", "").length() == 4)
				dateNextFormat = new SimpleDateFormat("yyyy.MM.ddHH:mm", Locale.US);
			else	// 프로그램 스케줄 시간 : 시:분:초	정보가 잘못된 경우가 존재
				dateNextFormat = new SimpleDateFormat("yyyy.MM.ddHH:mm:ss", Locale.US);
			dateNext = dateNextFormat.parse(date + end);
			
			dateCurrentFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			dateCurrent = dateCurrentFormat.parse(current);
			
			if (dateNext.getTime() > dateCurrent.getTime()) {
				term = dateNext.getTime() - dateCurrent.getTime();
			}
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
		return term;
	}

	/**
	 * 브로드 캐스트 Thumbnail 스케줄(방송)정도 변경 프로그램 시간은 시:분 / 현재 시간은 시:분:초 (30분/1시간) <--> 동기화를 위한 분:초 보정 필요
	 * 
	 * @param scheduleJSONObject
	 *            schedule정보
	 * @param currentTime
	 *            현재 진행되고 있는 프로그램의 시간
	 */
	private void setBroadcastThumbSchedule(JSONObject scheduleJSONObject, String currentTime) {
		long nextMillisecondTime;
	
		try {
			if (Util.IsEmpty(currentTime).equals("")) {	// 재호출 정보가 있을경우 obj에서 가져오고 없을경우 조작한다.
				String date = scheduleJSONObject.getString("date").replace(".", "");	
				String start = mScheduleInfo.getCurrnetJSON().getString("start").replace(":", "");
				
				if (start.length() == 4)	// 분:초의 정확한 조작을 위해서는 분:초의 정보를 추가해 주어야 한다.
					currentTime = date + start + "00";
				else
					currentTime = date + start;
			}
			
			// A -1 result, such as an end that is not after the current time, sets no timer, and
			// the schedule stays on the current program.
			nextMillisecondTime = getNextProgramTerm(scheduleJSONObject.getString("date"), mScheduleInfo.getCurrnetJSON().getString("end"), currentTime);
	
			if (nextMillisecondTime != -1) {
				TimerTask changeThumbnailTask = new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the timer's own thread, so the change is posted to
						// handlerMessage to run on the main thread.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, CHANGE_SCHEDULE));
						mNextScheduleTimer = null;
					}
				};
	
				// 1000ms 보정
				mNextScheduleTimer = new Timer();
				// The delay is shortened by 1000 ms only when it exceeds 1000, so it never drops
				// to zero or below.
				if (nextMillisecondTime > 1000)
					nextMillisecondTime -= 1000;
				mNextScheduleTimer.schedule(changeThumbnailTask, nextMillisecondTime);
			}
		}
		catch (Exception e) { }
	}

	/**
	 * 전체 스케줄에 대한 정보 중 현재 시간과 일치하는 스케줄을 파싱한다. > 현재시간을 기준으로 현재 방송의 제목, 썸네일, 시간과 다음방송에 대한 정보를 가져온다.
	 */
	private void setScheduleDesign() {
		try {
			if (mJsonScheduleData != null) {	// Thread 딜레이에 의해 fragment전환 후 set이 될수 있으므로 방지하기 위해
				JSONArray arrayChannel = mJsonScheduleData.getJSONArray("channels");
				if (JSONParser.getJSONObject(arrayChannel, 0) != null) {
					JSONObject channelSchedule = arrayChannel.getJSONObject(0);
					
					JSONArray arrayProgram = JSONParser.getJSONArray(channelSchedule, "program");
					if (arrayProgram != null) {
						mOnAir = channelSchedule.getString("onair");
						String id;
						
						if (!Util.IsEmpty(mOnAir).equals("")) {	// 현재 방송에 대한 유효성 검사
							for (int i = 0; i < arrayProgram.length(); i++) {
								id = arrayProgram.getJSONObject(i).getString("id");
								if (mOnAir.equals(id)) {	// 현재 방송에대한 byID 조건을 따른다.
									mScheduleInfo.setCurrentJSON(arrayProgram.getJSONObject(i));
									mScheduleInfo.setCurrentIndex(i);
									break;
								}
							}
						}
						
						mScheduleInfo.setScheduleTotalCount(arrayProgram.length());
						
						// The next program is set only if the current one is not last; for
						// example, with a total of 5, index 3 sets program 4 as next and index 4
						// sets nothing.
						if (mScheduleInfo.getCurrentIndex() != -1 && mScheduleInfo.getScheduleTotalCount() - 1 > mScheduleInfo.getCurrentIndex()) {
							mScheduleInfo.setNextJson(arrayProgram.getJSONObject(mScheduleInfo.getCurrentIndex() + 1));
						}
		
						if (mScheduleInfo.getCurrnetJSON() != null) {
							setBroadcastThumbSchedule(channelSchedule, channelSchedule.getString("timezone_current_date"));
						}
						
						if (mBtnSchedule != null && !landscape)
							mBtnSchedule.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * API Call 방송 진행에 대한 정보를 얻기
	 * 
	 * @return Schedule 방송 설정에 대한 정보
	 */
	private String getSchedule() {
		String result = null;
		HashMap<String, String> params;
		Cookie[] cookie;
		String cookieString;

		try {
			String ch_guid = mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ch_guid");

			params = new HashMap<String, String>();
			// 방송 스케줄 조회 params (ver, ch_idx, date, in_program)
			params.put("ver", "2");
			params.put("ch_idx", ch_guid);
			params.put("date", "now");
			params.put("in_program", "true");
			cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
			cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
			do {
				result = HttpRequest.getString(m_context, URL.SCHEDULE_INFOMATION_API2, HttpRequest.Method.GET, params, false, false,
						cookie);
			} while (Common.NETWORK_NOT_CONNECTED == false && result == null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 방송 스케줄 정보를 별도 쓰레드에서 받아와 화면에 반영하도록 요청한다.
	 */
	private void getScheduleThread() {
		mScheduleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (Util.IsEmpty(Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP)).equals("")) {
					Config.loginByGroupAPI(getApplicationContext());
				}

				// 방송 진행 정보를 얻어오는 테이블
				String result = getSchedule();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// 로그인 에러 코드일 경우 '305'
					if (HttpRequest.getWelvivanAPI2ResultCode(jsonObject).equals("305")) {
						Config.loginByGroupAPI(getApplicationContext());
						result = getSchedule();
						jsonObject = new JSONObject(result);
						
						// 재 호출이 성공할 경우 정상동작의 수행
						if (HttpRequest.getWelvivanAPI2ResultCode(jsonObject).equals("000")) {
							mJsonScheduleData = jsonObject;
							handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_SCHEDULE_DESIGN));
						}
					}
					else if (HttpRequest.getWelvivanAPI2ResultCode(jsonObject).equals("000")) {
						mJsonScheduleData = jsonObject;
						handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_SCHEDULE_DESIGN));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mScheduleThread.start();
	}

	// 비디오 사이즈 변경 with 종횡비
	public void resize() {
		int w = (landscape) ? screen_height : screen_width;
		int h = (landscape) ? screen_width : screen_height;
		
		if (media_width > 0 && media_height > 0) {
			float max_w = w;
			float max_h = h;
			float temp_w = media_width;
			float temp_h = media_height;
			float factor = max_w / temp_w;
	
			temp_w *= factor;
			temp_h *= factor;
	
			if (temp_h > max_h) {
				factor = max_h / temp_h;
				temp_w *= factor;
				temp_h *= factor;
			}
	
			w = (int)temp_w;
			h = (int)temp_h;
		}
		else {	// video의 크기 정보를 아직 받지 못한 경우 예상 사이즈로 처리한다.
			// Before the video size is known, a 177dp-high box at the portrait screen width is
			// used.
			w = screen_width;
			h = Util.dip2px(m_context, 177);
		}
		
		mVideoPlayer.setDimensions(w, h);
		mVideoPlayer.getHolder().setFixedSize(w, h);
	}

	/**
	 * Video Stop UI Control
	 */
	private void setStopView() {
		// The play icon means playback is stopped.
		mBtnPlayStop.setBackgroundResource(R.drawable.btn_audio_play);
	}
	
	/**
	 * Video Play UI Control
	 */
	private void setPlayView() {
		// The pause icon means playback is running; the spinner is hidden because frames are now
		// being shown.
		mBtnPlayStop.setBackgroundResource(R.drawable.btn_audio_pause);
		
		mVideoProgress.setVisibility(View.GONE);
	}
	/**
	 * Volum ON/OFF button UI Control
	 * @param isOn volume on/off
	 */
	private void setVolumImage(boolean isOn) {
		// The tag is compared with the opposite state, so the background and tag change only when
		// the state actually flips.
		if(isOn) {
			if(mBtnVolume.getTag().equals(!isOn)) {
				mBtnVolume.setBackgroundResource(R.drawable.btn_volume_on);
				mBtnVolume.setTag(isOn);
			}
		}
		else {
			if(mBtnVolume.getTag().equals(!isOn)) {
				mBtnVolume.setBackgroundResource(R.drawable.btn_volume_off);
				mBtnVolume.setTag(isOn);
			}
		}
	}
	/**
	 * Volum ON/OFF button UI status
	 * @return true on ui state, false off ui state
	 */
	private boolean getVolumImageOn() {
		// onCreate sets the tag to true before any listener can call this, so the cast always
		// finds a Boolean.
		return (Boolean)mBtnVolume.getTag();
	}
	
	/**
	 * 볼륨 SeekBar 변경 리스너
	 */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser)
				changeVolume(progress);
		}
	}; 
	
	/**
	 * 볼륨 설정 값을 조정한다.
	 * @param progress
	 */
	private void changeVolume(int progress) {
		if(mCurrentVolume != progress) {
			if((progress >= 0) && (progress <= mMaxVolume)) {
				am.setStreamVolume(mStreamType, progress, 0);
				mSeekBarVolume.setProgress(progress);
				mCurrentVolume = progress;
			
				if(mCurrentVolume == 0) {
					setVolumImage(false);
				}
				else {
					setVolumImage(true);
				}
			}
		}
	}
	/**
	 * 키부른 이벤트 중 볼륨 키를 감지하여 볼륨 설정 값을 조정한다.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			changeVolume(mCurrentVolume + 1);
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			changeVolume(mCurrentVolume - 1);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	/**
	 * 일반 video view 이벤트 callback (honeycomb 이상 버전에서 사용)
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		media_width = width;
		media_height = height;
		
		if (media_width > 0 && media_height > 0) {
			setPlayView();
			resize();
			
			mLayoutControl.setVisibility(View.VISIBLE);
			handlerMessage.postDelayed(new Runnable() {
				public void run() {
					mLayoutControl.setVisibility(View.GONE);
				}
			}, 3000);
			mp.setOnVideoSizeChangedListener(null);
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		media_width = mp.getVideoWidth();
		media_height = mp.getVideoHeight();
		
		if(media_width > 0 && media_height > 0) {
			mImgThumbnail.setVisibility(View.GONE);
			setPlayView();
			resize();
			
			mLayoutControl.setVisibility(View.VISIBLE);
			handlerMessage.postDelayed(new Runnable() {
				public void run() {
					mLayoutControl.setVisibility(View.GONE);
				}
			}, 3000);
		}
		else {
			mp.setOnVideoSizeChangedListener(this);
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoProgress.setVisibility(View.GONE);
		mVideoPlayer.setVisibility(View.GONE);
		mImgThumbnail.setImageResource(R.drawable.img_live_off);
		mImgThumbnail.setVisibility(View.VISIBLE);
		setStopView();
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoProgress.setVisibility(View.GONE);
		mVideoPlayer.setVisibility(View.GONE);
		mImgThumbnail.setImageResource(R.drawable.img_live_off);
		mImgThumbnail.setVisibility(View.VISIBLE);
		setStopView();
	}
	
	/**
	 * vitamio video view 이벤트 callback (honeycomb 이하 버전에서 사용)
	 */
	@Override
	public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
		mVideoProgress.setVisibility(View.GONE);
		mVitamioPlayer.setVisibility(View.GONE);
		mImgThumbnail.setImageResource(R.drawable.img_live_off);
		mImgThumbnail.setVisibility(View.VISIBLE);
		setStopView();
        return true;
	}
	@Override
	public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
		mVideoProgress.setVisibility(View.GONE);
		mVitamioPlayer.setVisibility(View.GONE);
		mImgThumbnail.setImageResource(R.drawable.img_live_off);
		mImgThumbnail.setVisibility(View.VISIBLE);
		setStopView();
	}
	@Override
	public void onVideoSizeChanged(io.vov.vitamio.MediaPlayer mp, int width, int height) {
		media_width = width;
		media_height = height;
		
		if (media_width > 0 && media_height > 0) {
			setPlayView();
			
			mLayoutControl.setVisibility(View.VISIBLE);
			handlerMessage.postDelayed(new Runnable() {
				public void run() {
					mLayoutControl.setVisibility(View.GONE);
				}
			}, 3000);
			mp.setOnVideoSizeChangedListener(null);
		}
	}
	@Override
	public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
		media_width = mp.getVideoWidth();
		media_height = mp.getVideoHeight();
		
		if(media_width > 0 && media_height > 0) {
			mImgThumbnail.setVisibility(View.GONE);
			setPlayView();
			
			mLayoutControl.setVisibility(View.VISIBLE);
			handlerMessage.postDelayed(new Runnable() {
				public void run() {
					mLayoutControl.setVisibility(View.GONE);
				}
			}, 3000);	
		}
		else {
			mp.setOnVideoSizeChangedListener(this);
		}
	}
	@Override
	public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
		switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            	mVideoProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }

		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnVolume) {
			// Muting sets the stream to 0 but keeps mCurrentVolume; unmuting restores it only when
			// it is not 0.
			if (getVolumImageOn()) {
				am.setStreamVolume(mStreamType, 0, 0);
				setVolumImage(false);
			}
			else {
				if (mCurrentVolume != 0) {
					am.setStreamVolume(mStreamType, mCurrentVolume, 0);
					setVolumImage(true);
				}
			}
		}
		else if (v == mBtnSchedule) {
			// The dialog receives the raw schedule JSON and the on-air id; the button becomes
			// visible only after a schedule has been parsed, so mJsonScheduleData is set by then.
			Intent intent = new Intent(this, TransparentScheduleDialog.class);
			intent.putExtra("SCHEDULE", mJsonScheduleData.toString());
			intent.putExtra("CURRENT_ONAIR_ID", mOnAir);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		else if(v == mBtnPlayStop) {
			// If the video is playing it is stopped. If stopped with no URL yet, the whole
			// document is reloaded; otherwise the stored URL is started again on the active
			// player.
			if(isAboveHoneycomb) {
				if (mVideoPlayer.isPlaying()) {
					mVideoPlayer.stopPlayback();
					setStopView();
				}
				else {
					if(Util.IsEmpty(mVideoUrl).equals("")) {
						Thread thread = new Thread(initContents);
						thread.start();
					}
					else {
						mImgThumbnail.setVisibility(View.GONE);
						mVideoProgress.setVisibility(View.VISIBLE);
						mVideoPlayer.setVisibility(View.VISIBLE);
						mVideoPlayer.setVideoURI(Uri.parse(mVideoUrl));
						mVideoPlayer.requestFocus();
						mVideoPlayer.start();
						mVideoPlayer.setOnPreparedListener(this);
						mVideoPlayer.setOnCompletionListener(this);
						mVideoPlayer.setOnErrorListener(this);
					}
				}
			}
			else {
				if (mVitamioPlayer.isPlaying()) {
					mVitamioPlayer.stopPlayback();
					setStopView();
				}
				else {
					if(Util.IsEmpty(mVideoUrl).equals("")) {
						Thread thread = new Thread(initContents);
						thread.start();
					}
					else {
						mImgThumbnail.setVisibility(View.GONE);
						mVideoProgress.setVisibility(View.VISIBLE);
						mVitamioPlayer.stopPlayback();
						mVitamioPlayer.setVideoQuality(16);
						mVitamioPlayer.setOnPreparedListener(this);
						mVitamioPlayer.setOnCompletionListener(this);
						mVitamioPlayer.setOnInfoListener(this);
						mVitamioPlayer.setOnErrorListener(this);
						mVitamioPlayer.setVideoPath(mVideoUrl);
						mVitamioPlayer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else if (v == btnSearchRight) {
			// Opens chat only when chat is not already shown, so repeated taps do not stack chat
			// fragments.
			if (!mFragType.equals(FRAGMENT_TYPE.TALK)) {
				setDetailContentsDesign(FRAGMENT_TYPE.TALK);
			}
		}
		else if(v == mLayoutVideo) {
			// video UI show/hide
			mLayoutControl.setVisibility((mLayoutControl.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
		}
		else {
			super.onClick(v);
		}
	}

	/**
	 * 페이지 정보를 얻는 쓰레드
	 */
	private Runnable initContents = new Runnable() {
		@Override
		public void run() {
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
			try {
				JSONObject response = null;
				String catchString = null;
				Cookie[] cookie = null;

				// 문서 정보를을 가져온다. (Document)
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ver", "8");
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("ch_type", "G");
				// HOME and CATEGORY senders look up a content by ct_guid across all channels; any
				// other sender is sent as a channel guid.
				if (mSenderType == SENDER_TYPE.CATEGORY || mSenderType == SENDER_TYPE.HOME) { // 카테고리를 선택해서 들어왔을때
					params.put("ct_guid", mGuid);
					params.put("ch_guid", "all");
				}
				else {
					params.put("ch_guid", mGuid);
				}
				params.put("page", "1");
				params.put("cpp", "1");
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("in_design", "true");

				// 쿠키정보를 담아서 요청을 한다.
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				catchString = HttpRequest
						.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);

				response = JSONParser.getJSONObject(catchString);
				
				// 로그인에 대한 구분 코드값을 체크한다.
				if (HttpRequest.getWelvivanAPI2ResultCode(response).equals("355")) {
					// The loading dialog is hidden before the password dialog opens, because the
					// return below skips the final hide.
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					// 비밀번호 인증이 필요할때 호출된다. (API에서 에러를 355로 내보냄)
					Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
					if (mSenderType == SENDER_TYPE.CATEGORY || mSenderType == SENDER_TYPE.HOME)
						intent.putExtra("ct_guid", mGuid);
					else
						intent.putExtra("ch_guid", mGuid);
					startActivityForResult(intent, 508);
						
					return;
				}

				// 최종적으로 들어오는 문서 정보를 정상적으로 파싱하고 표시하는 역할을 담당한다.
				try {
					// The field is assigned before the messages are sent, because both handler
					// cases read it on the main thread.
					mJsonContentsData = new JSONObject(catchString);
					handlerMessage.sendMessage(Message.obtain(handlerMessage, START_VIDEO));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_CONTENTS_DESIGN));
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Hides the loading dialog on both success and failure, except on the password path,
			// which returned earlier.
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
		}
	};
}
