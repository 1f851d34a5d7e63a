/*
 * Runs a landscape capture screen that either records a video or takes a single picture, chosen by
 * the "index" extra. The shutter button drives everything: in video mode it toggles recording on
 * and off, and in picture mode it triggers one capture. Each successful capture is registered with
 * the media scanner. The file path, plus the thumb, id and name extras, is then handed to
 * ActMessage, and the screen closes. A Timer counts recorded seconds so that clips that are too
 * short are rejected through an alert.
 */
package com.welvivan.app.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvivan.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class ActCam extends Activity implements View.OnClickListener {
	private Activity activity = null;

	private CamView camView = null;
	private ImageButton btn_shutter = null;
	private ImageView recording = null;
	private Chronometer chronometer = null;

	/**
	 * Kept as text and parsed to an int both here and on every click, so the same "1"/"2" value
	 * selects the mode in onCreate and onClick.
	 */
	public String Picture_Video_index = null;

	/**
	 * Bumped once a second on the Timer's background thread while recording and reset to 0 after
	 * every stop, whichever branch follows.
	 */
	private int countRecordingTime = 0;
	private Timer timer;
	/**
	 * False means the next shutter press starts recording; true means it stops.
	 */
	private boolean Recording = false;

	private String thumb = null;
	private String name = null;
	private String id = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);
        
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent intent = getIntent();
		Picture_Video_index = intent.getStringExtra("index");
		// When the extra is absent, thumb and name stay null and are forwarded to ActMessage as
		// null.
		if(intent.getStringExtra("thumb") != null){
			thumb = intent.getStringExtra("thumb");
		}
		if(intent.getStringExtra("name") != null){
			name = intent.getStringExtra("name");
		}
		id = intent.getStringExtra("id");

		// Button Setup
		btn_shutter = (ImageButton) findViewById(R.id.btn_shutter);
		btn_shutter.setOnClickListener(this);
		btn_shutter.setVisibility(View.VISIBLE);

		recording = (ImageView) findViewById(R.id.recording);
		chronometer = (Chronometer)findViewById(R.id.chronometer);
		chronometer.setTextSize(30);
		
		btn_shutter = (ImageButton) findViewById(R.id.btn_shutter);
		btn_shutter.setClickable(true);

		// 1 = video, 2 = picture
		switch (Integer.parseInt(Picture_Video_index)) {
		case 1:
			recording.setVisibility(View.VISIBLE);
			chronometer.setVisibility(View.VISIBLE);
			camView = new CamView(this, 1);
			break;
		case 2:
			camView = new CamView(this, 2);
			break;
		}
		btn_shutter.setBackgroundResource(R.drawable.btn_record);

		FrameLayout camera_frame = (FrameLayout) findViewById(R.id.camera_frame);
		// The CamView built for the chosen mode is placed in the frame so its view shows on
		// screen.
		camera_frame.addView(camView);
	}

	@Override
	public void onClick(View v) {
		if (btn_shutter == v) {
			switch (Integer.parseInt(Picture_Video_index)) {
			case 1: {
				if(!Recording){
					// Counting time
					timer 			= new Timer();
					TimerTask CountTime = new TimerTask(){
						@Override
						public void run() {
							countRecordingTime++;
						}
					};

					// Start video capturing
					camView.StartRecordVideo();
					
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					// The first tick comes after 1000 ms and then every 1000 ms, so the counter
					// holds whole elapsed seconds; for example, a 3.7 s recording ends with 3.
					timer.schedule(CountTime, 1000, 1000);
					Recording = true;
					btn_shutter.setBackgroundResource(R.drawable.btn_record_stop);
				}else{
					Recording = false;
					btn_shutter.setBackgroundResource(R.drawable.btn_record);
					// Stop video capturing & saving
					camView.StopRecordVideo();
					// A cancelled Timer cannot be scheduled again, which is why a new Timer is
					// created on each start.
					timer.cancel();
					Log.d("camview", Integer.toString(countRecordingTime));
					chronometer.stop();

					// Broadcasting a scan request for the recorded file makes it visible to the
					// media index.
					if (camView.getFileName() != null) {
						Uri picUri = Uri.parse(camView.getFileName());
						activity.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picUri));
					}

					// Clips under four whole seconds go to an alert whose OK button deletes the
					// file and closes the screen. For example, stopping at 3.9 s gives a count of
					// 3 and takes this branch.
					if (countRecordingTime < 4) {
						makeAlert(R.string.eight_title);
						countRecordingTime = 0;						
					} else {
						countRecordingTime = 0;

						Intent intent = new Intent(activity, ActMessage.class);
						intent.putExtra("index", Integer.parseInt(Picture_Video_index));
						// FILENAME and FILEPATH carry the same value.
						intent.putExtra("FILENAME", camView.getFileName());
						intent.putExtra("FILEPATH", camView.getFileName());
						intent.putExtra("thumb", thumb); 
						intent.putExtra("id", id); 
						intent.putExtra("name", name); 
						startActivity(intent);

						// CamView is released before the activity finishes.
						camView.Destroy();
						activity.finish();
					}
				}
				break;
			}
			case 2: {
				// Picture mode has no toggle state; each press asks CamView for a capture, and the
				// rest happens in the callback.
				btn_shutter.setBackgroundResource(R.drawable.btn_record_click);
				camView.Capture(new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// Decodes the captured bytes into a Bitmap, which is then stored through
						// MediaStore.
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						
				        String insertUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "", "");
				        // insertImage returns null when storing fails; returning here leaves the
				        // screen open and does not start ActMessage.
				        if (insertUrl == null) { return; }
				        
						// For update the gallery with the new picture
					    Uri picUri = Uri.parse(insertUrl);
					    activity.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picUri));

					    // Get the new file path.
					    String filePath = null;
			        	ContentResolver cr = getContentResolver(); 
				        // Looks up the DATA column of the new MediaStore row to turn the content
				        // URI into a file system path.
				        Cursor cur = cr.query(picUri, new String[] {									
			        			MediaStore.Files.FileColumns.DATA									
			        		}, null, null, null);
			        
			        	if(cur != null && cur.moveToNext()){
			        		// Real Path
			        		int col = 0;
			        		filePath = cur.getString(col);
			        	}
			        	
						// If the cursor was null or empty, filePath is still null and ActMessage
						// receives null for both path extras.
						Intent intent = new Intent(activity, ActMessage.class);
						intent.putExtra("index", Integer.parseInt(Picture_Video_index));
						intent.putExtra("FILENAME", filePath);
						intent.putExtra("FILEPATH", filePath);
						intent.putExtra("thumb", thumb); 
						intent.putExtra("id", id); 
						intent.putExtra("name", name); 
						startActivity(intent);

						camView.Destroy();
						activity.finish();
					}
				});
				break;
			}
			}
		}
	}
	
	/**
	 * Shows a one-button dialog; pressing OK deletes the recorded file through CamView and
	 * finishes without opening ActMessage.
	 */
	private void makeAlert(int message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
						camView.DeleteFile();
						activity.finish();
					}
				}).show();
	}
}
