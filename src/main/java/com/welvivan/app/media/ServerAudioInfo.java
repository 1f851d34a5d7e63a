/*
 * Holds the details of the current audio item in one lazily created shared instance and drives the
 * audio service through intents. The setters store the item's fields on the instance from
 * getInstance, and the getters read them back. Play, stop and pause each send an intent with an
 * action string to AudioPlayerService, while isAudioPlaying asks the service reference kept on the
 * application object.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.content.Intent;

import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Util;
import com.welvivan.media.AudioPlayerService;

import org.json.JSONObject;

public class ServerAudioInfo {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ServerAudioInfo audioInfo;
	private String m_url;
	private String m_urlThumbnail;
	private String m_name;
	private String m_chGuid;
	private boolean m_live;
	private JSONObject m_jsonLiveData; 
	
	public static ServerAudioInfo getInstance() {
		if(audioInfo == null)
			audioInfo = new ServerAudioInfo();
		return audioInfo;
	}
	
	public boolean getLive() {
		return this.m_live;
	}
	
	public String getContentUrl() {
		return this.m_url;
	}
	
	public String getContentName() {
		return this.m_name;
	}

	public String getContentUrlThumbnail() {
		return this.m_urlThumbnail;
	}

	public String getChannelGuid() {
		return this.m_chGuid;
	}

	public JSONObject getJsonLiveData() {
		return this.m_jsonLiveData;
	}

	/**
	 * Writes to the shared instance rather than this, so the values are seen through
	 * getInstance(); this form leaves any earlier JSON data in place.
	 */
	public void setAudioInfo(String url, String thumbNail, String name, String channelGuid, boolean live) {
		getInstance().m_url = url;
		getInstance().m_urlThumbnail = thumbNail;
		getInstance().m_name = name;
		getInstance().m_chGuid = channelGuid;
		getInstance().m_live = live;
	}

	public void setAudioInfo(String url, String thumbNail, String name, String channelGuid, boolean live, JSONObject jsonlivedata) {
		getInstance().m_url = url;
		getInstance().m_urlThumbnail = thumbNail;
		getInstance().m_name = name;
		getInstance().m_chGuid = channelGuid;
		getInstance().m_live = live;
		getInstance().m_jsonLiveData = jsonlivedata;
	}

	/**
	 * Clears every field, including the JSON data, and sets live to false.
	 */
	public void resetAudioInfo() {
		getInstance().m_url = null;
		getInstance().m_urlThumbnail = null;
		getInstance().m_name = null;
		getInstance().m_chGuid = null;
		getInstance().m_live = false;
		getInstance().m_jsonLiveData = null;
	}

	public void playAudio(Context context, String url) {

		Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("AUDIO_PLAY");

		// When the URL does not pass the Util.IsEmpty check the intent is still sent, without the
		// AUDIO_URL extra.
		if (!Util.IsEmpty(url).equals("")) {
			intent.putExtra("AUDIO_URL", url);
		}

		context.startService(intent);
	}

	public boolean isAudioPlaying(Context context) {
		// Returns false when the application holds no service reference.
		if(((ApplicationExt)context.getApplicationContext()).mAudioService != null) {
			return ((ApplicationExt)context.getApplicationContext()).mAudioService.isPlaying();
		}

		return false;
	}

	public void stopAudio(Context context) {
		Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("AUDIO_STOP");

		context.startService(intent);
	}

	public void pauseAudio(Context context) {
		Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("AUDIO_PAUSE");

		context.startService(intent);
	}
}
