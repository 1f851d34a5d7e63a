/*
 * Shows a message window without a title that can appear over the lock screen and turn the screen
 * on. It reads the group name and map data from the launching intent. Close only finishes the
 * window, while View Map passes the same map data back to ActMain with directMap set and then
 * finishes.
 */
package com.welvivan.app.navi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.more.LBSMapData;

public class PopupMessage extends FragmentActivity  {
	private Button mBtnViewMap;
	
	private Button mBtnClose;
	private TextView mTxtMessage;
	
	public static final String GROUP_NAME = "groupName";	
	
	private LBSMapData mData;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs the launching intent to carry extras with an LBSMapData under LBS_MAP_DATA; an
		// intent without extras fails here.
		mData = (LBSMapData)this.getIntent().getExtras().getSerializable("LBS_MAP_DATA");
		
	    // Must come before setContentView, otherwise the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.popup_message);
	    
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	    						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    
	    mTxtMessage = (TextView)findViewById(R.id.txtMessage);
	    mBtnClose = (Button)findViewById(R.id.btnClose);
	    mBtnViewMap = (Button)findViewById(R.id.btnViewMap);
	    
	    
	    // The distance is the constant 50, so the text always ends in "within 50m".
	    String strMsg = String.format("%s within %sm", Util.IsEmpty(this.getIntent().getStringExtra(GROUP_NAME)), "50");
	    mTxtMessage.setText(strMsg);
	    
	    
	    mBtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    
	    mBtnViewMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent notificationIntent = new Intent(getApplicationContext(), ActMain.class);
				// With CLEAR_TOP, an ActMain already in the task gets the intent and the
				// activities above it are closed.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.putExtra("directMap", true);
				
				Bundle b = new Bundle();			
				b.putSerializable("LBS_MAP_DATA", mData);
				notificationIntent.putExtras(b);
				
				startActivity(notificationIntent);								
				
				finish();
				
				
			}
		});
	    
	   
	}


	
}
