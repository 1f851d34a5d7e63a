/*
 * Shows a video content item on the detail screen: it fills in the text or HTML description, then
 * reads the item's movie entry to set up the play and download buttons and keep its URLs. A tap on
 * play checks payment and network, then opens the video player with the URL that suits the current
 * network, or the local file for a stored item. A tap on download hands the download URL to the
 * inherited download flow.
 */
package com.welvivan.app.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.module.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jsonItem, descType, the description views, the buttons and isStorageContentsList come from
 * ActDetailContent and are set in its onCreate, so super.onCreate must run first.
 */
public class ActDetailVideo extends ActDetailContent implements View.OnClickListener {

	/**
	 * The "down" URL of the movie entry; it stays null for a stored item, which has nothing to
	 * download.
	 */
	private String videoContentsUrl;
	private String video_wifi_ct_url = null;
	private String video_3g_ct_url = null;
	private String video_subtitle_url = null;
	private String video_local_subtitle = null;
	private String video_block_mobile = null;
	private String video_copyright = null;

	/**
	 * jsonItem.getString throws when a key is missing; the exception jumps to the catch, and every
	 * step after the failing one is skipped, the button setup included.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (descType != null) {
				switch (descType) {
				case TEXT:
					ScrollView textDescScroll = (ScrollView) findViewById(R.id.scrollTextDesc);
					textDescScroll.setVisibility(View.VISIBLE);
					// When ct_no_title is "Y", the text area shows the name instead of the
					// description.
					if(jsonItem.getString("ct_no_title").compareTo("Y") == 0){
						textDesc.setText(jsonItem.getString("ct_name"));
					} else {
						// Selecting the TextView lets it run as a marquee if its layout asks for
						// one.
						textDesc.setSelected(true);
						textDesc.setText(JSONParser.getJSONString(jsonItem, "ct_desc"));
					}
					break;
				case HTML:
					webDesc.setVisibility(View.VISIBLE);
					webDesc.getSettings().setJavaScriptEnabled(true);
					webDesc.getSettings().setLoadsImagesAutomatically(true);
					webDesc.setVerticalScrollbarOverlay(true);
					// The description is wrapped in a zero-margin body so the HTML fills the view
					// edge to edge.
					webDesc.loadDataWithBaseURL("", "<body style=\"margin:0px;padding:0px;\">" + jsonItem.getString("ct_desc"), "text/html", "utf-8", null);
					break;
				default:
					break;
				}
			}

			left_playButton = (ImageView)findViewById(R.id.left_playButton);
			left_playButton.setOnClickListener(this);
			left_downloadButton = (ImageView)findViewById(R.id.left_downloadButton);
			left_downloadButton.setOnClickListener(this);

			// Every entry of type "movie" sets the buttons and the fields below, so with more than
			// one, the last one wins.
			JSONArray data = jsonItem.getJSONArray("data");
			for (int i = 0 ; i < data.length() ; i++){
				JSONObject data_item = data.getJSONObject(i);

				if(data_item.getString("type").equals("movie")){
					left_playButton.setVisibility(View.VISIBLE);
					videoContentsUrl = null;
					if(!isStorageContentsList) {
						videoContentsUrl = JSONParser.getJSONString(data_item, "down");
					}

					// Status "S" shows the video as being prepared: play is disabled, and the
					// preparing image is shown.
					if(Util.S2Linux(JSONParser.getJSONString(data_item, "status")).compareTo("S")==0){
						left_playButton.setBackgroundResource(R.drawable.bgbtn_video_down);
						left_playButton.setEnabled(false);
						left_playButton.setFocusable(false);
						imgPrepare.setVisibility(View.VISIBLE);
					}else{
						// A download URL turns play into the play-and-download style and shows the
						// download button; without one it is a plain play button.
						if(!(Util.IsEmpty(videoContentsUrl).equals(""))){
							left_playButton.setBackgroundResource(R.drawable.btn_vedio_download_selector);
							left_downloadButton.setVisibility(View.VISIBLE);
						}else {
							left_playButton.setBackgroundResource(R.drawable.btn_video_selector);
						}
					}

					// a stored item keeps url (the local path) and local_subtitle; url_3g is removed
					video_wifi_ct_url = data_item.getString("url");
					video_3g_ct_url = JSONParser.getJSONString(data_item, "url_3g");
					// Only the "ko" subtitle is read; a missing subtitle object gives an empty
					// string.
					video_subtitle_url = JSONParser.getJSONString(JSONParser.getJSONObject(data_item, "subtitle"), "ko");
					video_local_subtitle = JSONParser.getJSONString(data_item, "local_subtitle");
					video_block_mobile = JSONParser.getJSONString(data_item, "block_mobile");
					video_copyright = JSONParser.getJSONString(data_item, "copyright");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the player with the title and the URL for the current network. Wi-Fi or WiMAX uses
	 * url, 3G uses url_3g, and with neither it returns without starting anything. A stored item
	 * always uses url, which is its local path, and its local subtitle.
	 */
	private void VideoPlayerStart(){
		Intent intent = new Intent(this, ActVideoPlayer.class);
		try{
			intent.putExtra("title", jsonItem.getString("ct_name"));

			if(!isStorageContentsList){
				if(Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
					intent.putExtra("url", video_wifi_ct_url);
				} else if(Common.NETWORK_3G) {
					intent.putExtra("url", video_3g_ct_url);
					// on the mobile network a blocked video shows its copyright image instead
					if(video_block_mobile.equals("true")) {
						intent.putExtra("block_mobile", "true");
						intent.putExtra("copyright", video_copyright);
					}
				} else {
					return;
				}
				if(!Util.IsEmpty(video_subtitle_url).equals("")) {
					intent.putExtra("subTitle", video_subtitle_url);
				}
			} else {
				intent.putExtra("url", video_wifi_ct_url);
				intent.putExtra("STORAGE_CONTENT_LIST", true);
				if(!Util.IsEmpty(video_local_subtitle).equals("")) {
					intent.putExtra("LOCAL_SUBTITLE", video_local_subtitle);
				}
			}
		}catch(Exception e){
		}
		// Any exception above is ignored and the player still starts with whatever extras were
		// set.
		startActivity(intent);
		// A transition of 0, 0 opens the player without an animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * Play checks payment and network only for an online item, since a stored item plays from
	 * local storage. Download always checks both, then sets the content type and the URL that
	 * downloadAlert uses. Each failed check shows a dialog and returns, which also skips
	 * super.onClick.
	 */
	@Override
	public void onClick(View v) {
		try{
			if(left_playButton == v){
				if(!isStorageContentsList){
					if(isNeedPlaymentStreaming(jsonItem)){
						Common.alertDialogOkMessage_Show(R.string.need_payment, this);
						return;
					}

					if (Common.NETWORK_NOT_CONNECTED) {
						Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
						return;
					}
				}

				this.VideoPlayerStart();
			} else if (left_downloadButton == v){
				if(isNeedPlaymentDownload(jsonItem)){
					Common.alertDialogOkMessage_Show(R.string.need_payment, this);
					return;
				}

				if(Common.NETWORK_NOT_CONNECTED){
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}

				ct_type = Common.CT_TYPE.CT_VIDEO;
				downloadUrl = videoContentsUrl;
				downloadAlert();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onClick(v);
	}
}
