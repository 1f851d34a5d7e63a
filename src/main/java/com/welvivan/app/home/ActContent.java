/*
 * Lists content items on a navigation screen and opens each one according to its ct_type. A row
 * click records a view count through WelvivanAPI2 and opens the item's detail screen, or a live
 * player for live video and audio. A thumbnail click plays or shows the media directly through the
 * start methods. Each start method scans the item's "data" array for an entry of the matching type
 * and picks a URL by network state. The edit button toggles the adapter's link view, and
 * setPagePerCount sizes a page from the screen height.
 */
package com.welvivan.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActAlbumThumbnail;
import com.welvivan.app.content.ActDetailAlbum;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.content.ActDetailPDF;
import com.welvivan.app.content.ActDetailPicture;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActDetailVideo;
import com.welvivan.app.content.ActPDFView;
import com.welvivan.app.content.ActPictureView;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ActLiveVideoPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.app.navi.ActListNavigation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActContent extends ActListNavigation
implements AdapterView.OnItemClickListener {
	private ContentListAdapter adapter							= null;
	/**
	 * Passed to detail screens as STORAGE_CONTENT_LIST. In the video and audio start methods it
	 * lets playback use the "url" field when none of the Wi-Fi, WiMAX or 3G flags is set.
	 */
	protected boolean isStorageContentsList						= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//In order to prevent unauthorized access
		Intent intent = getIntent();
		boolean isForceLogin = intent.getBooleanExtra("forceLogin", false);
		
		// With forceLogin set and no login, no adapter or click listener is attached, so the list
		// stays empty and rows do nothing.
		if(!isForceLogin || Util.isLogin(m_context)) {
			adapter = new ContentListAdapter(ActContent.this
					, R.layout.content_list, listItems
					, handlerMessage, pagePerCount);
	
			viewList.setAdapter(adapter);
			viewList.setOnItemClickListener(ActContent.this);
		}
	}
	
	private void onContentsClickAction(JSONObject item) {
		try {
			Intent intent = null;
			
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));
			boolean live = false;
			// For video and audio, only the first data entry decides whether the item is live.
			if(Common.CT_TYPE.CT_VIDEO == type ||
					Common.CT_TYPE.CT_AUDIO == type) {
					JSONArray data = item.getJSONArray("data");
					JSONObject data_item = data.getJSONObject(0);		//첫번째꺼만 사용
					live = data_item.getString("live").equals("true") ? true : false;
					
					if(live) {
						if(Common.CT_TYPE.CT_VIDEO == type) {
							intent = new Intent(ActContent.this, ActLiveVideoPlayer.class);
						}else{
							intent = new Intent(ActContent.this, ActLiveAudioPlayer.class);
						}
						// Both live players get the HOME sender value from ActLiveAudioPlayer's
						// SENDER_TYPE, plus the item's ct_guid.
						intent.putExtra( "SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value() );
						intent.putExtra( "ct_guid", item.getString("ct_guid" ) );
					}else if(Common.CT_TYPE.CT_VIDEO == type) {
						intent = new Intent(ActContent.this, ActDetailVideo.class);
					}else{
						intent = new Intent(ActContent.this, ActDetailAudio.class);
					}
			}else if(Common.CT_TYPE.CT_PICTURE == type) {
				intent = new Intent(ActContent.this, ActDetailPicture.class);
			}else if(Common.CT_TYPE.CT_TEXT == type) {
				intent = new Intent(ActContent.this, ActDetailText.class);
			}else if(Common.CT_TYPE.CT_PDF == type) {
				intent = new Intent(ActContent.this, ActDetailPDF.class);
			}else if(Common.CT_TYPE.CT_Album == type) {
				intent = new Intent(ActContent.this, ActDetailAlbum.class);
			}							
			
			// Only non-live items carry the full item JSON and the storage flag. A live item with
			// the network flagged as not connected shows an alert, and nothing starts.
			if(!live) {
				intent.putExtra("item", item.toString());
				intent.putExtra("STORAGE_CONTENT_LIST", isStorageContentsList);
			}else if (Common.NETWORK_NOT_CONNECTED) {
				Common.alertDialogOkMessage_Show( R.string.failure_of_network_title
						, R.string.failure_of_network_message, ActContent.this, false );
				return;
			}
			// Every launched screen receives the current navigation title, tab name and category
			// index from navigationBackup.
			intent.putExtra("parent_name", navigationBackup.title);
			intent.putExtra("tab_name", navigationBackup.strTabName);
			intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
			
			startActivityForResult(intent, 0);
			// Passing 0 for both animations switches screens without a transition.
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject item = listItems.get(position);
			// The view count is recorded before the screen opens.
			WelvivanAPI2.getInstance(m_context).setContentCount(item); 
			onContentsClickAction(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startVideo(JSONObject item) {
		Intent intent = null;

		try {
			intent = new Intent(ActContent.this, ActVideoPlayer.class);
			JSONArray data = item.getJSONArray("data");
			for(int i=0;i<data.length();i++) {
				JSONObject data_item = data.getJSONObject(i);
				// Only the first entry of type movie is used, because of the break below.
				if(data_item.getString("type").compareTo("movie")==0) {
					// A non-live entry whose status, passed through Util.S2Linux, equals "S" ends
					// the method here, and no player starts.
					if(data_item.getString("live").compareTo("true")!=0 && 
						Util.S2Linux(data_item.getString("status")).compareTo("S")==0 )
						return;
						
					// URL choice: Wi-Fi or WiMAX uses url, 3G uses url_3g, and otherwise a storage
					// list still uses url. With none of these, the intent is dropped and nothing
					// plays.
					if(Common.NETWORK_WIFI || Common.NETWORK_WIMAX ) {
						intent.putExtra("url", data_item.getString("url"));
					} else if(Common.NETWORK_3G) {
						intent.putExtra("url", data_item.getString("url_3g"));
					} else if(isStorageContentsList) {
						intent.putExtra("url", data_item.getString("url"));
					} else {
						intent = null;
					}
					break;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}
		
		if(intent != null) {
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
	
	private void startAudio(JSONObject item) {
		Intent intent = null;
		
		try {
			JSONArray data = item.getJSONArray("data");
			for(int i=0;i<data.length();i++) {
				JSONObject data_item = data.getJSONObject(i);
				
				// Entries of other types are skipped; the first audio entry that gets past the
				// status check decides the player.
				if(data_item.getString("type").compareTo("audio")!=0) {
					continue;
				}
				
				if(data_item.getString("live").compareTo("true") != 0) {
					if(Util.S2Linux(data_item.getString("status")).compareTo("S")==0) {
						return;
						
					} else {
						// Recorded audio uses the item's middle thumbnail and the plain player;
						// live audio uses the channel thumbnail and the live player.
						intent = new Intent(ActContent.this, ActAudioPlayer.class);
						intent.putExtra("thumbnail", item.getString("ct_thumbnail_middle"));
					}
				} else {
					intent = new Intent(ActContent.this, ActLiveAudioPlayer.class);
					intent.putExtra("thumbnail", item.getString("ch_thumbnail"));
				}
				
				if(Common.NETWORK_WIFI || Common.NETWORK_WIMAX ) {
					intent.putExtra("url", data_item.getString("url"));
				} else if(Common.NETWORK_3G) {
					intent.putExtra("url", data_item.getString("url_3g"));
				} else if(isStorageContentsList) {
					intent.putExtra("url", data_item.getString("url"));
				} else {
					// Same URL choice as for video; with no usable network and no storage list,
					// the method returns without starting anything.
					return;
				}
				break;
			}
			
			if(intent != null) {
				intent.putExtra("title", item.getString("ct_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}
		
		if(intent != null) {
			// Audio players start for result with request code 0, while the video, picture, PDF
			// and album viewers start without requesting a result.
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
	}
	
	private void startPicture(JSONObject item) {
		// The picture, PDF and album viewers return at once, with no message, when the network is
		// flagged as not connected.
		if(Common.NETWORK_NOT_CONNECTED)
			return;
		
		Intent intent = null;

		try {
			intent = new Intent(ActContent.this, ActPictureView.class);
			JSONArray data = item.getJSONArray("data");
			for(int i=0;i<data.length();i++) {
				JSONObject data_item = data.getJSONObject(i);
				if(data_item.getString("type").compareTo("picture")==0) {
					intent.putExtra("picture_url", data_item.getString("url"));
					break;
				}
			} 
		} catch (Exception e) {
			// A JSON error drops the intent without printing it, so nothing opens.
			intent = null;
		}
		
		if(intent != null) {
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
	
	private void startPdf(JSONObject item) {
		if(Common.NETWORK_NOT_CONNECTED)
			return;
		
		Intent intent = null;

		try {
			intent = new Intent(ActContent.this, ActPDFView.class);
			JSONArray data = item.getJSONArray("data");
			for(int i=0;i<data.length();i++) {
				JSONObject data_item = data.getJSONObject(i);
				if(data_item.getString("type").compareTo("pdf")==0) {
					intent.putExtra("pdf_url", data_item.getString("url"));
					break;
				}
			} 
		} catch (Exception e) {
			intent = null;
		}
		
		if(intent != null) {
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
	private void startAlbum(JSONObject item) {
		if(Common.NETWORK_NOT_CONNECTED)
			return;

		Intent intent = null;
		Bundle extras = new Bundle();
		ArrayList<String> thumbnailAlbum_List = new ArrayList<String>();
		ArrayList<String> Album_List = new ArrayList<String>();
		
		try {
			intent = new Intent(ActContent.this, ActAlbumThumbnail.class);
			JSONArray data = item.getJSONArray("data");
			for(int i=0; i<data.length(); i++) {
				
				JSONObject data_item = data.getJSONObject(i);
				// Every picture entry is collected in order, so thumbnailList and albumList stay
				// index-aligned: entry i of one is the thumbnail for entry i of the other.
				if(data_item.getString("type").compareTo("picture")==0) {

					thumbnailAlbum_List.add(data_item.getString("thumbnail"));
					// The same list objects are put again on each pass, so the bundle ends up
					// holding the complete lists; with no picture entries, neither key is set.
					extras.putSerializable("thumbnailList", thumbnailAlbum_List);
	
					Album_List.add(data_item.getString("url"));
					extras.putSerializable("albumList", Album_List);	
					
				}
			} 
			intent.putExtras(extras);
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}
		
		if(intent != null) {
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
	@Override
	protected void onThumbnailClick(int position) {
		try {
			JSONObject item = listItems.get(position);
			WelvivanAPI2.getInstance(m_context).setContentCount(item);
			
			// Text items have no direct viewer, so a thumbnail click on one opens the detail
			// screen, just as a row click does.
			Common.CT_TYPE type = Common.S2CT(item.getString("ct_type"));
			if(Common.CT_TYPE.CT_VIDEO == type) {
				startVideo(item);
			}else if(Common.CT_TYPE.CT_AUDIO == type) {
				startAudio(item);
			}else if(Common.CT_TYPE.CT_PICTURE == type) {
				startPicture(item);
			}else if(Common.CT_TYPE.CT_TEXT == type) {
				onContentsClickAction(item);
			}else if(Common.CT_TYPE.CT_PDF == type) {
				startPdf(item);
			}else if(Common.CT_TYPE.CT_Album == type) {
				startAlbum(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getItemGuid(JSONObject json) throws JSONException {
		// ct_guid is returned as each item's guid.
		return json.getString("ct_guid");
	}

	@Override
	public void onClick(View v) {
		try {
			if (btnRefreshLeft == v) {
				update();
			} else if(btnEdit == v) {
				// The button's tag holds its current mode. A tag of "edit" switches the button to
				// Done and shows the adapter's link view; any other tag switches back to Edit and
				// hides it.
				if(v.getTag().equals("edit")) {
					btnEdit.setBackgroundResource(R.drawable.btn_done_selector);
					btnEdit.setText("Done");
					btnEdit.setTag("done");
					adapter.changeLinkView(true);
				} else {
					btnEdit.setBackgroundResource(R.drawable.btn_edit_selector);
					btnEdit.setText("Edit");
					btnEdit.setTag("edit");
					adapter.changeLinkView(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The base class still receives every click, including those handled above.
		super.onClick(v);
	}

	@Override
	protected void setPagePerCount() {
		// Items per page are twice the number of times the _108px dimension fits into the screen
		// height. For a 1920 px screen and a 240 px dimension, t is 8 and pagePerCount is 16.
		float t = Config.screen_height / Util.getPixelByDipID(m_context, R.dimen._108px);
		pagePerCount = (int)(2 * t);
	}
}
