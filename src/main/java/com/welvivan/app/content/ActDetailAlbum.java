/*
 * Detail screen for an album item that, besides showing the text or HTML description, prepares the
 * picture lists the album screens need. onCreate walks the item's "data" array and collects each
 * "picture" entry's thumbnail and full URL into two parallel lists, stored once in a bundle.
 * Pressing the play button checks payment and network for online content and opens the thumbnail
 * grid, or opens the picture viewer directly for stored content.
 */
package com.welvivan.app.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.module.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDetailAlbum extends ActDetailContent implements View.OnClickListener {
	
	private ArrayList<String> thumbnailAlbum_List;
	private ArrayList<String> Album_List;
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			thumbnailAlbum_List = new ArrayList<String>();
			Album_List = new ArrayList<String>();
			
			left_playButton = (ImageView)findViewById(R.id.left_playButton);
			left_playButton.setVisibility(View.VISIBLE);
			left_playButton.setBackgroundResource(R.drawable.btn_album_selector);
			left_playButton.setOnClickListener(this);
			
			// "ct_no_title" set to "Y" shows the item name in place of the description.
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
			
			JSONArray data = jsonItem.getJSONArray("data");
			extras = new Bundle();
			// Entries of other types are skipped; for data [picture, video, picture] both lists
			// get two entries, and index 1 in each refers to the second picture.
			for (int i = 0 ; i < data.length() ; i++){
				JSONObject data_item = data.getJSONObject(i);

				if(data_item.getString("type").compareTo("picture") == 0){
					thumbnailAlbum_List.add(data_item.getString("thumbnail"));
					Album_List.add(data_item.getString("url"));
				}
			}
			
			// The bundle is filled here and reused on each press of the play button.
			extras.putSerializable("thumbnailList", this.thumbnailAlbum_List);
			extras.putSerializable("albumList", this.Album_List);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try{
			if(thumbnailAlbum_List != null)
				thumbnailAlbum_List.clear();
			if(Album_List != null)
				Album_List.clear();
			if(extras != null)
				extras.clear();
		}catch(Exception e){			
		}
		super.onDestroy(); 
	}
		
	@Override
	public void onClick(View v) {
		try{
			if(left_playButton == v){
				Intent intent;
				// Online content goes through payment and network checks first; each early return
				// also skips super.onClick.
				if(!isStorageContentsList){
					if(isNeedPlaymentStreaming(jsonItem)){
						Common.alertDialogOkMessage_Show(R.string.need_payment, this);
						return;
					}
					
					if (Common.NETWORK_NOT_CONNECTED) {
						Common.alertDialogOkMessage_Show(R.string.failure_of_network_title,
			        			R.string.failure_of_network_message, this, false);
						return;
					}

					intent = new Intent(this, ActAlbumThumbnail.class);	
				} else {
					intent = new Intent(this, ActAlbumView.class);	
					// With no index sent, the viewer starts on the first picture and decodes the
					// entries as local files.
					intent.putExtra("STORAGE_CONTENT_LIST", true);
				}
				
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(0, 0);		
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onClick(v);
	}
}
