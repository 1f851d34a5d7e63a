/*
 * Live audio player screen for one channel or piece of content. onCreate works out what to play
 * from the intent extras and fetches the content JSON on a worker thread (initContents). It then
 * posts START_AUDIO and SET_DESIGN to handlerMessage, which start the stream through the
 * ServerAudioInfo singleton and apply the server's design flags to the detail fragment. When the
 * content is live, setDetailData starts a schedule fetch, and its reply drives a Timer chain that
 * swaps the thumbnail, the detail text and the track-list fragment as each program ends. Volume
 * state is kept in mCurrentVolume and mirrored by the seek bar and the volume button tag. Every
 * audio service callback ends in setPlayerView.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welvivan.app.ActMain;
import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.fragment.DetailContentsInfo;
import com.welvivan.app.fragment.FragmentChat;
import com.welvivan.app.fragment.FragmentComment;
import com.welvivan.app.fragment.FragmentDetailContents;
import com.welvivan.app.fragment.FragmentSelectionOfMusic;
import com.welvivan.app.fragment.FragmentView;
import com.welvivan.app.media.ActLiveVideoPlayer.DESIGN_TYPE;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.control.WebImage;
import com.welvivan.media.AudioPlayerServiceInterface;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;
import com.welvivan.net.HttpRequest.Method;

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

public class ActLiveAudioPlayer extends ActTabNavigation implements View.OnClickListener, FragmentSelectionOfMusic.CallBackOnCreateViewListener, AudioPlayerServiceInterface {
	
	/**
	 * Which panel setDetailContentsDesign shows; mFragType holds the latest one so chat is not
	 * re-added while it is already open.
	 */
	private static enum FRAGMENT_TYPE {
		DETAIL_CONTENTS, TALK, COMMENTS, SELECTION_OF_MUSIC
	}
	
	public static enum SENDER_TYPE {
		CATEGORY(0), CHANNEL(1), HOME(2), RETURN(3);
		private final int value;
		
		private SENDER_TYPE(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
		
		/**
		 * Maps the SENDER intent extra back to a constant; any integer outside 0..3 yields null.
		 */
		public static SENDER_TYPE fromInteger(int x) {
			switch (x) {
			case 0:
				return CATEGORY;
			case 1:
				return CHANNEL;
			case 2:
				return HOME;
			case 3:
				return RETURN;
			}
			return null;
		}
	}
	
	/**
	 * Message codes handled by handlerMessage; code 0 is also used, with arg1 == 1 showing the
	 * transparent loading dialog and any other arg1 hiding it.
	 */
	private final int SET_DESIGN = 2;
	private final int START_AUDIO = 3;
	private final int SET_SCHEDULE_DESIGN = 4;
	private final int CHANGE_THUMBNAIL = 5;
	private final int SET_DETAIL_VIEW_GONE_TIMER = 6;
	/**
	 * Intent extra key for the sender type; a missing extra reads as 0, which is CATEGORY.
	 */
	public final static String SENDER = "SENDER";

	
	/** 음악 플레이어 */
	private ImageView mImgBgAnimation;
	private WebImage mImgThumbnail;
	private ImageButton mBtnPlayStop;
	private ImageButton mBtnVolume;
	private ImageView mImgSchedule;
	private SeekBar mSeekBarVolume;
	
	private FrameLayout mFragment_detail_contents;
	
	/**
	 * Chosen once in onCreate; decides which guid extra is read and whether initContents queries
	 * by content or by channel.
	 */
	private SENDER_TYPE mSenderType;
	private Thread mScheduleThread;
	/**
	 * Response of URL.HOME; items[0] supplies ct_guid, ch_guid, ct_name, thumbnails and stream
	 * URLs to most methods here.
	 */
	private JSONObject mJsonContentsData;
	/**
	 * Schedule reply with channels[0].program; set only by the schedule thread after a "000"
	 * result code.
	 */
	private JSONObject mJsonScheduleData;
	/**
	 * Stream URL picked by network type in startLiveAudio, and used again by the play button when
	 * the player is EMPTY or CREATED.
	 */
	private String mUrl;
	/**
	 * Id of the program on air, taken from the schedule and advanced on each CHANGE_THUMBNAIL;
	 * passed to the schedule dialog.
	 */
	private String mOnAir;
	private FRAGMENT_TYPE mFragType;
	/**
	 * Content guid for CATEGORY and HOME senders, channel guid for CHANNEL and RETURN.
	 */
	private String mGuid;
	
	/** 볼륨 */
	private AudioManager am;
	
	private int mStreamType;
	/**
	 * Last volume the user set, in the range 0..mMaxVolume. Muting with the button sets the stream
	 * to 0 but leaves this field unchanged, so unmuting can restore it.
	 */
	private int mCurrentVolume;
	private int mMaxVolume;
	
	/**
	 * Hides the detail panel 5 s after it is shown; it is cancelled wherever the panel must stay
	 * open (chat, comment, like, manual hide).
	 */
	private Timer mContentsDetailGoneTimer;
	/**
	 * Fires CHANGE_THUMBNAIL just before the current program ends; it is re-armed for each
	 * following program.
	 */
	private Timer mNextScheduleTimer;
	private ChangeScheduleInfo mScheduleInfo;

	
	private FragmentManager fragmentManager;
	private FragmentView fragmentClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When login is forced and the user is logged out, only the login dialog (request 505) is
		// launched; the layout, handler and volume controls are not set up in that path.
		boolean forceLogin = getIntent().getBooleanExtra("forceLogin", false);
		
		if (forceLogin && !Util.isLogin(m_context)) {
			Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		} else {
			// Either bind the shared audio service or point its callbacks at this activity, so the
			// onPlayer* methods below get state changes.
			if (((ApplicationExt)getApplicationContext()).mAudioService == null) {
				// AudioService 바인드
				((ApplicationExt)getApplicationContext()).bindAudioService(this); 
			} else {
				// AudioService의 콜백 객체 변경하기
				((ApplicationExt)getApplicationContext()).mAudioService.setClient(this); 
			}
			
			img_background.setVisibility(View.GONE);
			
			// 메시지를 처리하는 핸들러
			handlerMessage = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						case 0:
							if (1 == msg.arg1) {
								Common.showTransparentDialog(m_context, true, true);
							} else {
								Common.showTransparentDialog(m_context, false, true);
							}
							break;
						// setContentsProperty, the like, comment and chat counts fetch, runs only
						// when setDesign returns true, that is unless comment, like and chat are
						// all "false".
						case SET_DESIGN:
							if (setDesign()) {
								setContentsProperty();
							}
							break;
						// initContents sends this before SET_DESIGN, so playback starts before the
						// design flags are applied.
						case START_AUDIO:
							startLiveAudio();
							contentCount();
							break;
						// Fills the schedule cursor first; setDetailData(SCHEDULE) then reads the
						// program it just found.
						case SET_SCHEDULE_DESIGN:
							setScheduleDesign();
							setDetailData(DESIGN_TYPE.SCHEDULE, false);
							break;
						// Fired by mNextScheduleTimer about a second before the current program
						// ends. The current image moves to the background view and the next
						// program's thumb loads. With no next thumb, the content thumbnail is
						// reloaded unless the current program's thumb already is that URL.
						case CHANGE_THUMBNAIL: {
							String nextThumb = null;
							if (null != mScheduleInfo.getNextJson()) {
								nextThumb = mScheduleInfo.getNextJson().getString("thumb");
							}
							if (!Util.IsEmpty(nextThumb).equals("")) {
								// 현재 썸네일을 배경 이미지로 옮긴다
								mImgBgAnimation.setImageDrawable(mImgThumbnail.getDrawable());
								mImgThumbnail.load(nextThumb, false, false);

							} else {
								mImgBgAnimation.setImageDrawable(mImgThumbnail.getDrawable());
								if (!Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("thumb")).equals("")) {
									if (!mScheduleInfo.getCurrnetJSON().getString("thumb").equals(ServerAudioInfo.getInstance().getContentUrlThumbnail())) {
										mImgThumbnail.load(ServerAudioInfo.getInstance().getContentUrlThumbnail(), true, true);
									}
								} else {
									mImgThumbnail.load(ServerAudioInfo.getInstance().getContentUrlThumbnail(), true, true);
								}
							}

							// The next program becomes current. The index is still incremented
							// when none is left, so it moves past the last program.
							if (null != mScheduleInfo.getNextJson()) {
								mScheduleInfo.setCurrentJSON(mScheduleInfo.getNextJson());
								mOnAir = mScheduleInfo.getCurrnetJSON().getString("id");
							} else {
								mScheduleInfo.setCurrentJSON(null);
							}

							mScheduleInfo.setCurrentIndex(mScheduleInfo.getCurrentIndex() + 1);
							if (null != mScheduleInfo.getCurrnetJSON()) {
								setDetailData(DESIGN_TYPE.SCHEDULE, false);
								
								// 다음 스케줄 셋팅하는 부분
								if (mScheduleInfo.getCurrentIndex() + 1 < mScheduleInfo.getScheduleTotalCount()) {
									mScheduleInfo.setNextJson(mJsonScheduleData.getJSONArray("channels").getJSONObject(0).getJSONArray("program")
											.getJSONObject(mScheduleInfo.getCurrentIndex() + 1));
								} else {
									mScheduleInfo.setNextJson(null);
								}
								// Passing null for the current time makes
								// setBroadcastThumbSchedule use the new program's start as "now"
								// and arm the timer for its end.
								setBroadcastThumbSchedule(mJsonScheduleData.getJSONArray("channels").getJSONObject(0), null);
							} else {
								// Schedule exhausted: the detail panel goes back to the content
								// data and the track-list fragment is removed.
								setDetailData(DESIGN_TYPE.CONTENTS, false);
								// 기존꺼가 있다면 해제해준다
								Fragment frg = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
								if (null != frg) {
									FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
									fragmentTransaction.remove(frg);
									fragmentTransaction.commit();
								}
							}
						}
							break;
						// The TimerTask runs on the Timer's own thread, so it only checks
						// visibility there and posts the hide to the view's UI thread.
						case SET_DETAIL_VIEW_GONE_TIMER: {
							// 5초 후 상세 화면을 숨기는 타이머
							mContentsDetailGoneTimer = new Timer();
							TimerTask goneDetailView = new TimerTask() {
								@Override
								public void run() {
									if (mFragment_detail_contents.getVisibility() == View.VISIBLE) {
										mFragment_detail_contents.post(new Runnable() {
											@Override
											public void run() {
												mFragment_detail_contents.setVisibility(View.GONE);
											}
										});
									}
									mContentsDetailGoneTimer = null;
								}
							};
							mContentsDetailGoneTimer.schedule(goneDetailView, 5000L);
						}
							break;
						default:
							break;
						}
					} catch (Exception e) {
					}
				}
			};
			
			// Must exist before any handler message or schedule code reads the cursor.
			mScheduleInfo = new ChangeScheduleInfo();
			
			// 메인 리소스를 붙인다.
			LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.audio_live_player, layoutContent);

			mImgBgAnimation = (ImageView)findViewById(R.id.imgBgAnimation);
			mImgThumbnail = (WebImage)findViewById(R.id.imgThumbnail);
			mImgThumbnail.setOnClickListener(this);
			mImgSchedule = (ImageView)findViewById(R.id.imgSchedule);
			mImgSchedule.setOnClickListener(this);
			mBtnPlayStop = (ImageButton)findViewById(R.id.btnPlayStop);
			mBtnPlayStop.setOnClickListener(this);
			mBtnVolume = (ImageButton)findViewById(R.id.btnVolume);
			// The tag holds the volume icon state (true = on); setVolumImage and getVolumImageOn
			// depend on it being a Boolean.
			mBtnVolume.setTag(true);
			mBtnVolume.setOnClickListener(this);
			mSeekBarVolume = (SeekBar)findViewById(R.id.seekBarVolume);
			

			am = (AudioManager)getSystemService(AUDIO_SERVICE);
			
			mStreamType = AudioManager.STREAM_MUSIC;
			mCurrentVolume = am.getStreamVolume(mStreamType);
			mMaxVolume = am.getStreamMaxVolume(mStreamType);
			// The seek bar spans 0..max of the music stream, so progress values map one to one
			// onto stream volume steps.
			mSeekBarVolume.setMax(mMaxVolume);
			mSeekBarVolume.setProgress(mCurrentVolume);
			if (mCurrentVolume==0) {
				setVolumImage(false);
			}

			mSeekBarVolume.setOnSeekBarChangeListener(seekBarChangeListener);

			// Panel that the thumbnail toggles and that the 5 s timer hides.
			mFragment_detail_contents = (FrameLayout)findViewById(R.id.fragment_detail_contents);
			
			Intent intent = getIntent();
			// Example: SENDER=1 with ch_guid set gives CHANNEL and that channel guid; RETURN
			// ignores the extras and takes the channel of the audio already held by
			// ServerAudioInfo.
			switch (SENDER_TYPE.fromInteger(intent.getIntExtra(SENDER, 0))) {
			case CATEGORY:
				mSenderType = SENDER_TYPE.CATEGORY;
				mGuid = intent.getStringExtra("ct_guid");
				break;
			case CHANNEL:
				mSenderType = SENDER_TYPE.CHANNEL;
				mGuid = intent.getStringExtra("ch_guid");
				break;
			case HOME:
				mSenderType = SENDER_TYPE.HOME;
				mGuid = intent.getStringExtra("ct_guid");
				break;
			case RETURN:
				mSenderType = SENDER_TYPE.RETURN;
				mGuid = ServerAudioInfo.getInstance().getChannelGuid();
				break;
			}

			// 네트워크 연결이 없는 경우 오류 메시지를 보여준다
			if (Common.NETWORK_NOT_CONNECTED) {
				Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, ActLiveAudioPlayer.this, false);
			} else {
				// The chat button stays hidden until setDesign sees show_chat "true".
				btnSearchRight.setBackgroundResource(R.drawable.btn_chat_selector);
				btnSearchRight.setText("Chat");
				btnSearchRight.setVisibility(View.GONE);
				
				// Also initialises fragmentManager and adds the detail fragment under its
				// class-name tag, which setDesign and setDetailData look up later.
				setDetailContentsDesign(FRAGMENT_TYPE.DETAIL_CONTENTS);
				
				// RETURN reuses the cached live data when present; SET_DESIGN is then sent from
				// the detail fragment's onCreateViewCalled callback instead of from initContents.
				if (mSenderType == SENDER_TYPE.RETURN) {
					setPlayerView();
					// 컨텐츠 정보가 있는지 판별해서 없다면 받아오는 작업을 한다
					if (ServerAudioInfo.getInstance().getJsonLiveData() != null) {
						mJsonContentsData = ServerAudioInfo.getInstance().getJsonLiveData();
					} else {
						new Thread(initContents).start();
					}
				} else {
					new Thread(initContents).start();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 505 is the forced-login dialog, where result 602 switches to the backed-up tab; 508 is
		// the password dialog, where 602 repeats the content fetch.
		switch (requestCode) {
		case 505:
			if (resultCode == 602) {
				// 백업된 탭으로 이동한다
				ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
			}
			break;
		case 508:
			if (resultCode == 602) {
				new Thread(initContents).start();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// AudioService의 콜백 객체 제거하기
		if (((ApplicationExt)getApplicationContext()).mAudioService != null) {
			((ApplicationExt)getApplicationContext()).mAudioService.removeClient(this);
		}
		
		try {
		if (null != mNextScheduleTimer) {
			mNextScheduleTimer.cancel();
			mNextScheduleTimer = null;
		}
		if (null != mContentsDetailGoneTimer) {
			mContentsDetailGoneTimer.cancel();
			mContentsDetailGoneTimer = null;
		}
		} catch(Exception e) {
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Example: with mCurrentVolume 7, a first tap sets the stream to 0 and shows the off icon;
		// a second tap restores 7. If the remembered volume is 0, unmute does nothing.
		if (v == mBtnVolume) {
			if (getVolumImageOn()) {
				am.setStreamVolume(mStreamType, 0, 0);
				setVolumImage(false);
			} else {
				if (mCurrentVolume != 0) {
					am.setStreamVolume(mStreamType, mCurrentVolume, 0);
					setVolumImage(true);
				}
			}
		} else if ( v == mBtnPlayStop ) {
			// Play/pause follows the service state. EMPTY and CREATED start mUrl, LOADING and
			// STARTED pause, PAUSED calls playAudio with null instead of a URL. Nothing happens
			// while the service is unbound.
			if (((ApplicationExt)getApplicationContext()).mAudioService != null) {
				switch (((ApplicationExt)getApplicationContext()).mAudioService.getMediaPlayerState()) {
				case EMPTY:
				case CREATED:
					ServerAudioInfo.getInstance().playAudio(m_context, mUrl);
					break;
				case LOADING:
				case STARTED:
					ServerAudioInfo.getInstance().pauseAudio(m_context);
					break;
				case PAUSED:
					ServerAudioInfo.getInstance().playAudio(m_context, null);
					break;
				default:
					break;
				}
			}
		} else if (v == mImgSchedule) {
			// The dialog gets the whole schedule reply as a string and the on-air id to mark the
			// current program.
			Intent intent = new Intent(this, TransparentScheduleDialog.class);
			intent.putExtra("SCHEDULE", mJsonScheduleData.toString());
			intent.putExtra("CURRENT_ONAIR_ID", mOnAir);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else if (v == btnSearchRight) {
			// 채팅
			if (null != mContentsDetailGoneTimer) {
				mContentsDetailGoneTimer.cancel();
				mContentsDetailGoneTimer = null;
			}
			if (!mFragType.equals(FRAGMENT_TYPE.TALK)) {
				setDetailContentsDesign(FRAGMENT_TYPE.TALK);
			}

		} else if (v == mImgThumbnail) {
			// A tap shows the panel and arms the 5 s auto-hide; a tap while it is visible hides it
			// at once and drops the pending timer.
			if (mFragment_detail_contents.getVisibility() == View.VISIBLE) {
				if (null != mContentsDetailGoneTimer) {
					mContentsDetailGoneTimer.cancel();
					mContentsDetailGoneTimer = null;
				}
				mFragment_detail_contents.setVisibility(View.GONE);
			} else {
				mFragment_detail_contents.setVisibility(View.VISIBLE);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_DETAIL_VIEW_GONE_TIMER));
			}
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * Picks the stream for the current network: url_3g on 3G, url on Wi-Fi or WiMAX. If the only
	 * flag set is "not connected", it alerts and stops. If none of these flags is set, mUrl keeps
	 * its previous value. Failures are swallowed.
	 */
	private void startLiveAudio() {
		try {
			JSONArray ja_items = mJsonContentsData.getJSONArray("items");
			JSONObject item = ja_items.getJSONObject(0);
			JSONObject dataOfItem = item.getJSONArray("data").getJSONObject(0);
			if (Common.NETWORK_3G == true) {
				mUrl = dataOfItem.getString("url_3g");
			} else {
				if (Common.NETWORK_WIFI == true || Common.NETWORK_WIMAX == true) {
					mUrl = dataOfItem.getString("url");
				} else {
					if (Common.NETWORK_NOT_CONNECTED == true) {
						Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, ActLiveAudioPlayer.this, false);
						return;
					}
				}
			}
			
			// Same stream as the one held by ServerAudioInfo: it resumes if stopped, or only
			// refreshes the button if already playing, so coming back to the screen does not
			// restart the stream. A different URL replaces the stored info and starts fresh.
			if (mUrl.equals(ServerAudioInfo.getInstance().getContentUrl())) {
				if (!ServerAudioInfo.getInstance().isAudioPlaying(m_context)) {
					ServerAudioInfo.getInstance().playAudio(m_context, null);
				} else {
					setPlayerView();
				}
			} else {
				ServerAudioInfo.getInstance().resetAudioInfo();
				ServerAudioInfo.getInstance().setAudioInfo(mUrl, item.getString("ch_thumbnail"), item.getString("ct_name"), item.getString("ch_guid"),
						true, mJsonContentsData);
				ServerAudioInfo.getInstance().playAudio(m_context, ServerAudioInfo.getInstance().getContentUrl());
			}
		} catch (Exception e) {
		}
	}
	
	// 디자인 설정에 따라 상세 화면의 항목들을 표시한다
	private boolean setDesign() {
		String show_traffic = null;
		String show_like = null;
		String show_cmt = null;
		String show_chat = null;
		String show_date = null;
		boolean returnValue = true;
		try {
			JSONArray ja_items = JSONParser.getJSONArray(mJsonContentsData, "items");
			JSONObject item = JSONParser.getJSONObject(ja_items, 0);
			JSONObject settings = JSONParser.getJSONObject(item, "design");
			
			show_traffic = JSONParser.getJSONString(settings, "show_traffic");
			show_like = JSONParser.getJSONString(settings, "show_like");
			show_cmt = JSONParser.getJSONString(settings, "show_cmt");
			show_chat = JSONParser.getJSONString(settings, "show_chat");
			show_date = JSONParser.getJSONString(settings, "show_date");
		} catch (Exception e) {
		}
		
		Fragment fragmentDetailClass = fragmentManager.findFragmentByTag(FragmentDetailContents.class.getName());
		
		if (Util.IsEmpty(show_date).equals("false")) {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showDateDesign(false);
			}
		} else {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showDateDesign(true);
			}
		}
		
		// 조회수
		if (Util.IsEmpty(show_traffic).equals("true")) {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showAllCountDesign(true);
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showTrafficDesign(true);
			}
		} else {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showTrafficDesign(false);
			}
		}
		
		// 라이크 버튼
		if (Util.IsEmpty(show_like).equals("true")) {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showAllCountDesign(true);
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showLikeDesign(true);
			}
		} else {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showLikeDesign(false);
			}
		}
		
		// 코멘트 버튼
		if (Util.IsEmpty(show_cmt).equals("true")) {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showAllCountDesign(true);
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showCommentDesign(true);
			}
		} else {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showCommentDesign(false);
			}
		}
		
		// 채팅 버튼
		if (Util.IsEmpty(show_chat).equals("true")) {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showAllCountDesign(true);
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showChatDesign(true);
				btnSearchRight.setVisibility(View.VISIBLE);
			}
		} else {
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).showChatDesign(false);
				btnSearchRight.setVisibility(View.GONE);
			}
		}
		
		// A missing flag does not count as "false", so the counts fetch is skipped only when all
		// three are explicitly disabled.
		if (Util.IsEmpty(show_cmt).equals("false") && Util.IsEmpty(show_like).equals("false") && Util.IsEmpty(show_chat).equals("false")) {
			returnValue = false;
		}
		
		// RETURN takes title and thumbnail from the cached ServerAudioInfo. Other senders read
		// items[0]: live_on "true" loads the channel thumbnail and asks setDetailData to fetch the
		// schedule; otherwise the offline image is shown, the loading dialog hidden and no
		// schedule is fetched.
		if (mSenderType == SENDER_TYPE.RETURN) {
			setTitle(ServerAudioInfo.getInstance().getContentName());
			mImgThumbnail.load(ServerAudioInfo.getInstance().getContentUrlThumbnail(), true, true);
			btnBack.setVisibility(View.VISIBLE);
			setDetailData (DESIGN_TYPE.CONTENTS, true);
		} else {
			if (null != mJsonContentsData) {
				try {
					JSONObject item = mJsonContentsData.getJSONArray("items").getJSONObject(0);
					
					JSONObject dataOfItem = null;
					dataOfItem = item.getJSONArray("data").getJSONObject(0);
					
					setTitle(item.getString("ct_name"));
					
					if (dataOfItem.getString("live_on").equals("true")) {
						mImgThumbnail.load(item.getString("ch_thumbnail"), true, true);
						setDetailData (DESIGN_TYPE.CONTENTS, true);
					} else {
						mImgThumbnail.setImageResource(R.drawable.img_audio_live_off);
						
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
						setDetailData (DESIGN_TYPE.CONTENTS, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Fire-and-forget view-count request on a worker thread; its response is not read.
	 */
	private void contentCount() {
		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> coutView_params = new HashMap<String, String>();
					coutView_params.put("idx", mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
					coutView_params.put("st_guid", Config.station.getString("st_guid"));
					coutView_params.put("action_from", "A");
					coutView_params.put("devide", "android");
					coutView_params.put("ver", Config.station.getString("ver"));
					HttpRequest.getString(m_context, URL.VIEW_COUNT, Method.GET, coutView_params, false, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on a worker thread and shows the loading dialog first. CATEGORY and HOME query with
	 * ch_guid "all" plus the content guid; CHANNEL and RETURN query by channel guid. The login
	 * cookie is sent with the request.
	 */
	private Runnable initContents = new Runnable() {
		@Override
		public void run() {
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
			
			String http = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
			
				params.put("ver", "11");
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("ch_type", "G");
				if (mSenderType == SENDER_TYPE.CATEGORY || mSenderType == SENDER_TYPE.HOME) {
					params.put("ch_guid", "all");
					params.put("ct_guid", mGuid);
				} else {
					params.put("ch_guid", mGuid);
				}

				params.put("page", "1");
				params.put("cpp", "1");
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("in_design", "true");
				
				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
				http = HttpRequest.getString(m_context, URL.HOME, Method.GET, params, false, false, cookie);
				
				JSONObject responseObject = JSONParser.getJSONObject(http);
				String messageCode = HttpRequest.getWelvivanAPI2ResultCode(responseObject);
				
				// Result "355" opens the password dialog with the same guid key; a 602 result
				// there reruns this runnable through onActivityResult.
				if (messageCode.equals("355")) {
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
					if (mSenderType == SENDER_TYPE.CATEGORY || mSenderType == SENDER_TYPE.HOME) {
						intent.putExtra("ct_guid", mGuid);
					} else {
						intent.putExtra("ch_guid", mGuid);
					}
					startActivityForResult(intent, 508);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 요청에 실패하면 응답을 처리하지 않는다
				http = null;
			}
			
			// Parse failures are folded into the same path as request failures, so both end in the
			// network-error alert.
			if (http != null) {
				try {
					mJsonContentsData = new JSONObject(http);
					
					handlerMessage.sendMessage(Message.obtain(handlerMessage, START_AUDIO));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_DESIGN));
				} catch(Exception e) {
					http = null;
				}
			}
			
			if (http == null) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				// The alert is posted to the handler because dialogs must be shown from the main
				// thread.
				handlerMessage.post(new Runnable() {
					@Override
					public void run() {
						Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, ActLiveAudioPlayer.this, false);
					}
				});
			}
			
			// If audio is already playing, the loading dialog is hidden even before START_AUDIO
			// runs.
			if (ServerAudioInfo.getInstance().isAudioPlaying(m_context)) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
			}
		}
	};
	
	/**
	 * Worker-thread fetch of like and comment counts, plus the like flag when present, for
	 * items[0]; these are filled only on result "000". The chat user count comes from a separate
	 * request, and its failure leaves that count unset. The fragment is updated on the main
	 * thread.
	 */
	private void setContentsProperty() {
		new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ver", "1");
					params.put("ct_idx", mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
					
					params.put("in_cmt_count", "true");
					params.put("in_like_count", "true");
					params.put("in_like_it", "true");
					
					Cookie[] cookie = Util.parseCookieString(Util.getCookie(m_context, URL.CONTENTS_PROPERTY_API2), URL.DOMAIN);
					
					String http = HttpRequest.getString(m_context, URL.CONTENTS_PROPERTY_API2, Method.GET, params, false, false, cookie);
					JSONObject response = new JSONObject(http);
					
					final DetailContentsInfo contentDetailData = new DetailContentsInfo();
					
					String messageCode = HttpRequest.getWelvivanAPI2ResultCode(response);
					if (messageCode.equals("000")) {
						contentDetailData.mLikeCount = response.getString("like_count");
						contentDetailData.mCommentCount = response.getString("cmt_count");
						try {
							contentDetailData.mIsLike = response.getString("like_it");
						} catch (Exception e) {
							Log.w(getClass().getName(), "like_it is null");
						}
					}
					
					String url_chat = URL.CHAT_COUNT_API2 + mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ch_guid"); 
					
					http = HttpRequest.getString(m_context, url_chat, Method.GET, null, false, false);
					try {
						JSONObject response1 = new JSONObject(http);
						
						contentDetailData.mChatCount = response1.getString("user_count");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					handlerMessage.post(new Runnable() {
						@Override
						public void run() {
							Fragment fragmentDetailClass = fragmentManager.findFragmentByTag(FragmentDetailContents.class.getName());
							if (null != fragmentDetailClass) {
								((FragmentDetailContents.DetailContents)fragmentDetailClass).setContentsDesign(contentDetailData);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Builds DetailContentsInfo from items[0] for CONTENTS, or from the current schedule program
	 * for SCHEDULE, and returns without change when that source is null. Only CONTENTS with
	 * getSchedule true starts the schedule thread.
	 */
	private void setDetailData (DESIGN_TYPE type, boolean getSchedule) {
		DetailContentsInfo contentDetailData = new DetailContentsInfo();
		
		try {
			switch (type) {
			case CONTENTS:
				if (null != mJsonContentsData) {
					contentDetailData.mCtGuid = Util.IsEmpty(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
					contentDetailData.mChThumb = Util.IsEmpty(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_thumbnail"));
					contentDetailData.mCtName = Util.IsEmpty(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_name"));
					contentDetailData.mDate = Util.IsEmpty(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_pubDate"));
					contentDetailData.mViewCount = Util.IsEmpty(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_views"));
				} else {
					return;
				}
				break;
			case SCHEDULE:
				if (null != mScheduleInfo.getCurrnetJSON()) {
					// A program without its own thumb falls back to the content thumbnail.
					contentDetailData.mChThumb = (Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("thumb")).equals("") ? 
							mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_thumbnail")
							: mScheduleInfo.getCurrnetJSON().getString("thumb"));
					contentDetailData.mCtName = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("name"));
					String date = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("start"));
					// Example: start "09:00" and end "10:00" give "09:00 ~ 10:00"; an empty start
					// gives "" even when end is set.
					date = date +(date.equals("") ? "" : " ~ ");
					date = date + (date.equals("") ? "" : Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("end")));
					contentDetailData.mDate = date;
					contentDetailData.mDesc = Util.IsEmpty(mScheduleInfo.getCurrnetJSON().getString("desc"));
				} else {
					return;
				}
				break;
			default:
				break;
			}
			
			Fragment fragmentDetailClass = fragmentManager.findFragmentByTag(FragmentDetailContents.class.getName());
			
			if (null != fragmentDetailClass) {
				((FragmentDetailContents.DetailContents)fragmentDetailClass).setContentsDesign(contentDetailData);
			}
			
			if (type.equals(DESIGN_TYPE.CONTENTS) && getSchedule) {
				getScheduleThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any current fragment other than the detail fragment is removed first, so chat and comments
	 * replace each other. The detail fragment is created only once. TALK and COMMENTS hide the
	 * track-list fragment, and SELECTION_OF_MUSIC removes the old one before adding a new one
	 * under its class-name tag.
	 */
	private void setDetailContentsDesign(FRAGMENT_TYPE type) {
		try {
			FragmentTransaction fragmentTransaction;
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
			}
			
			fragmentTransaction = fragmentManager.beginTransaction();
			
			// FragmentDetailContents를 제외하고 나머지 것은 무조건 제거해준다
			if (null != fragmentClass && !fragmentClass.getClass().equals(FragmentDetailContents.class)) {
				fragmentTransaction.remove(fragmentClass.getFragment());
			}
			
			if (type == FRAGMENT_TYPE.SELECTION_OF_MUSIC) {
				// 앨범사진 레이아웃이 있을수 있기때문에 기존꺼를 해체해 준다
				Fragment frg = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
				if (null !=frg) {
					fragmentTransaction.remove(frg);
				}
			}
			
			switch(type) {
			case DETAIL_CONTENTS:
				// 기존 것이 없을 때만 새로 생성한다
				if (null == fragmentClass) {
					fragmentClass = new FragmentDetailContents(new FragmentDetailContents.DetailBtnClickListener() {
						@Override
						public void setProperty() {
							setContentsProperty();
						}

						@Override
						public void btnCommentClick() {
							if (null != mContentsDetailGoneTimer) {
								mContentsDetailGoneTimer.cancel();
								mContentsDetailGoneTimer = null;
							}
							setDetailContentsDesign(FRAGMENT_TYPE.COMMENTS);
						}

						/**
						 * 라이크 버튼 클릭시 불리는 메소드 (상세 화면이 닫히지 않게끔 한다)
						 */
						@Override
						public void btnLikeClick() {
							if (null != mContentsDetailGoneTimer) {
								mContentsDetailGoneTimer.cancel();
								mContentsDetailGoneTimer = null;
							}
						}
					}, new FragmentDetailContents.CallBackOnCreateViewListener() {
						/**
						 * onCreateView가 불리고 나서 부르는 메소드
						 */
						@Override
						public void onCreateViewCalled() {
							if (mSenderType == SENDER_TYPE.RETURN && ServerAudioInfo.getInstance().getJsonLiveData() != null) {
								handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_DESIGN));
							}
						}
					}, false);
					// The class-name tag is how setDesign, setDetailData and setContentsProperty
					// find this fragment again.
					fragmentTransaction.add(R.id.fragment_detail_contents, fragmentClass.getFragment(), FragmentDetailContents.class.getName());
				}
				break;
			case TALK:
				fragmentClass = new FragmentChat(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ch_guid"));
				fragmentTransaction.add(R.id.fragment_chat_comment, fragmentClass.getFragment());
				
				// 앨범사진 레이아웃이 있을수 있기때문에 기존꺼가 있으면 숨겨준다
				Fragment frg = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
				if (null !=frg) {
					fragmentTransaction.hide(frg);
				}
				break;
			case COMMENTS:
				fragmentClass = new FragmentComment(mJsonContentsData.getJSONArray("items").getJSONObject(0).getString("ct_guid"));
				fragmentTransaction.add(R.id.fragment_chat_comment, fragmentClass.getFragment());
				
				// 앨범사진 레이아웃이 있을수 있기때문에 기존꺼가 있으면 숨겨준다
				Fragment frgComments = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
				if (null !=frgComments) {
					fragmentTransaction.hide(frgComments);
				}
				break;
			case SELECTION_OF_MUSIC:
				FragmentSelectionOfMusic frgMusic = new FragmentSelectionOfMusic();
				fragmentTransaction.add(R.id.fragment_selection_of_music, frgMusic, frgMusic.getClass().getName());
				break;
			}
			
			// Closing a chat or comment panel sets the state back to DETAIL_CONTENTS and shows the
			// track list again if one exists.
			fragmentClass.setCloseFragmentListner(new FragmentView.CloseFragmentListener() {
				@Override
				public void onCloseFragment() {
					mFragType = FRAGMENT_TYPE.DETAIL_CONTENTS;
					Fragment frg = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
					if (null !=frg) {
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.show(frg);
						fragmentTransaction.commit();
					}
				}
			});

			mFragType = type;
			
			if (fragmentClass != null) {
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateViewCalled() {
		Fragment frg = fragmentManager.findFragmentByTag(FragmentSelectionOfMusic.class.getName());
		if (null != frg) {
			((FragmentSelectionOfMusic)frg).setJSONContents(JSONParser.getJSONArray(mScheduleInfo.getCurrnetJSON(), "content")); 
		}
	}

	@Override
	public void onPlayerPlayLoading() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlaySuccess() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlayCompletion() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlaySeeking() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlayError() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlayPause() {
		setPlayerView();
	}

	@Override
	public void onPlayerPlayStop() {
		setPlayerView();
	}
	
	/**
	 * EMPTY, CREATED and PAUSED show the play icon and hide the loading dialog; LOADING keeps the
	 * play icon and shows the dialog; STARTED shows the pause icon.
	 */
	private void setPlayerView() {
		if (((ApplicationExt)getApplicationContext()).mAudioService != null) {
			switch (((ApplicationExt)getApplicationContext()).mAudioService.getMediaPlayerState()) {
			case EMPTY:
			case CREATED:
			case PAUSED:
				mBtnPlayStop.setBackgroundResource(R.drawable.btn_audio_play);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				break;
			case LOADING:
				mBtnPlayStop.setBackgroundResource(R.drawable.btn_audio_play);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
				break;
			case STARTED:
				mBtnPlayStop.setBackgroundResource(R.drawable.btn_audio_pause);
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The background is changed only when the tag differs from the new state, so repeated calls
	 * with the same value do nothing.
	 */
	private void setVolumImage(boolean bool) {
		if (bool) {
			if (mBtnVolume.getTag().equals(!bool)) {
				mBtnVolume.setBackgroundResource(R.drawable.btn_volume_on);
				mBtnVolume.setTag(bool);
			}
		} else {
			if (mBtnVolume.getTag().equals(!bool)) {
				mBtnVolume.setBackgroundResource(R.drawable.btn_volume_off);
				mBtnVolume.setTag(bool);
			}
		}
	}
	
	private boolean getVolumImageOn() {
		return (Boolean)mBtnVolume.getTag();
	}
	
	/**
	 * Ignores unchanged or out-of-range values. Example: with max 15 and current 15, volume-up
	 * asks for 16 and is rejected; at 0, volume-down asks for -1 and is rejected. setProgress here
	 * reports fromUser false, so the listener does not call back in.
	 */
	private void changeVolume(int volume) {
		if (mCurrentVolume == volume) {
			return;
		}
		
		if (volume < 0 || volume > mMaxVolume) {
			return;
		}
		
		am.setStreamVolume(mStreamType, volume, 0);
		mSeekBarVolume.setProgress(volume);
		mCurrentVolume = volume;
		
		if (mCurrentVolume == 0 ) {
			setVolumImage(false);
		} else {
			setVolumImage(true);
		}
	}
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags change the stream; programmatic setProgress calls are skipped here.
			if (fromUser) {
				changeVolume(progress);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean response = true;
		// KEYCODE_VOLUME_UP : 요 키가 눌렸을때  음악 음량을 +1
		// KEYCODE_VOLUME_DOWN : 요키가 눌렸을 때  음악 음량을 -1

		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
			changeVolume(mCurrentVolume+1);
		} else if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
			changeVolume(mCurrentVolume-1);
		} else {
			// 기본동작 수행
			response = super.onKeyDown(keyCode, event);
		}
		
		return response;
	}
	
	/**
	 * Schedule cursor shared by the handler, setScheduleDesign, setDetailData and the track-list
	 * callback. The index and total stay -1 until a schedule has been read and the on-air program
	 * found.
	 */
	class ChangeScheduleInfo {
		private JSONObject mCurrentJSONObject;
		private JSONObject mNextJSONObject;
		private int mCurrentIndex = -1;
		private int mScheduleTotalCount = -1;
		
		public void setCurrentJSON(JSONObject json) {
			this.mCurrentJSONObject = json;
		}
		
		public void setNextJson(JSONObject json) {
			this.mNextJSONObject = json;
		}
		
		public void setCurrentIndex(int index) {
			this.mCurrentIndex = index;
		}
		
		public void setScheduleTotalCount(int count) {
			this.mScheduleTotalCount = count;
		}
		
		public JSONObject getCurrnetJSON() {
			return this.mCurrentJSONObject;
		}
		
		public JSONObject getNextJson() {
			return this.mNextJSONObject;
		}
		
		public int getCurrentIndex() {
			return this.mCurrentIndex;
		}
		
		public int getScheduleTotalCount() {
			return this.mScheduleTotalCount;
		}
	}

	/**
	 * 스케줄 정보 가져오기.
	 */
	private String getSchedule() {
		String http;
		String url_chatting = URL.SCHEDULE_INFOMATION_API2;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ver", "2");
		params.put("ch_idx", ServerAudioInfo.getInstance().getChannelGuid());
		params.put("date", "now");
		params.put("in_program", "true");
		params.put("in_content", "true");
		params.put("in_ct_thumb", "67;26");

		String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
		Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);

		do {
			http = HttpRequest.getString(m_context, url_chatting, Method.GET, params, false, false, cookie);
		} while(Common.NETWORK_NOT_CONNECTED == false && http == null);

		return http;
	}

	/**
	 * Waits 2 s, then logs in through the group API if no login cookie exists. On result "305" it
	 * logs in again and retries once. Only a final "000" stores the schedule; it then asks for the
	 * schedule design and arms the detail panel's 5 s auto-hide. A null reply fails JSON parsing
	 * and is dropped silently.
	 */
	private void getScheduleThread() {
		mScheduleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				if (Util.IsEmpty(cookieString).equals("")) {
					// 쿠키가 없다면 쿠키를 만들어 주기 위해서 로그인을 시킨다
					Config.loginByGroupAPI(getApplicationContext());
				}

				String http = getSchedule();
				JSONObject response;

				try {
					response = new JSONObject(http);
					String messageCode = HttpRequest.getWelvivanAPI2ResultCode(response);
					if (messageCode.equals("305")) {
						// 재로그인을 한후 다시 시도한다
						Config.loginByGroupAPI(getApplicationContext());
						http = getSchedule();
						response = new JSONObject(http);
						messageCode = HttpRequest.getWelvivanAPI2ResultCode(response);
						if (messageCode.equals("000")) {
						} else {
							// 다시 시도해도 실패하면 스케줄 정보를 표시하지 않는다
							return;
						}
					} else if (messageCode.equals("000")) {
					} else {
						// 스케줄정보가 안나온 상태 스케줄 정보 표시 하지 않는다
						return;
					}
					
					mJsonScheduleData = response;
					handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_SCHEDULE_DESIGN));
					handlerMessage.sendMessage(Message.obtain(handlerMessage, SET_DETAIL_VIEW_GONE_TIMER));
				} catch (Exception e) {
				}
			}
		});
		mScheduleThread.start();
	}

	/**
	 * @param date yyyy.MM.dd 형식의 날짜
	 * @param end hh:mm 또는 hh:mm:ss 형식의 종료 시간
	 * @param current yyyyMMddhhmmss 형식의 현재시간
	 */
	private long getNextProgramTerm(String date, String end, String current) {
		long term = -1;
		Date endTime = null;
		Date currentTime = null;
		SimpleDateFormat endFormat;

		try {
			if (end.replace(":", "").length() == 4) {
				endFormat = new SimpleDateFormat("yyyy.MM.ddHH:mm", Locale.US);
			} else {
				endFormat = new SimpleDateFormat("yyyy.MM.ddHH:mm:ss", Locale.US);
			}
			endTime = endFormat.parse(date + end);
			SimpleDateFormat currentFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			currentTime = currentFormat.parse(current);

			if (endTime.getTime() > currentTime.getTime()) {
				term = endTime.getTime() - currentTime.getTime();
			} else {
				// 끝난 시간이 현재시간보다 적다
			}
		} catch (Exception exception) {
		}

		return term;
	}

	/**
	 * A null or empty currentTime is rebuilt from the channel date and the program start, with
	 * "00" seconds added to a 4-digit start. Example: start "09:00" becomes "0900" and then
	 * "090000" after the date digits. A positive term arms CHANGE_THUMBNAIL and replaces the
	 * track-list fragment.
	 */
	private void setBroadcastThumbSchedule(JSONObject channelSchedule, String currentTime) {
		try {

			if (Util.IsEmpty(currentTime).equals("")) {
				String date = channelSchedule.getString("date").replace(".", "");
				String start = mScheduleInfo.getCurrnetJSON().getString("start").replace(":", "");

				if (start.length() == 4) {
					currentTime = date + start + "00";
				} else {
					currentTime = date + start; 
				}
			}

			long nextMillisecondTime = getNextProgramTerm(channelSchedule.getString("date"), mScheduleInfo.getCurrnetJSON().getString("end"), currentTime);
			if (nextMillisecondTime != -1) {
				mNextScheduleTimer = new Timer();
				TimerTask changeThumbnailTask = new TimerTask() {
					@Override
					public void run() {
						handlerMessage.sendMessage(Message.obtain(handlerMessage, CHANGE_THUMBNAIL));
						mNextScheduleTimer = null;
					}
				};
				// 1초보다 길게 남았으면 1초 먼저 변경한다
				if (nextMillisecondTime > 1000L) {
					nextMillisecondTime = nextMillisecondTime - 1000L;
				}

				mNextScheduleTimer.schedule(changeThumbnailTask, nextMillisecondTime);

				setDetailContentsDesign(FRAGMENT_TYPE.SELECTION_OF_MUSIC);
			} else {
				// 끝난 시간이 현재시간보다 적다
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * 스케줄 정보 넣기.
	 */
	private void setScheduleDesign() {
		try {
			if (null != mJsonScheduleData) {
				JSONArray json_channels = mJsonScheduleData.getJSONArray("channels");
				JSONObject is_channels = JSONParser.getJSONObject(json_channels, 0);

				if (null != is_channels) {
					JSONObject channelSchedule = json_channels.getJSONObject(0);
					JSONArray ja_program = JSONParser.getJSONArray(channelSchedule, "program");

					if (null != ja_program) {
						mOnAir = channelSchedule.getString("onair");
						String programThumb = null;
						if (!Util.IsEmpty(mOnAir).equals("")) {
							for (int i=0; i<ja_program.length(); i++) {
								String id = ja_program.getJSONObject(i).getString("id");
								if (mOnAir.equals(id)) {
									mScheduleInfo.setCurrentJSON(ja_program.getJSONObject(i));
									mScheduleInfo.setCurrentIndex(i);
									programThumb = ja_program.getJSONObject(i).getString("thumb");
									break;
								}
							}
						}

						mScheduleInfo.setScheduleTotalCount(ja_program.length());

						if (mScheduleInfo.getCurrentIndex() != -1) {
							if ((mScheduleInfo.getScheduleTotalCount()-1)>mScheduleInfo.getCurrentIndex()) {
								mScheduleInfo.setNextJson(ja_program.getJSONObject(mScheduleInfo.getCurrentIndex() + 1));
							}
						}

						if (!Util.IsEmpty(programThumb).equals("") && mImgThumbnail != null) {
							// The old image stays in the background view until the new thumbnail's
							// fade-in ends, then it is cleared.
							mImgBgAnimation.setImageDrawable(mImgThumbnail.getDrawable());
							mImgThumbnail.listener = new WebImage.WebImageListener() {
								@Override
								public void onLoadCompleted(WebImage image, boolean success) {
									Animation anim1 = AnimationUtils.loadAnimation(m_context, R.anim.fade_in);
									anim1.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											mImgBgAnimation.setImageDrawable(null);
										}
									});
									// 새 썸네일에 페이드 인 애니메이션을 적용한다
									mImgThumbnail.startAnimation(anim1);
								}
							};
							mImgThumbnail.load(programThumb, true, true);
						}

						if (null != mScheduleInfo.getCurrnetJSON()) {
							// The schedule button appears only once an on-air program was matched.
							if (mImgSchedule != null) {
								mImgSchedule.setVisibility(View.VISIBLE);
							}

							// 송출되는 섬네일 정보 (이 함수안에 스케줄 변화에 대한 부분이 들어있음)
							setBroadcastThumbSchedule(channelSchedule, channelSchedule.getString("timezone_current_date"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
