/*
 * Shows a station's channels in a cover-flow gallery, fills a detail panel with the focused
 * channel's text and an enlarged thumbnail, and opens the matching screen when that panel is
 * tapped. onCreate wires the adapter and listeners, then loads the channel list from URL.CHANNEL
 * through the parent's init or search_init, depending on START_MODE. Clicking or selecting a
 * gallery item runs showDetailLayout, which stores mClickedPosition. onClick on mLayoutDetail
 * later reads listItems at that position, checks login security, and dispatches by channel type.
 * Login and password dialogs report back through onActivityResult, which replays the panel click
 * on success.
 */
package com.welvivan.app.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActDetailAlbum;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.content.ActDetailPDF;
import com.welvivan.app.content.ActDetailPicture;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActDetailVideo;
import com.welvivan.app.home.ActDownloadHome;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ActLiveVideoPlayer;
import com.welvivan.app.navi.ActDetailCoverflowNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.control.WebImage;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActChannelDetailCoverFlow extends ActDetailCoverflowNavigation implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Index into listItems of the channel last shown in the detail panel. It stays -1 until
	 * showDetailLayout first runs, and onClick ignores panel taps while it is -1.
	 */
	private int mClickedPosition = -1; //선택된 채널의 아이템 position
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  //!*채널 강제 로그인일때 처리
		super.onCreate(savedInstanceState);
		
		//강제로그인상태 체크
		if(getIntent().getBooleanExtra("forceLogin", false) && !Util.isLogin(m_context))
		{
			// Forced-login channel and no session: the parent setup has run, but no adapter is
			// attached and no list request is made.
			return;
		}
		
		//*gallery
		DetailCoverflowAdapter adapter = new DetailCoverflowAdapter(m_context, 0, 0, listItems, handlerMessage);
		mCoverflow.setAdapter(adapter);
		mCoverflow.setOnItemClickListener(this);
		mCoverflow.setOnItemSelectedListener(this);
		// Asks the gallery not to fire selection callbacks mid-fling, so onItemSelected rebuilds
		// the detail panel once the gallery settles rather than for every item passed.
		mCoverflow.setCallbackDuringFling(false); 
		
		//리스트 데이터..
		HashMap<String, String> params = new HashMap<String, String>();
		// Every list request carries the station's st_guid, in_design=true and ver=6; the branches
		// below only add keys.
		params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
		params.put("in_design", "true");
		params.put("ver", "6");
		
		Intent intent = getIntent();
		
		// 카테고리 처리
		if(Util.IsEmpty(intent.getStringExtra("channelType")).equals("specific_category") &&
				!TextUtils.isEmpty(navigationBackup.categoryIdx) &&
				!Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST") ){
			// The category filter is added only when all three hold: channel type is
			// specific_category, the saved categoryIdx is non-empty, and the screen is not in
			// search mode. The value is URL-encoded.
			params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
		}
		// 검색버튼으로 접근한경우
		if(Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) {
			params.put("keyword", intent.getStringExtra("keyword"));
			// Search mode loads through search_init with the keyword, and the search and refresh
			// buttons are not made visible.
			search_init(URL.CHANNEL, params);
			isInitBannerFinish = true;	//배너와 상관없는 화면이므로, 배너 표시는 제외한다.
		} else {
			// bannerResolution is copied whenever banner is present. bannertype defaults to "",
			// and banneraction is looked at only when bannertype exists, defaulting to "".
			// Example: banner and bannertype given, no banneraction, sends banneraction="".
			if(intent.getStringExtra("banner") != null) {
				params.put("banner", intent.getStringExtra("banner"));
				params.put("bannerResolution", intent.getStringExtra("bannerResolution"));
				if(intent.getStringExtra("bannertype") != null) {
					params.put("bannertype", intent.getStringExtra("bannertype"));
					if(intent.getStringExtra("banneraction") != null) {
						params.put("banneraction", intent.getStringExtra("banneraction"));
					}
					else {
						params.put("banneraction", "");
					}
				}
				else {
					params.put("bannertype", "");
				}
			}
			// Normal mode loads through init and is the only path that shows the search and
			// refresh buttons.
			init(URL.CHANNEL, params);
			btnSearchRight.setVisibility(View.VISIBLE);
			btnRefreshLeft.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 505 is the login dialog started from onClick, and 508 is the password dialog started
		// from actionChannelToGo. Only result code 602 is acted on here, and super always runs
		// afterward.
		switch(requestCode) {
			case 505:  //!*채널 강제 로그인일때 처리
				// 채널 화면으로 돌아온 경우
				if(resultCode == 602) {
					
					//채널 강제 로그인일 경우 관련
					if(data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1) {
						// Only the presence of the position matters. The replayed click re-reads
						// mClickedPosition, so the user continues into the channel they tapped
						// before logging in.
						int RETURN_CH_POSITION = data.getIntExtra("RETURN_CH_POSITION", -1);
						
						if(RETURN_CH_POSITION != -1) {
							mLayoutDetail.performClick();
						}						
					}
					else {
						// Without a returned position, the main screen is switched back to the tab
						// this screen came from.
						ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
					}
				}
			break;
			case 508:  //!*채널 강제 로그인일때 처리
				// 채널 로그인/패스워드 처리
				if(resultCode == 602) {
					// A correct password replays the panel click, which runs actionChannelToGo
					// again with the now-valid session.
					if(mLayoutDetail != null) //채널 이미지 Layout Detail
						mLayoutDetail.performClick();
				}
			break;
		}		
		super.onActivityResult(requestCode, resultCode, data);			
	}
	
	/**
	 * List items are identified by ch_guid; a missing key throws JSONException to the caller.
	 */
	@Override
	protected String getItemGuid(JSONObject item) throws JSONException {
		return item.getString("ch_guid");
	}
	
	/**
	 * Scales the gallery item's live badge up to the enlarged image and pins it to the top-left of
	 * the fitted bitmap. It does nothing until mImgChannel has a non-zero laid-out size. Example:
	 * mImgChannel 720 px wide and originalViewWidth 180 gives ratio 4, which is capped to a 3x
	 * badge; at 540 px the ratio is exactly 3 and the ratio branch is used.
	 */
	private void setChannelLive(ImageView imgLive, int originalViewWidth, Bitmap bmpThumb) {
		
		if((mImgChannel.getWidth() != 0) && (mImgChannel.getHeight() != 0)) {
			if(imgLive.getVisibility() == View.VISIBLE) {
				double ratio = (double)mImgChannel.getWidth() / originalViewWidth;
			
				if(ratio > 3) {
					mImgChannelLive.setLayoutParams(new FrameLayout.LayoutParams(imgLive.getWidth() * 3, imgLive.getHeight() * 3));
				}
				else {
					mImgChannelLive.setLayoutParams(new FrameLayout.LayoutParams((int)(imgLive.getWidth()*ratio),(int)(imgLive.getHeight()*ratio)));
				}		
			
				mImgChannelLive.setScaleType(ImageView.ScaleType.FIT_START);
				// The gallery item stores its live state as a Boolean tag: true selects the live
				// icon and false the off icon. Any other tag keeps whatever image the badge
				// already had.
				if(imgLive.getTag() instanceof Boolean) {
					if((Boolean)imgLive.getTag()) {
						mImgChannelLive.setImageResource(R.drawable.icon_live_high);
					}
					else {
						mImgChannelLive.setImageResource(R.drawable.icon_live_off_high);
					}
				}
				
				// The margins place the badge at the corner of the drawn bitmap rather than the
				// view. A null result leaves the gravity and margins unchanged.
				int [] padding = getImageViewFitcenterPadding(mImgChannel, bmpThumb);
				 
				if(padding != null && padding.length > 1){
				     FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mImgChannelLive.getLayoutParams();
				     lp.gravity = Gravity.TOP| Gravity.LEFT;
				     lp.setMargins(padding[0], padding[1], 0, 0);
				     mImgChannelLive.setLayoutParams(lp);
				}
				 
				 
				mImgChannelLive.setVisibility(View.VISIBLE);
				// ImageView.setAlpha(int) takes 0–255, so 160 leaves the badge partly see-through.
				mImgChannelLive.setAlpha(160);
			}
			else {
				// The gallery item's live icon is hidden, so the enlarged badge is hidden too.
				mImgChannelLive.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns the left and top offsets of bmp when it is scaled to fit inside imgView with its
	 * aspect ratio kept, as FIT_CENTER draws it. Example: view 600x400 and bitmap 300x300 give
	 * ratios 2 and 1.33. The smaller one scales the bitmap to 400x400, so the result is {100, 0}.
	 * Any exception, such as a null bitmap, returns null.
	 */
	public int[]  getImageViewFitcenterPadding(ImageView imgView,Bitmap bmp) {
	     try{
	        int [] is = new int[2];
	        double WidthRatio = (double)imgView.getWidth() / bmp.getWidth();
	        double HeightRatio = (double)imgView.getHeight() / bmp.getHeight();

	        int paddingWidth = 0;
	        int paddingHeight = 0;

	        // The smaller ratio is the one that makes both sides fit.
	        if(WidthRatio < HeightRatio){
	        	paddingWidth = (int)(bmp.getWidth() * WidthRatio);
	        	paddingHeight = (int)(bmp.getHeight() * WidthRatio);
	        }
	        else {
	        	paddingWidth = (int)(bmp.getWidth() * HeightRatio);
	        	paddingHeight = (int)(bmp.getHeight() * HeightRatio);
	        }

	        // Centering uses mImgChannel's size. It equals imgView's size here because the only
	        // caller passes mImgChannel.
	        int paddingLeft = (mImgChannel.getWidth() - paddingWidth) / 2;
	        int paddingTop = (mImgChannel.getHeight() - paddingHeight) / 2;

	        is[0] = paddingLeft;
	        is[1] = paddingTop;

	        return is;
	     }
	     catch (Exception e){
	          e.printStackTrace();
	          return null;
	     }
	}


	/**
	 * Maps the ch_type code to a ChannelType; an unrecognised code maps to GENERAL. A missing or
	 * unreadable ch_type is swallowed and returns null.
	 */
	private ActChannel.ChannelType getChannelType(JSONObject item) {
		ActChannel.ChannelType ret = null;
	
		try {
			String chType = item.getString("ch_type");
		
			ret = chType.equals("G") ? ActChannel.ChannelType.GENERAL
				: chType.equals("live_video") ? ActChannel.ChannelType.LIVE_VIDEO
				: chType.equals("live_audio") ? ActChannel.ChannelType.LIVE_AUDIO
				: chType.equals("FB") ? ActChannel.ChannelType.FACEBOOK
				: chType.equals("TT") ? ActChannel.ChannelType.TWITTER
				: chType.equals("RS") ? ActChannel.ChannelType.RSS : ActChannel.ChannelType.GENERAL; 
		} catch (Exception ex) {
		}
	
		return ret;
	}
	
	/**
	 * Opens the channel's url in ActHtml, titled with ch_name and carrying the list's navigation
	 * context. A missing key logs the error and nothing opens.
	 */
	private void startHtmlChannelsHome(JSONObject item) {
		try {
			Intent intent = new Intent(ActChannelDetailCoverFlow.this, ActHtml.class);
			intent.putExtra("linkUrl", item.getString("url"));
			intent.putExtra("title", item.getString("ch_name"));		
			intent.putExtra("parent_name", navigationBackup.title);		
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Opens the channel's home screen. ch_style "2" picks the download home, and CH_DOWN_ON is set
	 * only when security.down equals "true" in any letter case. Every other style picks ActHome.
	 * Any JSON error silently cancels the navigation.
	 */
	private void startChannelsHome(JSONObject item) {
		try {
			Intent intent;

			if(JSONParser.getJSONString(item, "ch_style").equals("2")) {//**download
				intent = new Intent(ActChannelDetailCoverFlow.this, ActDownloadHome.class);
				JSONObject security = JSONParser.getJSONObject(item, "security");
				
				if(JSONParser.getJSONString(security, "down").toLowerCase(Locale.ENGLISH).equals("true")) {
					intent.putExtra("CH_DOWN_ON", true);
				}
			}
			else {
				intent = new Intent(ActChannelDetailCoverFlow.this, ActHome.class);
			}
			
			intent.putExtra("title", navigationBackup.title);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);		
		
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("home_type", "homeOfChannel");					
			intent.putExtra("ch_thumbnail",  item.getString("ch_thumbnail"));
			intent.putExtra("ch_name", item.getString("ch_name"));
			intent.putExtra("st_name", item.getString("st_name"));		
				
			String possible_upload = null;
			// post is optional and read in its own try, so its absence neither aborts the intent
			// nor adds the extra.
			try { possible_upload = item.getString("post"); } catch (Exception ex) { }
				
			if(possible_upload != null) {
				intent.putExtra("possible_upload", possible_upload);		
			}
				
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Opens the live player matching ct_type through Common.S2CT; any type other than video or
	 * audio returns without navigating. The created Activity object is used only for its class,
	 * and both players receive the CHANNEL sender value.
	 */
	private void startLivePlayer(JSONObject item, String ct_type) {
		try {
			Activity target = null;

			switch(Common.S2CT(ct_type)) {
				case CT_VIDEO:
					target= new ActLiveVideoPlayer();
				break;
				case CT_AUDIO:
					target = new ActLiveAudioPlayer();
				break;
				default:
					return;
			}
			
			//채널리스트에서 이동된 화면이므로, tab_name, parent_name, categoryIdx세팅
			Intent intent = new Intent(ActChannelDetailCoverFlow.this, target.getClass());
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	
	/**
	 * Opens the detail screen for a single content item by its ct_type. For video and audio,
	 * data[0].live equal to "true" picks a live player instead, passing only ct_guid and the HOME
	 * sender. Non-live screens receive the whole item JSON. Errors are logged and nothing opens.
	 */
	private void onContentsClickAction(JSONObject item) {
		try {
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));
			Intent intent = null;
			boolean live = false;
		
			if(Common.CT_TYPE.CT_VIDEO == type || Common.CT_TYPE.CT_AUDIO == type) {
				JSONArray ja_res = item.getJSONArray("data");
				JSONObject jtmpObject = ja_res.getJSONObject(0);
				if(jtmpObject.getString("live").equals("true")) {
					live = true;
				} else {
					live = false;
				}
					
				if(live)
				{
					if(Common.CT_TYPE.CT_VIDEO == type) {
						intent = new Intent(ActChannelDetailCoverFlow.this, ActLiveVideoPlayer.class);			
					} else {
						intent = new Intent(ActChannelDetailCoverFlow.this, ActLiveAudioPlayer.class);			
					}
					intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
					intent.putExtra("ct_guid", item.getString("ct_guid"));
				}
				else {
					if(Common.CT_TYPE.CT_VIDEO == type) {
						intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailVideo.class);			
					} else {
						intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailAudio.class);			
					}					
				}
			} else if (Common.CT_TYPE.CT_PICTURE == type) {
				intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailPicture.class);		
			} else if(Common.CT_TYPE.CT_TEXT == type) {
				intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailText.class);		
			} else if (Common.CT_TYPE.CT_PDF == type) {
				intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailPDF.class);		
			} else if(Common.CT_TYPE.CT_Album == type) {
				intent = new Intent(ActChannelDetailCoverFlow.this, ActDetailAlbum.class);
			}
		
			// LIVE가 아니면 intent Extra에 item에 JSON Object 전문을 모두 삽입한다.
			if(!live) {
				intent.putExtra("item", item.toString());
			}
			else {
				// 네트워크 연결이 없는 경우
				if(Common.NETWORK_NOT_CONNECTED) {
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}
			}
				
			//채널리스트에서 이동된 화면이므로, tab_name, parent_name, categoryIdx세팅
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the channel lookup on a new thread. It sends handler message arg1=1 first, and each
	 * result branch below sends arg1=0 before or after its navigation. The lookup asks URL.HOME
	 * for page 1 with the user's login cookie, and the result decides between a password prompt,
	 * opening one content item directly, or the channel home.
	 */
	private void actionChannelToGo(final JSONObject chJson) {
	new Thread(new Runnable() {
		@Override
		public void run() {
			handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));
		
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				params.put("st_guid", Config.station.getString("st_guid"));
				params.put("ch_type", "G");
				params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
				params.put("page", "1");
				// Asking for two items is enough to tell a one-item channel apart: a length of 1
				// means the channel holds exactly one item.
				params.put("cpp", Integer.toString(2));
				params.put("device", "android");
				params.put("app_type", Config.getAppTypeName());
				params.put("ver", "11");
				params.put("in_design", "true");
			} catch (Exception ex) {
			}

			// 로그인 쿠키를 Set해서 서버로부터 리스트를 받는다.
			String cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
			// The group-login cookie is reattached for URL.DOMAIN, so the server answers for the
			// logged-in user.
			Cookie[] cookie = Util.parseCookieString(cookieString, URL.DOMAIN);
			String response = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookie);

			JSONObject json = JSONParser.getJSONObject(response);

			// 이례적으로 여기는 결과값이 숫자이다.
			if(HttpRequest.getWelvivanAPI2ResultCode(json).equals("355")) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
				Intent intent = new Intent(m_context, TransparentPasswordDialog.class);
				intent.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
				startActivityForResult(intent, 508);
			}
			else {
				JSONArray jsonItems = JSONParser.getJSONArray(json, "items");

				if(jsonItems != null && jsonItems.length() > 0) {
					// 한줄 일경우 => 한줄일때는 list중 하나만 들어와야 한다.
					if(jsonItems.length() == 1 && !JSONParser.getJSONString(chJson, "post").equals("true")) {
						JSONObject item = JSONParser.getJSONObject(jsonItems, 0);
			
						if(JSONParser.getJSONString(item, "ct_type").equals("text")
							&& (JSONParser.getJSONString(item, "desc_mime").equals("html") || JSONParser.getJSONString(item, "desc_mime").equals("html-map"))) {
							Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
							intent.putExtra("item", item.toString());
							//채널리스트에서 이동된 화면이므로, tab_name, parent_name, categoryIdx세팅
							intent.putExtra("parent_name", navigationBackup.title);
							intent.putExtra("tab_name", navigationBackup.strTabName);
							intent.putExtra("categoryIdx", navigationBackup.categoryIdx);					
							startActivityForResult(intent, 0);
							overridePendingTransition(0, 0);
						}
						else {
							onContentsClickAction(item);
						}
								
						//조회수 올리기
						WelvivanAPI2.getInstance(m_context).setContentCount(item);
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					}
					// 한줄이 아닐경우나 post가능일 경우
					else {
						// Two items, or a channel with post "true", lead to the channel home.
						handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
						startChannelsHome(chJson);
					}					
				}
				else {
					// An empty or missing items array also falls back to the channel home.
					handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
					startChannelsHome(chJson);
				}
			}
		}
	}).start();
	}	
	
	
	/**
	 * Fills the panel's text views from the channel JSON. Each field is hidden when its value is
	 * "". Otherwise it is shown, and its design colour is applied if present; an unparsable colour
	 * is ignored and the current colour kept.
	 */
	private void setDetailTextView(JSONObject items) {
		
		JSONObject design = JSONParser.getJSONObject(items, "design");
		// 제목 들어가는 부분
		if(JSONParser.getJSONString(items, "ch_name").equals("")) {
			mTxtTitle.setVisibility(View.GONE);
		}
		else {
			mTxtTitle.setVisibility(View.VISIBLE);
			mTxtTitle.setText(JSONParser.getJSONString(items, "ch_name"));
			if(!JSONParser.getJSONString(design, "color_ch_title").equals("")) {
				try {
					mTxtTitle.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ch_title")));
				}
				catch (Exception e) { }
			}
		}			
		// 채널 타입(종류) 들어가는 부분
		if(JSONParser.getJSONString(items, "ch_type_desc").equals("")) {
			mTxtChType.setVisibility(View.GONE);
		}
		else {
			mTxtChType.setVisibility(View.VISIBLE);
			mTxtChType.setText(JSONParser.getJSONString(items, "ch_type_desc"));
			if(!JSONParser.getJSONString(design, "color_ch_type").equals("")) {
				try {
					mTxtChType.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ch_type")));
				}
				catch (Exception e) { }
			}
		}
		// 컨텐츠 갯수 들어가는 부분
		if(JSONParser.getJSONString(items, "ct_total_count").equals("")) {
			mTxtCtCnt.setVisibility(View.GONE);
		}
		else {
			mTxtCtCnt.setVisibility(View.VISIBLE);
			mTxtCtCnt.setText(JSONParser.getJSONString(items, "ct_total_count"));
			if(!JSONParser.getJSONString(design, "color_ct_cnt").equals("")) {
				try {
					mTxtCtCnt.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_cnt")));
				}
				catch (Exception e) { }
			}
		}
		// 최종 업데이트 날짜 들어가는 부분
		if(JSONParser.getJSONString(items, "ct_last_update_date").equals("")) {
			mTxtCtLastUpdate.setVisibility(View.GONE);
		}
		else {
			mTxtCtLastUpdate.setVisibility(View.VISIBLE);
			mTxtCtLastUpdate.setText(JSONParser.getJSONString(items, "ct_last_update_date"));
			if(!JSONParser.getJSONString(design, "color_ch_update_date").equals("")) {
				try {
					mTxtCtLastUpdate.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ch_update_date")));
				}
				catch (Exception e) { }
			}
		}

		// 위의 텍스트뷰가 모두 없을 경우 divide line을 없애준다.
		if(mTxtTitle.getVisibility() == View.VISIBLE
			|| mTxtChType.getVisibility() == View.VISIBLE
			|| mTxtCtCnt.getVisibility() == View.VISIBLE
			|| mTxtCtLastUpdate.getVisibility() == View.VISIBLE ) { 
			// The info divider shows if at least one of the four channel fields is visible.
			mDivideInfo.setVisibility(View.VISIBLE);
		}
		else {
			mDivideInfo.setVisibility(View.GONE);
		}
		
		// 진행자(Actor) 들어가는 부분
		if(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "actor").equals("")) {
			mTxtActor.setVisibility(View.GONE);
		}
		else {
			mTxtActor.setVisibility(View.VISIBLE);
			mTxtActor.setText(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "actor"));
			if(!JSONParser.getJSONString(design, "color_broadcast_actor").equals("")) {
				try {
					mTxtActor.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_broadcast_actor")));
				}
				catch (Exception e) { }
			}
		}
		// 연출자(Staff) 들어가는 부분
		if(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "staff").equals("")) {
			mTxtStaff.setVisibility(View.GONE);
		}
		else {
			mTxtStaff.setVisibility(View.VISIBLE);
			mTxtStaff.setText(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "staff"));
			if(!JSONParser.getJSONString(design, "color_broadcast_staff").equals("")) {
				try {
					mTxtStaff.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_broadcast_staff")));
				}
				catch (Exception e) { }
			}
		}
		// 방송 날짜 들어가는 부분
		if(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "date").equals("")) {
			mTxtDate.setVisibility(View.GONE);
		}
		else {
			mTxtDate.setVisibility(View.VISIBLE);
			mTxtDate.setText(JSONParser.getJSONString(JSONParser.getJSONObject(items, "broadcast"), "date"));
			if(!JSONParser.getJSONString(design, "color_broadcast_date").equals("")) {
				try {
					mTxtDate.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_broadcast_date")));
				}
				catch (Exception e) { }
			}
		}

		// 위의 텍스트뷰가 모두 없을 경우 divide line을 없애준다.
		if(mTxtActor.getVisibility() == View.VISIBLE
			|| mTxtStaff.getVisibility() == View.VISIBLE
			|| mTxtDate.getVisibility() == View.VISIBLE) { 
			// The broadcast divider shows only if actor, staff or date is visible.
			mDivideBroadcastingInfo.setVisibility(View.VISIBLE);
		}
		else {
			mDivideBroadcastingInfo.setVisibility(View.GONE);
		}	
	}

	/**
	 * Remembers the position for onClick, fills the text, and clears the spinner and badge left
	 * from the previous item. If the gallery thumbnail is not loaded yet, the larger image
	 * (ch_thumb_512, else ch_thumb_300) is fetched with the spinner shown. Otherwise the gallery's
	 * bitmap is reused at once.
	 */
	private void showDetailLayout(View v, int position) {
		mClickedPosition = position;
		// 설명란 글씨들 채워주는 부분
		setDetailTextView(listItems.get(position));
		
		if(mProgressCircle.getVisibility() == View.VISIBLE) {
			mProgressCircle.setVisibility(View.GONE);
		}

		if(mImgChannelLive.getVisibility() == View.VISIBLE) {
			mImgChannelLive.setVisibility(View.GONE);
		}
		
		// The gallery item view exposes its thumbnail and live icon under these framework ids.
		final WebImage thumb = (WebImage) v.findViewById(android.R.id.inputArea);
		final ImageView imgLive = (ImageView) v.findViewById(android.R.id.icon);
		
		//썸네일 이미지 뷰 값 바꿔주는 부분
		if (!thumb.isLoad()) {
			mProgressCircle.setVisibility(View.VISIBLE);
			mImgChannel.setImageBitmap(null);
			
			if(JSONParser.getJSONString(listItems.get(position), "ch_thumb_512").equals("")) {
				mImgChannel.load(JSONParser.getJSONString(listItems.get(position), "ch_thumb_300"), true, true);

			}
			else {
				mImgChannel.load(JSONParser.getJSONString(listItems.get(position), "ch_thumb_512"), true, true);
			}
			// The listener is replaced on each call. On completion it hides the spinner and sizes
			// the badge against a 90dp base width.
			mImgChannel.listener = new WebImage.WebImageListener() {
				@Override
				public void onLoadCompleted(WebImage v, boolean s) {
					mProgressCircle.setVisibility(View.GONE);
					//채널 라이브 체크
					setChannelLive(imgLive, Util.dip2px(m_context, 90), ((BitmapDrawable) v.getDrawable()).getBitmap());
				}
			};
		
		}else {
			// A null bitmap leaves the previous enlarged image and badge state unchanged.
			Bitmap bitmapThumb = ((BitmapDrawable)thumb.getDrawable()).getBitmap();
			if(bitmapThumb != null) {
				mImgChannel.setImageBitmap(bitmapThumb);
				setChannelLive(imgLive, v.getWidth(), bitmapThumb);
				
			}
		}
	}

	/**
	 * Refresh reloads the list and other views go to the parent. A panel tap acts on
	 * mClickedPosition, first sending a logged-out user to the login dialog when the channel's
	 * security type is "login".
	 */
	@Override
	public void onClick(View v) {
		if (btnRefreshLeft == v) {
			update();
		} else if (mLayoutDetail == v) {
			if (mClickedPosition != -1) {
				try {
					JSONObject item = listItems.get(mClickedPosition);
					
					//보안 타입 체크
					JSONObject security = JSONParser.getJSONObject(item, "security");
					if(JSONParser.getJSONString(security, "type").equals("login") && !Util.isLogin(m_context)) {
						//채널 로그인
						Intent intent = new Intent(m_context, TransparentLoginDialog.class);
						intent.putExtra("RETURN_CH_POSITION", mClickedPosition);
						// The position travels through the dialog so onActivityResult knows to
						// replay this click.
						startActivityForResult(intent, 505);
					}
					else {
						ActChannel.ChannelType chType = getChannelType(item);
						
						switch(chType) {
							case GENERAL:
								try {
									// A GENERAL channel with a non-empty url opens as HTML. A
									// missing url key falls through to the server lookup.
									if(!Util.IsEmpty(item.getString("url")).equals("")) {
										startHtmlChannelsHome(item);
										return;
									}
								} catch (Exception ex) {
								}
									
								actionChannelToGo(item);
							break;
							case LIVE_VIDEO:
								startLivePlayer(item, "video");
							break;
							case LIVE_AUDIO:
								startLivePlayer(item, "audio");
							break;
							case FACEBOOK:
							case TWITTER:
							case RSS:			
								startHtmlChannelsHome(item);
							break;
						}			
					}									
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}		
			
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A click always rebuilds the detail panel for the clicked item.
		showDetailLayout(v, position);
	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Selection updates the panel only once the adapter reports getInitialize() true; earlier
		// selections leave it untouched.
		if(((DetailCoverflowAdapter) mCoverflow.getAdapter()).getInitialize()) {
			showDetailLayout(v, position);
		}
	}

	/**
	 * The panel keeps showing the last channel when nothing is selected.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
}
