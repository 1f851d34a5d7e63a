/*
 * Starts and binds the audio player service when the application is created, and exposes the bound
 * service through mAudioService once the connection arrives. A client passed to bindAudioService
 * is held until onServiceConnected fires, and is then handed to the service with setClient.
 */
package com.welvivan.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;

import com.welvivan.media.AudioPlayerService;
import com.welvivan.media.AudioPlayerServiceInterface;

public class ApplicationExt extends Application {
	/**
	 * Client waiting for the service connection; it is cleared after being passed on, so it is
	 * handed over only once.
	 */
	private AudioPlayerServiceInterface mSetClient;
	public AudioPlayerService mAudioService;
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName classNAme, IBinder serviceBinder)
		{
			AudioPlayerService.AudioPlayerBinder binderService = (AudioPlayerService.AudioPlayerBinder)serviceBinder;
			// mAudioService stays null until this callback runs, so callers must check it before
			// use.
			mAudioService = binderService.getService();
	
			if(mSetClient != null){
				mAudioService.setClient(mSetClient);
				mSetClient = null;
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	
	public ApplicationExt() {
	    super();
	}
	
	@Override
	public void onCreate()
	{
	    super.onCreate();
	    bindAudioService(null);
	}
	
	public void bindAudioService(AudioPlayerServiceInterface client){
		mSetClient = client;
		Intent intent = new Intent(this, AudioPlayerService.class);
		// Starting the service as well as binding it keeps the service running apart from this
		// binding.
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void onConfigurationChanged (Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	public void onLowMemory ()
	{
	    super.onLowMemory();
	}
	
	public void onTerminate ()
	{
	    super.onTerminate();
	}
}
