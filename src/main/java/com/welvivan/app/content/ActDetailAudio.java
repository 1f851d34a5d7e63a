/*
 * Detail screen for an audio item that shows its description and sets up play and download buttons
 * from the item's "audio" data entries. onCreate records the download link, the Wi-Fi and 3G
 * stream URLs, and a button look that depends on the entry's status and on whether a download link
 * exists. Pressing play checks payment and network, then starts ActAudioPlayer with the URL that
 * suits the current connection; pressing download runs the inherited download prompt with this
 * item's URL.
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
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.module.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDetailAudio extends ActDetailContent implements View.OnClickListener {

	/**
	 * Download link from the "down" field; left null for stored content or when that field is
	 * missing.
	 */
	private String audioContentsUrl;
	private String audio_wifi_ct_url = null;
	private String audio_3g_ct_url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			switch (descType) {
			case TEXT:
				ScrollView textDescScroll = (ScrollView) findViewById(R.id.scrollTextDesc);
				textDescScroll.setVisibility(View.VISIBLE);
				if(jsonItem.getString("ct_no_title").compareTo("Y") == 0){
					textDesc.setText(jsonItem.getString("ct_name"));
				} else {
					textDesc.setSelected(true);
					textDesc.setText(JSONParser.getJSONString(jsonItem, "ct_desc"));
				}
				break;
			case HTML:
				webDesc.setVisibility(View.VISIBLE);
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.setVerticalScrollbarOverlay(true);
				webDesc.loadDataWithBaseURL("", "<body style=\"margin:0px;padding:0px;\">" + jsonItem.getString("ct_desc"), "text/html", "utf-8", null);
				break;
			}
			
			left_playButton = (ImageView)findViewById(R.id.left_playButton);
			left_playButton.setOnClickListener(this);
			left_downloadButton = (ImageView)findViewById(R.id.left_downloadButton);
			left_downloadButton.setOnClickListener(this);
			
			JSONArray data = jsonItem.getJSONArray("data");
			for (int i = 0 ; i < data.length() ; i++){
				JSONObject data_item = data.getJSONObject(i);

				// If several audio entries exist, each one overwrites the URLs and button look, so
				// the last entry wins.
				if(data_item.getString("type").equals("audio")){
					left_playButton.setVisibility(View.VISIBLE);
					audioContentsUrl = null;
					if(!isStorageContentsList) {						
						try{
							// A missing "down" field throws here and is swallowed, leaving the URL
							// null so the item is still shown as playable.
							audioContentsUrl = data_item.getString("down");
						}catch(Exception e){							
						}
					}	
					
					// Status "S" disables the play button and shows the preparing image, so
					// nothing can start until the item is ready.
					if(Util.S2Linux(data_item.getString("status")).compareTo("S")==0){
						left_playButton.setBackgroundResource(R.drawable.bgbtn_audio_down);
						left_playButton.setEnabled(false);
						left_playButton.setFocusable(false);
						imgPrepare.setVisibility(View.VISIBLE);
					}else{ 
						// A download URL for which Util.IsEmpty returns a non-empty result shows
						// the download look and button; otherwise only the plain play look is
						// used.
						if(!(Util.IsEmpty(audioContentsUrl).equals(""))){
							left_playButton.setBackgroundResource(R.drawable.btn_audio_download_selector);
							left_downloadButton.setVisibility(View.VISIBLE);
						}else {
							left_playButton.setBackgroundResource(R.drawable.btn_audio_selector);
						}															
					}
					
					audio_wifi_ct_url = data_item.getString("url");	
					audio_3g_ct_url = data_item.getString("url_3g");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void AudioPlayerStart(){
		Intent intent = new Intent(this, ActAudioPlayer.class);
		try{
			intent.putExtra("title", jsonItem.getString("ct_name"));
			intent.putExtra("thumbnail", jsonItem.getString("ct_thumbnail_middle"));
			
			if(!isStorageContentsList){
				// Wi-Fi or WiMAX selects the "url" stream and 3G selects "url_3g"; with none of
				// these the method returns without starting the player.
				if(Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
					intent.putExtra("url", audio_wifi_ct_url);
				} else if(Common.NETWORK_3G) {
					intent.putExtra("url", audio_3g_ct_url);
				} else {
					return;
				}
			} else {
				// Stored content always uses the "url" value and flags the player to treat it as
				// local.
				intent.putExtra("url", audio_wifi_ct_url);
				intent.putExtra("STORAGE_CONTENT_LIST", true);
			}
		}catch(Exception e){			
		}
		startActivity(intent); 
		overridePendingTransition(0, 0);
	}
	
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
				
				this.AudioPlayerStart();
			} else if (left_downloadButton == v){
				// Downloads have their own payment check, separate from the streaming check used
				// for play.
				if(isNeedPlaymentDownload(jsonItem)){
					Common.alertDialogOkMessage_Show(R.string.need_payment, this);
					return;
				}
				
				if(Common.NETWORK_NOT_CONNECTED){
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
					return;
				}
				
				// Type and URL are handed over through inherited fields before downloadAlert is
				// called.
				ct_type = Common.CT_TYPE.CT_AUDIO;
				downloadUrl = audioContentsUrl;
				downloadAlert();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onClick(v);
	}
}
