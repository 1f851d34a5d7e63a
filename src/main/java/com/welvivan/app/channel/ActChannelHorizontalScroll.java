/*
 * Shows a station's channels in a horizontally scrolling gallery and opens the one the user picks
 * with a screen that fits its type. onCreate wires the inherited gallery to a
 * HorizontalScrollAdapter over listItems and starts either a keyword search or a normal channel
 * load. Selecting or clicking a row fills the detail area: title, description, a large thumbnail
 * and a live badge placed over the visible part of that thumbnail. Clicking the detail image or
 * text runs a login check, then goes by channel type to an HTML page, a live player, a single
 * content's detail screen or the channel home. Login and password dialogs return through
 * onActivityResult, which clicks the detail image again to retry the opening.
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
import com.welvivan.app.navi.ActHorizontalScrollNavigation;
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

/**
 * Listens to the gallery for both clicks and selection changes; either one updates the detail area
 * through mClickedPosition, which stays -1 until a row has been shown.
 */
public class ActChannelHorizontalScroll extends ActHorizontalScrollNavigation implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// disable direct launch
		if (getIntent().getBooleanExtra("forceLogin", false) &&
				Util.isLogin(m_context) == false) {
			return;
		}		
		
		// The adapter gets the same listItems list and handlerMessage as this activity, so later
		// lookups by position in listItems match the rows it shows.
		HorizontalScrollAdapter adapter = new HorizontalScrollAdapter (getApplicationContext(), 0, 0, listItems, handlerMessage);
		mGalleryListView.setAdapter(adapter);
		
		mGalleryListView.setOnItemClickListener(this);
		mGalleryListView.setSpacing(0);
		mGalleryListView.setOnItemSelectedListener(this);
		mGalleryListView.setCallbackDuringFling(false);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
		params.put("in_design", "true");
		params.put("ver", "6");
		
		Intent intent = getIntent();
		final String CHANNEL_TYPEL = "channelType" ;
		// ctg_idx is sent only for a "specific_category" launch that has a category index and is
		// not a search; in search mode the category filter is left out.
		if (Util.IsEmpty(intent.getStringExtra(CHANNEL_TYPEL)).equals("specific_category")) {
			if(!TextUtils.isEmpty(navigationBackup.categoryIdx)) {
				if(!Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST"))
					params.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
			}
		}
		
		// 1. Search
        if(Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) {
        	final String INTENT_FLAG_KEYWORD = "keyword";
        	// In search mode the keyword from the intent is added to the same base parameters, and
        	// the request goes through search_init rather than init.
        	params.put("keyword", intent.getStringExtra(INTENT_FLAG_KEYWORD));
        	String strURL = URL.CHANNEL;
        	search_init(strURL, params);
        }
        else {	// 2. Normal
			// In normal mode the channel list is loaded with the station guid, in_design and ver,
			// plus ctg_idx when it was added above.
			String strURL = URL.CHANNEL;
            init(strURL, params);
            
            // The search and refresh buttons are shown only in normal mode.
            btnSearchRight.setVisibility(View.VISIBLE);
            btnRefreshLeft.setVisibility(View.VISIBLE);
        }
		
		mImgSlideLeft.setOnClickListener(this);
		mImgSlideRight.setOnClickListener(this);
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		// 505 is the request code onClick uses to start TransparentLoginDialog.
		case 505:
			if (resultCode == 602) {
				if (data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1) {
					// After a login that reports result 602 and returns a channel position,
					// clicking the detail image again opens the channel the user had tapped.
					if (mImgChannel != null)
						mImgChannel.performClick();
				} else {
					// With result 602 but no returned position, the main tab switches back to the
					// saved tab index.
					ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
				}
			}
			break;

		// 508 is the request code actionChannelToGo uses for TransparentPasswordDialog. Result 602
		// retries the same channel click.
		case 508:
			if (resultCode == 602 && mImgChannel != null) {
				mImgChannel.performClick();
			}
			break;
		default:
			break;
		}

    	// The superclass also receives every result, after the cases above have run.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected String getItemGuid(JSONObject object) throws JSONException {
		// Items are identified by ch_guid, so an item without that key makes this throw
		// JSONException to the caller.
		return object.getString("ch_guid");
	}
	
	// @return Bitmap을 ImageView에 그렸을때 크기를 구하는 함수. FitCenter형태
	public int[] getImageViewFitcenterPadding(ImageView imgView, Bitmap bmp) {
		try {
			
			int[] result = new int[2];
			
			// Scale factors that would make the bitmap fill the view's width and its height.
			// Fit-center uses the smaller of the two so the whole bitmap fits.
			double WidthRatio = (double)imgView.getWidth()/(double)bmp.getWidth();
			double HeightRatio = (double)imgView.getHeight()/(double)bmp.getHeight();
			int baseSideWidth=0;
			int baseSideHeight=0;
			
			
			// Example: a 400x300 view and a 200x200 bitmap give ratios 2.0 and 1.5. The height
			// ratio is smaller, so the drawn size is 300x300.
			if(WidthRatio<HeightRatio){
				baseSideWidth = (int)(bmp.getWidth() * WidthRatio);
				baseSideHeight = (int)(bmp.getHeight() * WidthRatio);
			}else {
				baseSideWidth = (int)(bmp.getWidth() * HeightRatio);
				baseSideHeight = (int)(bmp.getHeight() * HeightRatio);
			}
			
			// The offsets are measured against mImgChannel's size. With the 400x300 example they
			// are (400-300)/2 = 50 to the side and (300-300)/2 = 0 vertically.
			int sidePadding = (mImgChannel.getWidth() - baseSideWidth)/2;
			int VerticalPadding = (mImgChannel.getHeight() - baseSideHeight)/2;
			
			
			result[0] = sidePadding;
			result[1] = VerticalPadding;

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		// Any exception, such as a null bitmap, ends in null. setChannelLive checks for null
		// before using the result.
		return null;
	}
	
	
	/**
	 * Copies the row's live icon onto the large image. The icon is scaled by the ratio of the
	 * large image width to the row width and pinned to the top-left corner of the drawn bitmap.
	 */
	private void setChannelLive(ImageView imgLive, int originalViewWidth, Bitmap bmpThumb) {
		if (imgLive.getVisibility() == View.VISIBLE) {
	        double ratio = (double)mImgChannel.getWidth() / (double)originalViewWidth;
	        // The scale is capped at 3. A 600px image over a 150px row gives ratio 4, so a 20x20
	        // icon becomes 60x60 rather than 80x80. A ratio of 2 gives 40x40.
	        if (ratio > 3) {
	        	mImgChannelLive.setLayoutParams(new FrameLayout.LayoutParams(imgLive.getWidth() * 3, imgLive.getHeight() * 3));
	        } else {
	        	mImgChannelLive.setLayoutParams(new FrameLayout.LayoutParams((int)(imgLive.getWidth() * ratio), (int)(imgLive.getHeight() * ratio)));
	        }
	        mImgChannelLive.setScaleType(ImageView.ScaleType.FIT_START);
	        
	        // A Boolean tag on the row icon chooses the on or off artwork. With no Boolean tag,
	        // the image set earlier stays.
	        if (imgLive.getTag() instanceof Boolean) {
	        	if ((Boolean)imgLive.getTag()) {
	        		mImgChannelLive.setImageResource(R.drawable.icon_live_high);
	        	} else {
	        		mImgChannelLive.setImageResource(R.drawable.icon_live_off_high);
	        	}
	        }
	        
	        mImgChannelLive.setVisibility(View.VISIBLE);
	        mImgChannelLive.setAlpha(160);
	        	
	        // The fit-center offsets move the badge from the view's corner to the bitmap's corner,
	        // so letterbox space does not push it off the picture.
	        int[] padding = getImageViewFitcenterPadding(mImgChannel,bmpThumb);
	        
	        if(padding!=null&&padding.length>1) {
	        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImgChannelLive.getLayoutParams(); 
	     		lp.gravity = Gravity.LEFT | Gravity.TOP; 
	     		lp.setMargins(padding[0], padding[1], 0, 0); 
	        	mImgChannelLive.setLayoutParams(lp);
	        }
	        
		} else {
			// When the row has no visible live icon, the badge is hidden.
			mImgChannelLive.setVisibility(View.GONE);
		}
	}
	
	private ActChannel.ChannelType getChannelType(JSONObject item) {
		ActChannel.ChannelType result = null;
    	try {
    		// Unknown ch_type values fall back to GENERAL. A missing ch_type makes getString
    		// throw, and the method then returns null.
    		String type = item.getString("ch_type");
			result = type.equals("G") ? ActChannel.ChannelType.GENERAL :
				type.equals("live_video") ? ActChannel.ChannelType.LIVE_VIDEO :
				type.equals("live_audio") ? ActChannel.ChannelType.LIVE_AUDIO :
				type.equals("FB") ? ActChannel.ChannelType.FACEBOOK :
				type.equals("TT") ? ActChannel.ChannelType.TWITTER :
				type.equals("RS") ? ActChannel.ChannelType.RSS : ActChannel.ChannelType.GENERAL;
    	} catch (Exception e) { }
    	return result;
	}
	
	private void startHtmlChannelsHome(JSONObject item) {
		try {
    		// Opens the channel's url in ActHtml, with the channel name as title and the saved
    		// navigation context.
    		Intent intent = new Intent(this, ActHtml.class);
            intent.putExtra("linkUrl", item.getString("url"));
            intent.putExtra("title", item.getString("ch_name"));
            intent.putExtra("parent_name", navigationBackup.title);
            intent.putExtra("tab_name", navigationBackup.strTabName);

            // 카테고리 Idx 전달
            intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

            // Request code 0 matches no case in onActivityResult, so only the superclass sees the
            // result.
            startActivityForResult(intent, 0);
			
                    overridePendingTransition(0,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startChannelsHome(JSONObject item) {
		try {

			Intent intent;
			Class<?> clz;			
			// ch_style "2" opens ActDownloadHome, and any other style opens ActHome; both receive
			// the same channel extras below.
			if (JSONParser.getJSONString(item, "ch_style").equals("2")) {
				clz = ActDownloadHome.class;
				intent = new Intent(this, clz);
				
				//ACL
				if (JSONParser.getJSONString(JSONParser.getJSONObject(item, "security"), 
						"down").toLowerCase(Locale.ENGLISH).equals("true")) {
					// CH_DOWN_ON is set only when security.down is "true", compared without regard
					// to case.
					intent.putExtra("CH_DOWN_ON", true);
				}
				
			} else {
				clz = ActHome.class;
				intent = new Intent(this, clz);
			}
			
			intent.putExtra("title", navigationBackup.title);
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);

			// 카테고리 Idx 전달
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

			// These getString calls throw if a key is missing; the empty catch then cancels the
			// whole launch without any message.
			intent.putExtra("st_guid", Config.station.getString("st_guid"));
			intent.putExtra("ch_type", "G");
			intent.putExtra("ch_guid", item.getString("ch_guid"));
			intent.putExtra("home_type", "homeOfChannel");
			intent.putExtra("ch_thumbnail", item.getString("ch_thumbnail"));
			intent.putExtra("ch_name", item.getString("ch_name"));
			intent.putExtra("st_name", item.getString("st_name"));
			
			// ACL
	        String strPost=null;
	        
	        // "post" is optional, so it is read in its own try, and possible_upload is added only
	        // when present.
	        try { strPost = item.getString("post");
	        } catch( Exception e) { }
	        if ( strPost != null )
	            intent.putExtra( "possible_upload", strPost );
	        
			startActivityForResult(intent, 0);
			
	        overridePendingTransition(0,0);
	        
		} catch (Exception e) { }
	}

	private void startLivePlayer(JSONObject item, String ct_type) {
		try {
			Activity activity;
			
			// Only the video and audio types have a player; any other value returns without
			// starting anything.
			switch (Common.S2CT(ct_type)) {
			case CT_VIDEO:
				activity = new ActLiveVideoPlayer();
				break;
			case CT_AUDIO:
				activity = new ActLiveAudioPlayer();
				break;
			default:
				return;
			}
			
			// The activity instance is created only to get its class for the Intent.
			Intent intent = new Intent(this, activity.getClass());
			
			intent.putExtra("tab_name", navigationBackup.strTabName);

			// 카테고리 Idx 전달
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

	        intent.putExtra("parent_name", navigationBackup.title);
	        intent.putExtra("ch_guid", item.getString("ch_guid") );
	        intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
	        
	        startActivityForResult(intent, 0);
	        
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onContentsClickAction(JSONObject item) {
		try {
			Class<?> cls = null;
			Intent intent = null;
			
			boolean onlineContents = false;
			
			// For video and audio, the live flag comes from the first entry of the item's data
			// array. A string other than "true" means recorded content.
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));
			if (Common.CT_TYPE.CT_VIDEO == type || Common.CT_TYPE.CT_AUDIO == type) {
				JSONArray mediaArray = item.getJSONArray("data");	
				JSONObject mediaObject = mediaArray.getJSONObject(0);	

				onlineContents = (mediaObject.getString("live").equals("true")) ? true : false;
			}
			
			// Live content opens the matching live player by ct_guid and is marked as sent from
			// HOME.
			if (onlineContents) {
				if (Common.CT_TYPE.CT_VIDEO == type) {
					intent = new Intent(this,ActLiveVideoPlayer.class);
				} else {
					intent = new Intent(this,ActLiveAudioPlayer.class);
				}
				intent.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
				intent.putExtra("ct_guid", item.getString("ct_guid") );
			} else {	
				// Recorded content picks a detail screen by content type and gets the whole item
				// as a JSON string below.
				if(Common.CT_TYPE.CT_VIDEO == type){
					cls = ActDetailVideo.class;   
				} else if(Common.CT_TYPE.CT_AUDIO == type){
					cls = ActDetailAudio.class;
				} else if(Common.CT_TYPE.CT_PICTURE == type){
					cls = ActDetailPicture.class;
				} else if(Common.CT_TYPE.CT_TEXT == type){
					cls = ActDetailText.class;
				} else if(Common.CT_TYPE.CT_PDF == type){
					cls = ActDetailPDF.class;
				} else if(Common.CT_TYPE.CT_Album == type){
					cls = ActDetailAlbum.class;
				}
				intent = new Intent(this,cls);
			}
			if (!onlineContents) {
				intent.putExtra("item", item.toString());
			} else {
				// Live playback is refused with an alert when the network is marked as
				// disconnected; recorded detail screens open anyway.
				if(Common.NETWORK_NOT_CONNECTED) {
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}
			}

			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);

			// 카테고리 Idx 전달
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

			startActivityForResult(intent, 0);
			overridePendingTransition(0,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void actionChannelToGo(final JSONObject chJson) {
		// The home request runs on a new thread. Each branch sends handlerMessage a message with
		// arg1 0 after arg1 1 was sent at the start.
		new Thread(new Runnable() {
			@Override public void run() {
				handlerMessage.sendMessage( Message.obtain
				( handlerMessage, 0,    1, 0 ));
			
				String cookieString;
				HashMap<String, String> arguments = new HashMap<String, String>();
				try {
					arguments.put("st_guid", Config.station.getString("st_guid"));
					arguments.put("ch_type", "G");
					arguments.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					arguments.put("page", "1");
					arguments.put("cpp", Integer.toString(2));
					arguments.put("device", "android");
					arguments.put("app_type", Config.getAppTypeName());
					arguments.put("ver", "11");
					arguments.put("in_design", "true");
					
				} catch (Exception e) { }
				
				// The group-login cookie is parsed for URL.DOMAIN and sent with the request, so
				// channels limited to logged-in users can answer.
				cookieString = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
				Cookie[] cookies = Util.parseCookieString(cookieString, URL.DOMAIN);
				
				String response = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, arguments, false, false, cookies);
				
				JSONObject contentObject = JSONParser.getJSONObject(response);
				
				String resultCode = HttpRequest.getWelvivanAPI2ResultCode(contentObject);
				
				// Result code "355" opens the password dialog for this ch_guid under request code
				// 508, and onActivityResult retries after it.
				if (resultCode.equals("355")) {	// 패스워드 창
					handlerMessage.sendMessage( Message.obtain
					( handlerMessage, 0,    0, 0) );
					
					Intent intent  = new Intent(m_context,TransparentPasswordDialog.class);
					intent.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
					startActivityForResult(intent, 508);
				} else {
					
					JSONArray contentArray = JSONParser.getJSONArray(contentObject, "items");

					// A channel that returns exactly one item and whose post flag is not "true"
					// skips its home screen and opens that item directly.
					if (contentArray != null && contentArray.length() > 0 && contentArray.length() == 1
					        && !JSONParser.getJSONString(chJson, "post").equals("true")) {
						JSONObject item = JSONParser.getJSONObject(contentArray, 0);

						// A text item with html or html-map description opens ActDetailText
						// directly. Every other single item goes through onContentsClickAction.
						if (JSONParser.getJSONString(item, "ct_type").equals("text") && (JSONParser.getJSONString(item, "desc_mime").equals("html") ||
								JSONParser.getJSONString(item, "desc_mime").equals("html-map"))) {
							
							Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
							intent.putExtra("item", item.toString());

							intent.putExtra("parent_name", navigationBackup.title);
							intent.putExtra("tab_name", navigationBackup.strTabName);

							// 카테고리 Idx 전달
							intent.putExtra("categoryIdx", navigationBackup.categoryIdx);

							startActivityForResult(intent, 0);

							overridePendingTransition(0, 0);
						} else {
							onContentsClickAction(item);
						}
						
						// WelvivanApi2 for status count
						WelvivanAPI2.getInstance(m_context).setContentCount(item);
						
						// The item is passed to setContentCount after it has been opened.
						handlerMessage.sendMessage( Message.obtain
						( handlerMessage, 0,    0, 0) );
					} else {
						handlerMessage.sendMessage( Message.obtain
						( handlerMessage, 0,    0, 0) );
						
						// No items, more than one item, or a channel that allows posting opens the
						// channel home instead.
						startChannelsHome(chJson);
					}
				}
			}
		} ).start();
	}
	
	@Override
	public void onClick(View v) {

		if (btnRefreshLeft == v) {
			update();
		} else if (mImgSlideLeft == v) {
			// gap is the number of positions between the first and last visible rows. The arrows
			// move the selection by that much and stop at the ends.
			int gap = mGalleryListView.getLastVisiblePosition() - mGalleryListView.getFirstVisiblePosition();

			// Example: rows 3 to 7 visible gives gap 4, so selection 2 would become -2 and is set
			// to 0 instead.
			if(mGalleryListView.getSelectedItemPosition()-gap < 0)
				mGalleryListView.setSelection(0);
			else
				mGalleryListView.setSelection(mGalleryListView.getSelectedItemPosition() - gap);
		} else if (mImgSlideRight == v) {
			int gap = mGalleryListView.getLastVisiblePosition() - mGalleryListView.getFirstVisiblePosition();

			// Example: with 10 items, selection 8 plus gap 4 is 12, past index 9, so the last item
			// is selected.
			if(mGalleryListView.getSelectedItemPosition()+gap > mGalleryListView.getCount()-1 )
				mGalleryListView.setSelection(mGalleryListView.getCount()-1);
			else
				mGalleryListView.setSelection(mGalleryListView.getSelectedItemPosition() + gap);
		} else if (mImgChannel == v || mLayoutDesc == v) {
			// Until a row has been shown, clicks on the detail image and text do nothing.
			if (mClickedPosition == -1) {
				return;
			}
			
			try {
				JSONObject item = listItems.get(mClickedPosition);
				
				// Channels whose security.type is "login" open the login dialog under 505 when the
				// user is logged out, passing the position so the click can be retried.
				if (JSONParser.getJSONString(JSONParser.getJSONObject(item, "security"), "type").equals("login")) {
					
					if (!Util.isLogin(m_context)) {	// 로그인 창
						Intent intent = new Intent(m_context, TransparentLoginDialog.class);
						intent.putExtra("RETURN_CH_POSITION", mClickedPosition);
						startActivityForResult(intent, 505);
						return;
					}
				}
				
				ActChannel.ChannelType chType = getChannelType(item);

				switch (chType) {
				case GENERAL:
					try {
						// A GENERAL channel that has a non-empty url opens as HTML. Without a url,
						// or when reading url fails, it goes through the home request in
						// actionChannelToGo.
						String url = Util.IsEmpty(item.getString("url"));
						if (!url.equals("")) {
							startHtmlChannelsHome(item);
							break;
						}
					} catch (Exception e) { }
					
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

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onClick(v);
		}
    }
	
	private void showDetailLayout (View v, int position) {
		// Saving the position first lets onClick and onItemClick use this row.
		mClickedPosition = position;
		
		mTxtTitle.setText(JSONParser.getJSONString(listItems.get(position), "ch_name"));
		mTxtSubTitle.setText(JSONParser.getJSONString(listItems.get(position), "ch_desc"));
		
			// Optional title and description colors come from the item's design object; a value
			// Color.parseColor rejects leaves the current color.
			String color=JSONParser.getJSONString(JSONParser.getJSONObject(listItems.get(position), "design"),"color_ch_title");
			if(!color.equals("")) {
				try{
					mTxtTitle.setTextColor(Color.parseColor(color));
				} catch(Exception e){ } }
			
			color= JSONParser.getJSONString(JSONParser.getJSONObject(listItems.get(position), "design"),"color_ch_desc");
			if(!color.equals("")) {
				try{
					mTxtSubTitle.setTextColor(Color.parseColor(color));
				} catch(Exception e){ } }
		// The spinner and the live badge are hidden at the start, and each branch below shows them
		// again as needed.
		if (mProgressCircle.getVisibility() == View.VISIBLE)
			mProgressCircle.setVisibility(View.GONE);
		
		if (mImgChannelLive.getVisibility() == View.VISIBLE)
			mImgChannelLive.setVisibility(View.GONE);
		
		// The row's thumbnail and live icon are found by the framework ids android.R.id.inputArea
		// and android.R.id.icon, which the adapter's rows must use.
		final WebImage thumb = (WebImage)v.findViewById(android.R.id.inputArea);
		final ImageView imgLive = (ImageView)v.findViewById(android.R.id.icon);
		
		// If the row's thumbnail has not loaded, the large image is fetched with a spinner:
		// ch_thumb_512 when present, otherwise ch_thumb_300.
		if (!thumb.isLoad()) { //  if not cache
			mProgressCircle.setVisibility(View.VISIBLE);
			mImgChannel.setImageBitmap(null);
			
			if (JSONParser.getJSONString(listItems.get(position), "ch_thumb_512").equals("")) {
				mImgChannel.load(JSONParser.getJSONString(listItems.get(position),"ch_thumb_300" ), true, true);
			} else{
				mImgChannel.load(JSONParser.getJSONString(listItems.get(position),"ch_thumb_512"), true, true);
			}
			
			// When the fetch finishes, the badge is placed with the ch_horizontal_width dimension
			// as the row width, since v here may be a fresh view from getView.
			mImgChannel.listener = new WebImage.WebImageListener() {
				@Override public void onLoadCompleted(WebImage webImage, boolean success) {
					mProgressCircle.setVisibility(View.GONE);
					
					setChannelLive(imgLive, (int)Util.getPixel(m_context, R.dimen.ch_horizontal_width),
								((BitmapDrawable)webImage.getDrawable()).getBitmap());
				}
			};
		} else {
			// A loaded row thumbnail is reused directly, and the row's measured width scales the
			// badge.
			final Bitmap bitmapThumb = ((BitmapDrawable)thumb.getDrawable()).getBitmap();
			if (bitmapThumb != null) {
				mImgChannel.setImageBitmap(bitmapThumb);
				setChannelLive(imgLive, v.getWidth(), bitmapThumb);
			}
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Clicking the row already shown does nothing, so the large image is not fetched again.
		if (mClickedPosition != position) {
			showDetailLayout(v, position);
		}
	}

	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selection changes update the detail area only once a row has been clicked. The row view
		// is rebuilt by the adapter because no view is supplied here.
		if (mClickedPosition != -1) {
			onItemClick(null, mGalleryListView.getAdapter().getView(position, null, null), position, 0);
		}
	}

	/**
	 * Losing the selection keeps the detail area as it was.
	 */
	@Override public void onNothingSelected(AdapterView<?> parent) { }
}
