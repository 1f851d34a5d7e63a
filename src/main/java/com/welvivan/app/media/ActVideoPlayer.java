package com.welvivan.app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.net.HttpFileDownloader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActVideoPlayer extends Activity implements MediaPlayer.OnErrorListener, 
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
    io.vov.vitamio.MediaPlayer.OnPreparedListener, io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener, 
    io.vov.vitamio.MediaPlayer.OnInfoListener, io.vov.vitamio.MediaPlayer.OnErrorListener, io.vov.vitamio.MediaPlayer.OnCompletionListener {	
	
	public static final String URL = "url";
	public static final String SUBTITLE = "subTitle";
	public static final String LOC_SUBTITLE = "LOCAL_SUBTITLE";	
	public static final String BLOCK = "block_mobile";
	public static final String COPYRIGNT = "copyright";
	
    private ProgressDialog dialogProgress = null;    
    /**
     * Platform player used on Honeycomb and later or for storage content; startVideo sets it to
     * null on the Vitamio path.
     */
    private VideoViewCustom mVideoPlayer;
    private CenterLayout mVitamioLayout;
    /**
     * Vitamio player used below Honeycomb; startVideo nulls it on the other path, so after
     * startVideo at most one of the two players is non-null.
     */
    private VideoView mVitamioPlayer;
    private HttpFileDownloader fileDownloader;  
    private ProgressDialog progressDialog;
    private WebImage copyright_image = null;
    
    /**
     * Subtitle entries in file order, each a start time and HTML text; getSyncIndex relies on the
     * times ascending.
     */
    private ArrayList<smiData> parsedSmi;    
    private String url = "";
    private String subTitleUrl;
    
    private TextView subtitle;
    /**
     * Display size captured in startVideo in the orientation current at that moment; resize swaps
     * the pair when landscape is set.
     */
    private int screen_width, screen_height;
    /**
     * Video size reported by the player; stays 0 until a prepared or size-changed callback
     * delivers a positive size.
     */
    private int media_width, media_height;
    
    /**
     * Set from the SDK level in onCreate; together with mIsStorage it selects the player in
     * startVideo and in the subtitle handler.
     */
    private boolean isOverHoneycomb;
    private boolean mIsStorage;
    /**
     * True when the last delivered configuration has orientation 2,
     * Configuration.ORIENTATION_LANDSCAPE; false until a change arrives.
     */
    private boolean landscape;

    private Thread subTitleThread;

    /**
     * Runs on the main thread for each tick of the subtitle thread: finds the entry for the active
     * player's position and shows its HTML, and an index of -1 (before the first entry) clears the
     * text. Exceptions are printed and the tick is skipped.
     */
    private Handler subTitleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int countSmi = 0;
				// Same condition startVideo uses, so the position comes from the player it
				// started.
				if (isOverHoneycomb || mIsStorage) {
					if (mVideoPlayer != null) {

						countSmi = getSyncIndex(mVideoPlayer.getCurrentPosition());						
					}
				}
				else {
					if (mVitamioPlayer != null) {
						countSmi = getSyncIndex(mVitamioPlayer.getCurrentPosition());															
					}					
				}
				subtitle.setText(countSmi < 0 ? "" : Html.fromHtml(parsedSmi.get(countSmi).gettext()));
			}
	        catch(Exception e) {
	            e.printStackTrace();
	        }			
		};
    };
    
    /**
     * Receives subtitle download events: what 1 sets the progress maximum, 2 the current progress,
     * 3 closes dialog 0, and 5 carries the downloaded file path in obj.
     */
    private final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1: 
				progressDialog.setMax(msg.arg1);				
				break;
			case 2: 
				// Skips the update when the same progress arrives again.
				if(progressDialog.getProgress() != msg.arg1) {
					progressDialog.setProgress(msg.arg1);
				}				
				break;
			case 3:
				removeDialog(0);
				break;
			case 5:
				// The video starts whether or not parsing succeeds; the sync thread runs only when
				// parsing succeeded.
				if(parsingSubtitle((String)msg.obj)) {					
					startVideo();
					startSyncSubtitle();
				} else {
					startVideo();
				}
				break;									
			}
		}
    };
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        // Id 0 is the subtitle download progress dialog; the activity creates it once and reuses
        // it for later showDialog(0) calls.
        case 0:
        	progressDialog = new ProgressDialog(ActVideoPlayer.this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	progressDialog.setCancelable(true);
        	progressDialog.setMessage("Download...");        	        	
        	// Cancelling stops the download, tells the user, and plays the video without
        	// subtitles.
        	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.alertDialogOkMessage_Show(R.string.cancel_download, ActVideoPlayer.this);	
					fileDownloader.stopDownload();
					startVideo();
				}
			});
        	dialog = progressDialog;
        	break;                    
        }
        return dialog;
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each display of dialog 0, so every showDialog(0) starts a fresh download
		// reporting to downloadHandler; progressDialog already exists because onCreateDialog ran
		// first.
		switch (id) {
		case 0:
			try {
				fileDownloader = new HttpFileDownloader();
				fileDownloader.startDownload(downloadHandler, subTitleUrl);
			} catch(Exception e){
				e.printStackTrace();
			}

			break;
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceStae){
		super.onCreate(savedInstanceStae);
		setContentView(R.layout.videoplayer);
		
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        try {
	        Intent intent = getIntent();
	        
	        // Storage content always uses the platform player, even below Honeycomb.
	        mIsStorage = intent.getBooleanExtra("STORAGE_CONTENT_LIST", false);
	        url = intent.getStringExtra(URL);
	        
	        // Without a URL only an alert is shown and no player is set up.
	        if(url == null) {
	        	Common.alertDialogOkMessage_Show("URL is not available", this, true);
	        }
	        else {
		        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		        	isOverHoneycomb = false;
		    		// Vitamio needs its native libraries; when the check fails onCreate stops
		    		// here.
		    		if (!LibsChecker.checkVitamioLibs(this)) {
		    			return;
		    		}
		        }
		        else {
		        	isOverHoneycomb = true;
		        }
		        
		        copyright_image = (WebImage)findViewById(R.id.copyright_image);
	
				mVideoPlayer = (VideoViewCustom)findViewById(R.id.videoplayer);
				mVitamioLayout = (CenterLayout)findViewById(R.id.layoutVitamio);
		        mVitamioPlayer = (VideoView)findViewById(R.id.vitamioPlayer);
		        subtitle = (TextView)findViewById(R.id.subtitle);
		        
		        
		        // mobile block request
		        try {
			        // A missing block extra throws on compareTo and the empty catch lets setup
			        // continue; only the exact string "true" blocks playback.
			        if (intent.getStringExtra(BLOCK).compareTo("true") == 0) {		        
			        
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				        mVideoPlayer.setVisibility(View.GONE);
				        mVitamioLayout.setVisibility(View.GONE);
				        
				        copyright_image.load(intent.getStringExtra(COPYRIGNT), true);
				        copyright_image.setVisibility(View.VISIBLE);
				        
				        return;
			        }
		        } 
		        catch(Exception e) {}
		        
		        try {
			        
		            // A local subtitle path takes priority over a remote one; the video still
		            // starts below even when parsing fails.
		            if (!Util.IsEmpty(intent.getStringExtra(LOC_SUBTITLE)).equals(""))
		            {
		            	if(parsingSubtitle(intent.getStringExtra(LOC_SUBTITLE)))
		            	{
		    				startSyncSubtitle();
		    			}
		            }
		            else
		            {
		            	subTitleUrl = intent.getStringExtra(SUBTITLE);
		            	// A remote subtitle is offered only when the network flag says connected;
		            	// onCreate then returns and the dialog buttons or downloadHandler start
		            	// the video later.
		            	if (!Util.IsEmpty(subTitleUrl).equals("") && Common.NETWORK_NOT_CONNECTED == false)
		            	{
		            		subTitleDownloadOkOrCancel();
		            		return;
		            	}
		            }
		            startVideo();
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
	        }
        }
        catch (Exception e) {
        	Log.d(getClass().getName(), e.toString());
        }
	}
	
    @Override
    protected void onDestroy() {
    	// Interrupting wakes the sleep in the sync thread and ends its loop; pending ticks are
    	// then removed so none reach the views after destruction.
    	if (subTitleThread != null)
    	{
    		subTitleThread.interrupt();
    		subTitleThread = null;
    	}
    	subTitleHandler.removeCallbacksAndMessages(null);
    	if (mVitamioPlayer != null)
    	{
    		mVitamioPlayer.stopPlayback();
    		mVitamioPlayer = null;
    	}
    	if (mVideoPlayer != null)
    	{
    		mVideoPlayer.stopPlayback();
    		mVideoPlayer = null;
    	}
    	Common.dismissTransparentDialog();
    	super.onDestroy();       
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    	landscape = 2 == newConfig.orientation;

    	// The platform path gets a fresh controller and new dimensions for the new orientation;
    	// the Vitamio path is laid out again through setVideoLayout.
    	if (isOverHoneycomb) {
    		if (mVideoPlayer != null) {
    			MediaController mc = new MediaController(this);
    			mVideoPlayer.setMediaController(mc);     
    		}  

    		resize();
    	}
        else {
    		if (mVitamioPlayer != null) {
    			mVitamioPlayer.setVideoLayout(1, 0);
    		}
        }      

    }
    
    private void startVideo() {

    	// Stops any background audio from the shared audio service before video begins.
    	ServerAudioInfo.getInstance().stopAudio(getApplicationContext());
    	
        Display display = getWindowManager().getDefaultDisplay();
    	screen_width = display.getWidth();
        screen_height = display.getHeight();

        // The wait dialog is shown only for network streams, with a message chosen by the
        // connection type, and player callbacks hide it; with none of these network flags set it
        // is not shown.
        if (!mIsStorage) {
	        if (Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
		        showWaitSign(true, "wifi");
	        } else if (Common.NETWORK_3G) {
	        	showWaitSign(true, "3g");
	        }
        }

    	if (isOverHoneycomb || mIsStorage) {

    		// Dropping the unused player keeps the subtitle handler, configuration changes and
    		// onDestroy from touching it.
    		mVitamioPlayer = null;

    		resize();

    		mVideoPlayer.setVisibility(View.VISIBLE);

    		MediaController mc = new MediaController(this);
    		mVideoPlayer.setMediaController(mc);

    		mVideoPlayer.setVideoURI(Uri.parse(url));
    		mVideoPlayer.requestFocus();
    		mVideoPlayer.start();

    		mVideoPlayer.setOnPreparedListener(this);  
    		mVideoPlayer.setOnCompletionListener(this);
    		mVideoPlayer.setOnErrorListener(this);
    	}
    	else {

    		mVideoPlayer = null;

    		mVitamioLayout.setVisibility(View.VISIBLE);

    		mVitamioPlayer.setVideoQuality(16);
    		mVitamioPlayer.setOnPreparedListener(this);
    		mVitamioPlayer.setOnCompletionListener(this);
    		mVitamioPlayer.setOnInfoListener(this);
    		mVitamioPlayer.setOnErrorListener(this);

    		mVitamioPlayer.setVideoPath(url);
    		mVitamioPlayer.setMediaController(new io.vov.vitamio.widget.MediaController(this));
    		mVitamioPlayer.requestFocus();
    	}
    }

    /**
     * Fits the video inside the screen keeping its aspect ratio: scale to the full width, then
     * shrink again if the height overflows. Example: screen 720x1280 with landscape set gives
     * w=1280, h=720; a 640x480 video scales by 2 to 1280x960, and since 960 exceeds 720 it scales
     * by 0.75 to 960x720. With an unknown video size the whole screen is used.
     */
    public void resize() {

		int w = landscape ? screen_height : screen_width;
		int h = landscape ? screen_width  : screen_height;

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

		// The view and its surface get the same size so the layout and the surface buffer agree.
		mVideoPlayer.setDimensions(w, h);

		SurfaceHolder sh = mVideoPlayer.getHolder();
		sh.setFixedSize(w, h);       
     }
    
    /**
     * The end of playback closes the player screen.
     */
    public void onCompletion(MediaPlayer mp) {
    	finish();
    }

    /**
     * When the size is still 0 here, the size listener is registered and hides the wait dialog and
     * resizes once a positive size arrives.
     */
    public void onPrepared(MediaPlayer mp) {

		media_width = mp.getVideoWidth();
		media_height = mp.getVideoHeight();

		if (media_width > 0 && media_height > 0) {  
			showWaitSign(false, "");
			resize();
		} else {
			mp.setOnVideoSizeChangedListener(this);
		}
    }

    /**
     * Returning true marks the error as handled, so the player does not also call onCompletion,
     * which would finish before the alert is seen; the alert's OK closes the activity.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
      	Log.e("MediaPlayer Error CallBack = ", "Error what : " + what + ", Extra : " + extra);

      	showWaitSign(false, "");

      	new AlertDialog.Builder(this)
		.setTitle(getText(R.string.three_title))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();

            return true;
    }
    /**
     * Unregisters itself after the first positive size, so later size changes no longer trigger
     * resize.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		media_width = width;
		media_height = height;
		if (media_width > 0 && media_height > 0) {  
			showWaitSign(false, "");
			resize();

			mp.setOnVideoSizeChangedListener(null);
		} 
    }

  //Vitamio
    public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
    	finish();
    }

    /**
     * Same handling as the platform onError: hide the wait dialog, alert, close on OK, and report
     * the error as handled.
     */
    public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {      	
        showWaitSign(false, "");
        new AlertDialog.Builder(this)
            .setTitle(getText(R.string.three_title))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    	return true;
    }

    /**
     * Only the end of buffering hides the wait dialog; every event returns false.
     */
    public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
        switch (what) {
        	case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START:            
        	break;            
        	case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END:        
	        	showWaitSign(false, "");
        	break;
        }

        return false;
    }

    /**
     * Like the platform version but without resize; unregisters after the first positive size.
     */
    public void onVideoSizeChanged(io.vov.vitamio.MediaPlayer mp, int width, int height) {
        media_width = width;
        media_height = height;
        if (media_width > 0 && media_height > 0) {
        	showWaitSign(false, "");
        	mp.setOnVideoSizeChangedListener(null);
        }
    }

    /**
     * The size only decides whether the wait dialog hides now or when the size listener fires; no
     * resize is done on this path.
     */
    public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
        media_width = mp.getVideoWidth();
        media_height = mp.getVideoHeight();
        if (media_width > 0 && media_height > 0) {  
        	showWaitSign(false, "");
        } else {
            mp.setOnVideoSizeChangedListener(this);
        }
    }

    /**
     * Keeps at most one wait dialog: a show request while one exists does nothing, even with
     * another network type, and hiding dismisses and drops it so the next show builds a new one.
     * Any networkType other than "wifi" picks the second message; cancelling the dialog finishes
     * the activity.
     */
    private void showWaitSign(boolean bShow, String networkType) {
        try {
	        if (bShow) {	        	
	            if (dialogProgress == null) {
	                dialogProgress = new ProgressDialog(this);
	                dialogProgress.setTitle(getText(R.string.five_title));
	                if(networkType.equals("wifi"))
	                	dialogProgress.setMessage(getText(R.string.five_message));
	                else
	                	dialogProgress.setMessage(getText(R.string.ten_message));
	                dialogProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
	                        finish();
	                    }
	                });
	                dialogProgress.show();
	            }
	        } else {
	            if (dialogProgress != null) {
	                if (dialogProgress.isShowing())
	                    dialogProgress.dismiss();                    
	            }
	            dialogProgress = null;
	        }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
      
    // binary search for the subtitle entry whose time range contains the play time
    private int getSyncIndex(long time) {
		// Example with entry times 0, 1000, 2500 and time 1800: middle index 1 starts at 1000 and
		// the next at 2500, so 1 is returned. With times 500, 1000, 2500 and time 200 the range
		// shrinks to nothing and -1 means no entry has started; an empty list also gives -1.
		int arrow_start_idx = 0;
		int arrow_end_idx = parsedSmi.size() - 1;
		int arrow_middle_idx;
		
		while(arrow_start_idx <= arrow_end_idx) {
			arrow_middle_idx = (arrow_start_idx + arrow_end_idx) / 2;
			// The last entry has no successor, so it covers every time from its start onward.
			if (parsedSmi.get(arrow_middle_idx).gettime() <= time && (arrow_middle_idx == parsedSmi.size() - 1 || time < parsedSmi.get(arrow_middle_idx + 1).gettime())) {
				return arrow_middle_idx;
			} else if (arrow_middle_idx < parsedSmi.size() - 1 && time >= parsedSmi.get(arrow_middle_idx + 1).gettime()) {
				arrow_start_idx = arrow_middle_idx + 1;
			} else {
				arrow_end_idx = arrow_middle_idx - 1;
			}
		}
		
		return -1;
	}
	  
	/**
	 * Ticks the handler every 300 ms until the thread is interrupted, which ends the loop through
	 * the caught InterruptedException; the lookups themselves run on the main thread in the
	 * handler.
	 */
	private void startSyncSubtitle() {
		subtitle.setVisibility(View.VISIBLE);
		subTitleThread = new Thread(new Runnable() {                
            public void run() {
                try {
                	while (true) {
                		Thread.sleep(300);
                		subTitleHandler.sendMessage(subTitleHandler.obtainMessage()); 
                	}
                } 
                catch (Exception e) {}
            }
        });
		subTitleThread.start();
	}

	/**
	 * Reads an SMI file line by line into a new parsedSmi and returns true only when the whole
	 * file is read without an exception; a missing or unreadable file returns false and leaves the
	 * list untouched. Example: the line <SYNC Start=1500><P Class=X>Hello gives time 1500 and text
	 * Hello, and following lines up to the next SYNC are appended without separators.
	 */
	private boolean parsingSubtitle(String smiFilePath) {
		File smiFile = new File(smiFilePath);
		boolean returnVal = false;
		
		if(smiFile.isFile() && smiFile.canRead()) {
			parsedSmi = new ArrayList<smiData>();
			try {		
				BufferedReader in = new BufferedReader(
					new InputStreamReader(
					new FileInputStream(new File(smiFile.toString())), "MS949"));
				String str;
				String temp = null; 
				long time = -1;
				boolean smistart = false;
				while (true) {
				  str = in.readLine();
				  if( str == null) { 
					  break;
				  } else {

					    if(str.contains("<SYNC")) {
					    	smistart = true;
					    	// An entry is stored when the next SYNC line or the end of file closes
					    	// it, so its text holds every line in between.
					    	if (time != -1) {
					    		parsedSmi.add(new smiData(time, temp)); 
					    	}
					    	// The time is the text between the first = and the first >; a
					    	// non-numeric value throws, and the method returns false with the
					    	// entries added so far left in the list.
					    	time = Integer.parseInt(str.substring(str.indexOf("=")+1, str.indexOf(">")));
					    	temp = str.substring(str.indexOf(">")+1, str.length());
					    	// Skips one more tag after the SYNC tag, such as the paragraph tag.
					    	temp = temp.substring(temp.indexOf(">")+1, temp.length());
					    } else {
					    	// Lines before the first SYNC, such as the header, are ignored.
					    	if(smistart) {				    		
					    	  temp += str;
					    	}
					    }
				  }
				}
				if (time != -1) {
					parsedSmi.add(new smiData(time, temp));
				}
				in.close();
				returnVal = true;
			}
			catch(Exception e) {
			}
		}		
		return returnVal;
	}

	/**
	 * Asks before downloading the remote subtitle: OK opens dialog 0, which starts the download,
	 * and NO plays the video without subtitles.
	 */
	private void subTitleDownloadOkOrCancel() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.check_subtitle_download)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog(0);
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startVideo();
			}
		}).show();
	}
	
}
