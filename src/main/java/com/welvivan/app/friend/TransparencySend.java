/*
 * Shows a send panel for a target whose thumbnail, id and name arrive as intent extras. The user
 * picks one of four send types on a slider and starts it with the record button. Touches on the
 * slider track move the knob, and on release it snaps to one of four stops, which sets
 * select_send_index. onClick reads that field: it opens ActMessage directly for text and hands the
 * other types to Util.CallLocalIntent. onActivityResult turns a picker result into an ActMessage
 * launch carrying the chosen file path and the same target extras, and passes a 601 result back up
 * before closing.
 */
package com.welvivan.app.friend;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivan.app.R;
import com.welvivan.app.Util;

public class TransparencySend extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageView btn_record	= null;
	private LinearLayout layout_2	= null;
	private String thumb			= null;
	private String id_2				= null;
	private String name				= null;
	/**
	 * Read from the ChannelPost extra (false when absent) and forwarded unchanged to every
	 * ActMessage launch.
	 */
	private boolean isChannelPost	= false;
	
	private ImageView img_slider_line	= null;
	private ImageView btnslide			= null;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP; ACTION_MOVE moves the knob only while it is
	 * set.
	 */
	private boolean TouchMoving			= false;
	private Util.SEND_TYPE select_send_index	= Util.SEND_TYPE.SELECT_VIDEO;	//보내기 종류.
	
	/**
	 * Both are recomputed from the track width on each ACTION_DOWN, so they stay zero until the
	 * first touch.
	 */
	private int slidePerPx			= 0;
	private int slideTotalPx		= 0;
	private int imgSlideThumbWidth	= 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.send_background);
        
        Intent intent = getIntent();
        thumb = intent.getStringExtra("thumb");				//쪽리스트에서 넘겨받은것
        id_2 = intent.getStringExtra("id");					//쪽리스트에서 넘겨받은것 두번째 쪽아이디 
        name = intent.getStringExtra("name");				//쪽리스트에서 넘겨받은것, 쪽의 이름
        isChannelPost = intent.getBooleanExtra("ChannelPost", false);
        
        layout_2 = (LinearLayout) findViewById(R.id.layout);
        layout_2.setOnClickListener(this);
        
        btn_record = (ImageView) findViewById(R.id.Sbtn_record);
        btn_record.setOnClickListener(this);
        
        img_slider_line = (ImageView) findViewById(R.id.Simg_slider_line);
        img_slider_line.setOnTouchListener(this);
    	ViewTreeObserver vto = img_slider_line.getViewTreeObserver();
        // The track has no width until it is laid out, so the knob is sized to the track width on
        // the first layout pass that gives a positive width, and the listener then removes itself
        // so it runs once. It runs after onCreate returns, by which time btnslide has been
        // assigned below.
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
        	@Override
        	public void onGlobalLayout() {
        		if (img_slider_line.getWidth() > 0) {
        			btnslide.setLayoutParams(new FrameLayout.LayoutParams(img_slider_line.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));

        			ViewTreeObserver vto = img_slider_line.getViewTreeObserver();
        			vto.removeGlobalOnLayoutListener(this);
        		}
        	}
        });
     
        btnslide = (ImageView) findViewById(R.id.Sbtnslide);
        // The knob image's pixel width; subtracting it from the track width keeps the knob's right
        // edge from passing the end of the track.
        imgSlideThumbWidth = BitmapFactory.decodeResource(getResources(), R.drawable.img_slider_thumb).getWidth();
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bRet = false;
		int x = (int)event.getX();
		// Every touch on the track is consumed, whatever the action.
		bRet = true;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
			{
				slideTotalPx = img_slider_line.getWidth() - imgSlideThumbWidth;	//슬라이드 전체 길이 - 썸네일 길이
    			slidePerPx = slideTotalPx / 3;	//3개의 구간이므로 전체길이 / 3
				TouchMoving = true;
				
				if (x > slideTotalPx) {
					x = slideTotalPx;
				} else if (x < 0) {
					x = 0;
				}
				// scrollTo with a negative x shifts the knob's content right by x pixels,
				// following the finger.
				btnslide.scrollTo(-x, 0);
			}
			break;
			case MotionEvent.ACTION_MOVE :
			{
				if (TouchMoving) {
					if (x > slideTotalPx) {
						x = slideTotalPx;
					} else if (x < 0) {
						x = 0;
					}
					btnslide.scrollTo(-x, 0);
				}
			}
			break;
			case MotionEvent.ACTION_UP :
			{
				// Snapping example: a 400 px track and a 40 px knob give slideTotalPx 360 and
				// slidePerPx 120. A release below 60 snaps to 0 (video), 60 to 179 snaps to 120
				// (picture), 180 to 299 snaps to 240 (text), and 300 or more snaps to 360
				// (existing picture).
				if (x > slideTotalPx) {
					x = slideTotalPx;
					select_send_index = Util.SEND_TYPE.SELECT_EXSITING_PICTURE;
				} else if (x < 0) {
					x = 0;
					select_send_index = Util.SEND_TYPE.SELECT_VIDEO;
				} else if (x < slidePerPx / 2){
					x = 0;
					select_send_index = Util.SEND_TYPE.SELECT_VIDEO;
				} else if (x >= slidePerPx / 2 && x < slidePerPx * 2 - slidePerPx / 2) {
					x = slidePerPx;
					select_send_index = Util.SEND_TYPE.SELECT_PICTURE;
				} else if (x >= slidePerPx * 2 - slidePerPx / 2 && x < slidePerPx * 3 - slidePerPx / 2){
					x = slidePerPx * 2;
					select_send_index = Util.SEND_TYPE.SELECT_TEXT;
				} else {
					x = slidePerPx * 3;
					select_send_index = Util.SEND_TYPE.SELECT_EXSITING_PICTURE;
				}
				btnslide.scrollTo(-x, 0);
				// The snap is applied on every release, and clearing TouchMoving makes moves
				// before the next press do nothing.
				TouchMoving = false;
			}
			break;
		}
		return bRet;
	}
    
	@Override
	public void onClick(View v) {
		if(btn_record == v) {
			// select_send_index starts as SELECT_VIDEO, so pressing record before any slide takes
			// the video path.
			switch (select_send_index) {
			case SELECT_TEXT:
				Intent select_send_intent = new Intent(this, ActMessage.class);
	        	select_send_intent.putExtra("index", 3);
	        	select_send_intent.putExtra("thumb", this.thumb);
				select_send_intent.putExtra("id", this.id_2);
				select_send_intent.putExtra("name", this.name);
				select_send_intent.putExtra("ChannelPost", this.isChannelPost);
	        	// Started with request code 0, which onActivityResult does not treat as a picker
	        	// code; only a 601 result from ActMessage is acted on there.
	        	startActivityForResult(select_send_intent, 0);
				break;
			default:
				Util.CallLocalIntent(TransparencySend.this, select_send_index);
				break;
			}
		} else if(layout_2 == v) {
			// Tapping the background layout closes the panel.
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A resultCode of 0 is the cancelled result, so a cancelled picker opens nothing;
			// request codes 501, 503 and 504 map to ActMessage index 4, 2 and 1.
			if((requestCode==501 || requestCode==503 || requestCode==504 ) && resultCode!=0) {
				Intent intent = new Intent(getApplicationContext(), ActMessage.class);
				
				if(requestCode==501) intent.putExtra("index", 4);
				else if (requestCode == 503) intent.putExtra("index", 2);
				else if (requestCode == 504) intent.putExtra("index", 1);
				
				String path = Util.GetLocalIntent(this, data, requestCode); 
				// When Util.GetLocalIntent returns no path, nothing is launched; otherwise the
				// same path goes into both FILENAME and FILEPATH.
				if(path != null){
					intent.putExtra("FILENAME", path);
					intent.putExtra("FILEPATH", path);
					intent.putExtra("thumb", thumb);				//이미지 url
					intent.putExtra("id", id_2);					//st_guid
					intent.putExtra("name", name);					//name 돌려주기
					intent.putExtra("ChannelPost", this.isChannelPost);
					startActivityForResult(intent, 0);
				}
	        } else if(resultCode==601) {
	        	// A 601 result is passed up to this activity's caller and the panel closes. This
	        	// applies to any request other than 501, 503 or 504, such as the ActMessage
	        	// launched with code 0.
	        	setResult(601);
	        	finish();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
