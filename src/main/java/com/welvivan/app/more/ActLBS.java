/*
 * Lists nearby location entries within a radius the user picks from a spinner, loading them 30 at
 * a time. onCreate binds LocationProviderService and sends it message 1 with a reply Messenger.
 * The service answers with message 3 carrying a Location; CallbackHandler stores it, sends message
 * 2 back, starts an LBSListTask and unbinds. Each task fetches one page for the stored radius
 * index and appends its rows to mJsonListData, the list shared with the adapter. It then either
 * removes the "get more" footer or shows it with the remaining count. Changing the spinner clears
 * the list and starts again from page 1; tapping a row opens ActMap with every loaded row.
 */
package com.welvivan.app.more;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;
import com.welvivan.service.LocationProviderService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity show the list of nearest Church by a distance that you select
 */



public class ActLBS extends ActTabNavigation implements AdapterView.OnItemClickListener {
	private final int PAGE_PER_COUNT = 30;
	private ListView mListView;
	private AdapterLBSList mAdapter;
	private Button mFooterView;
	private Location mCurrentLocation;
	/**
	 * Page number of the next request, starting at 1 and incremented after each page that adds
	 * rows.
	 */
	private int mCurrentPageCount;
	private int mTotalPage;
	private int mTotalCount;
	private LBSListTask mTask;
	private ArrayList<JSONObject> mJsonListData;
	private TextView mEmpty_textView;
	
	public static final String LBS_METER = "LBS_METER";
	public static final String LBS_DB = "LBS_DB";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnBack.setVisibility(View.VISIBLE);
		btnSpinner.setVisibility(View.VISIBLE);
		
		mJsonListData = new ArrayList<JSONObject>();
		// top navigation(spinner) setting
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, DISTANCE);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		btnSpinner.setAdapter(adapter);
		btnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				((TextView)parentView.getChildAt(0)).setTextColor(Color.WHITE);
				// The selected index is stored under LBS_METER in the LBS_DB preferences and read
				// back by getNearestLBSData; index 1 (300m) is the default.
				LocalSharePreference localDB = new LocalSharePreference(m_context, LBS_DB);

				// Only a changed distance cancels the running task and restarts paging. So
				// restoring the stored index with setSelection below leaves the list alone.
				if ((Integer)localDB.getValue(LBS_METER, 1) != position) {
					localDB.addValueEditor(LBS_METER, position);
					localDB.commit();

					if (mTask != null)
						mTask.cancel(true);
					initializeLBSList();
					mTask = new LBSListTask();
					mTask.execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		LocalSharePreference localDB = new LocalSharePreference(m_context, LBS_DB);
		btnSpinner.setSelection((Integer)localDB.getValue(LBS_METER, 1));

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.lbs_layout, layoutContent);

		mListView = (ListView)findViewById(R.id.listView);
		mEmpty_textView = (TextView) findViewById(R.id.empty_textView);
		
		
		mListView.setScrollbarFadingEnabled(true);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		initializeLBSList();
		
		// service for receiving current location
		Intent intent = new Intent(getApplicationContext(), LocationProviderService.class);
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}


	
	/**
	 * Index order must match the switch in getNearestLBSData: 0→100, 1→300, 2→500, 3→1000, 4→5000,
	 * 5→7000 metres.
	 */
	public static String[] DISTANCE = {"100m", "300m", "500m", "1km", "5km", "7km"};

	@Override
	protected void onStop() {
		
		// Setting mConnection to null after unbinding keeps onStop and CallbackHandler from
		// unbinding twice.
		if(mConnection != null){
			unbindService(mConnection);
			mConnection = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mTask != null)
			mTask.cancel(true);

		LocalSharePreference share = new LocalSharePreference(m_context, "SHARE_MORE_INFO");
		boolean isOnLBSCheck = (Boolean) share.getValue("NEARBY_CHURCH_CHECKED", false);

		// When the user has enabled the "NEARBY_CHURCH_CHECKED" preference, the location service
		// is started so it keeps running after this screen's binding ends.
		if(isOnLBSCheck){
			Intent intent = new Intent(m_context, LocationProviderService.class);
			startService(intent);
		}

		super.onDestroy();
	}

	/**
	 * Builds the "get more" footer button that loads the next page.
	 * 
	 * @return
	 */
	private Button getFooterView() {
		Button button = new Button(m_context);
		button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		button.setTextColor(Color.BLACK);
		button.setText(Util.getText(m_context, R.string.get_more));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTask= new LBSListTask();
				mTask.execute();

			}
		});
		// Hidden until a loaded page reports more pages remaining.
		button.setVisibility(View.INVISIBLE);
		return button;
	}

	private void initializeLBSList() {
		mCurrentPageCount = 1;
		mTotalPage = 0;
		mTotalCount = 0;

		mJsonListData.clear();

		if (null != mFooterView) {
			mListView.removeFooterView(mFooterView);
		}

		mFooterView = getFooterView();
		// The footer is added before setAdapter, which older platform versions require. It is not
		// selectable, so taps go to its own click listener rather than onItemClick.
		mListView.addFooterView(mFooterView, null, false);
		mAdapter = new AdapterLBSList(m_context, 0, mJsonListData);
		mListView.setAdapter(mAdapter);
		// mCurrentLocation may still be null here; CallbackHandler sets it on the adapter again
		// when the location arrives.
		mAdapter.setLocation(mCurrentLocation);
	}
	
	private LBSListTask getTask(){
		return new LBSListTask();
	}

	private boolean addContentsData(JSONObject object) {
		boolean result = false;
		JSONArray tmpDataArray = JSONParser.getJSONArray(object, "data");
		if (null != tmpDataArray) {
			// Returns true only when "data" holds at least one element, so an empty page counts as
			// no result in onPostExecute.
			if (0 < tmpDataArray.length()) {
				int len = tmpDataArray.length();
				for (int i = 0; i < len; i++) {
					mJsonListData.add(JSONParser.getJSONObject(tmpDataArray, i));
				}
				result = true;
			}
		}
		return result;
	}

	private String getNearestLBSData(Location current_location){
		String radius = null;
		LocalSharePreference localDB = new LocalSharePreference(m_context, LBS_DB);
		int meter_type = (Integer)localDB.getValue(LBS_METER, 1);

		switch(meter_type){
		case 0:
			radius = "100";
			break;
		case 1:
			radius = "300";
			break;
		case 2:
			radius = "500";
			break;
		case 3:
			radius = "1000";
			break;
		case 4:
			radius = "5000";
			break;
		case 5:
			radius = "7000";
			break;
		}
		// An index outside 0–5 leaves radius null; the page size and current page number are sent
		// with it.
		return WelvivanAPI2.getInstance(m_context).getLBSList(current_location, radius, PAGE_PER_COUNT, mCurrentPageCount);
	}
	
	

	private class LBSListTask extends AsyncTask<Void, Void, Boolean> {
		private JSONObject mResultObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showTransparentDialog(m_context, true, false);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a location no request is made, and onPostExecute shows the empty text only
			// if no rows have been loaded yet.
			if(mCurrentLocation == null)
				return false;
			String result_string = getNearestLBSData(mCurrentLocation);
			// Only result code "000" counts as success.
			if (!HttpRequest.getWelvivanAPI2ResultCode(JSONParser.getJSONObject(result_string)).equals("000")) {
				return false;
			} else {
				JSONObject object = JSONParser.getJSONObject(result_string);
				try {
					// If either total cannot be parsed, the previous values stay: 0 after a reset,
					// which makes the footer disappear after the first page.
					mTotalPage = Integer.parseInt(JSONParser.getJSONString(object, "total_page"));
					mTotalCount = Integer.parseInt(JSONParser.getJSONString(object, "total_count"));

				} catch (Exception e) {
					Log.d(getClass().getName(), "total_count, total_page are not integer or null");
				}
				mResultObject = object;
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && addContentsData(mResultObject)) {
				mListView.setVisibility(View.VISIBLE);
				mEmpty_textView.setVisibility(View.GONE);

				// total size caculation after one loading
				if (mCurrentPageCount >= mTotalPage) {
					mListView.removeFooterView(mFooterView);
				} else {

					int count = mTotalCount - (mCurrentPageCount * PAGE_PER_COUNT);
					if (count > 0)
						mFooterView.setText(String.format("%s%d%s", Util.getText(m_context, R.string.get_more)+"(", count, ")"));
					mFooterView.setVisibility(View.VISIBLE);
				}
				mCurrentPageCount++;
				mAdapter.notifyDataSetChanged();
			} else if (mJsonListData.isEmpty()) {
				mListView.setVisibility(View.GONE);
				mEmpty_textView.setVisibility(View.VISIBLE);
			}
			Common.showTransparentDialog(m_context, false, false);
		}

	}



	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		Intent intent = new Intent(m_context, ActMap.class);
		intent.putExtra("parent_name", navigationBackup.title);
		intent.putExtra("title", "Map");
		intent.putExtra("tab_name", navigationBackup.strTabName);
		intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
		
		// Every loaded row, not only the tapped one, goes to the map as a JSON string, together
		// with the current coordinates and the tapped position.
		ArrayList<String> mListData = new ArrayList<String>();
		for(int i = 0; i < mJsonListData.size(); i++){
			mListData.add(mJsonListData.get(i).toString()); 
		}
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("LBS_MAP_DATA", new LBSMapData(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mListData, position));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private Messenger mService;
	/**
	 * Replies from the location service reach CallbackHandler through mMessenger, which
	 * onServiceConnected passes as replyTo.
	 */
	private CallbackHandler mHandler = new CallbackHandler(this);
    private final Messenger mMessenger = new Messenger(mHandler);

	/**
     * Handler for receiving message of current geographic.
     * 
     */
    public static class CallbackHandler extends Handler {

    	    	
		/**
		 * A WeakReference, so the static handler does not hold the activity alive.
		 */
		private WeakReference<ActLBS> mFrag; 
		public CallbackHandler(ActLBS aFragmet){mFrag = new WeakReference<ActLBS>(aFragmet);}
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { 
            case 3: // current location received
            	try {
            		
            		// The location from the service may be null; then no task starts and the empty
            		// text is shown.
            		mFrag.get().mCurrentLocation = (Location)msg.obj;
            		mFrag.get().mAdapter.setLocation(mFrag.get().mCurrentLocation);
            		mFrag.get().mService.send(Message.obtain(null, 2));
            		if(mFrag.get().mCurrentLocation != null){
        				mFrag.get().mTask = mFrag.get().getTask();
        				mFrag.get().mTask.execute();
            		}
            		else{
            			mFrag.get().mListView.setVisibility(View.GONE);
        				mFrag.get().mEmpty_textView.setVisibility(View.VISIBLE);
            		}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
             
            	// The service is unbound after the first location reply, even if handling it
            	// threw, so later location updates are not received.
            	if(mFrag.get().mConnection != null){
        			mFrag.get().unbindService(mFrag.get().mConnection);
        			mFrag.get().mConnection = null;
        		}
           	
                break;
            default:
                super.handleMessage(msg);
            }
        }
	}	
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
        	mService = null;
        }
        public void onServiceConnected(ComponentName className, IBinder service) {
        	mService = new Messenger(service);
        	try {
	        	// request current location.
	        	Message msg = Message.obtain(null, 1);
	            // Message 1 asks the service for the current location; its reply (message 3) goes
	            // to mMessenger.
	            msg.replyTo = mMessenger;
	        	mService.send(msg);
        	} catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
    };
}
