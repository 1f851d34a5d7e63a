/*
 * Shows a paged list of purchases from the purchase-history API, keeping only entries whose
 * content is not yet in the download database. A PurchaseListTask fetches one page of 25 in the
 * background into a pending list, then on the UI thread moves those rows into the adapter's list
 * and advances the page counter. The scroll listener starts the next page when the last row
 * becomes visible, skipping while isGetList shows a fetch is underway. Tapping a row fetches the
 * content's details on a worker thread and, if the matching movie or audio file exists in local
 * storage, opens the matching player.
 */
package com.welvivan.app.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPurchaseList extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Set in onPreExecute and cleared in onPostExecute; while true the scroll listener starts no
	 * new fetch.
	 */
	private boolean isGetList = false;

	private ListView mList;
	private TextView mEmptyTextView;

	private ArrayList<JSONObject> mJsonListData;
	/**
	 * Filled by addData on the background thread and drained into mJsonListData on the UI thread,
	 * so the adapter's list only changes on the UI thread.
	 */
	private final ArrayList<JSONObject> mPendingData = new ArrayList<JSONObject>();

	private LIST_APPLY_INFO mListApplyInfo;
	private AdapterPurchaseList mAdapter;

	private PurchaseListTask mTask;
	
	private Handler mHandler;

	public enum LIST_APPLY_INFO {
		FIRST_LIST, MORE, REFRESH
	}
	
	private final int PAGE_PER_COUNT = 25;
	/**
	 * Also the page requested by the next fetch; it advances only after a successful load, so a
	 * failed page is requested again on the next scroll to the end.
	 */
	private int mCurrentPage = 1;			// current page number
	/**
	 * Stays 0 until the first successful response sets it through setTotalPageCount.
	 */
	private int mTotalPageCount;			// total page count

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_list, null);

		mJsonListData = new ArrayList<JSONObject>();
		mHandler = new Handler();

		mList = (ListView) view.findViewById(R.id.list);
		mEmptyTextView = (TextView) view.findViewById(R.id.empty_textView);

		mListApplyInfo = LIST_APPLY_INFO.FIRST_LIST;

		mAdapter = new AdapterPurchaseList(getActivity(), 0, mJsonListData);

		mList.setScrollbarFadingEnabled(true);
		mList.setCacheColorHint(0);
		mList.setOnScrollListener(mScrollListener);
		mList.setOnItemClickListener(this);
		mList.setAdapter(mAdapter);

		mTask = new PurchaseListTask();
		mTask.execute();

		return view;
	}

	@Override
	public void onDestroy() {
		if (mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}

	public AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires only when the last row is visible and pages remain; with 3 total pages, after
			// pages 1 to 3 load mCurrentPage is 4, 4 <= 3 fails and paging stops.
			if (totalItemCount > 0 && isGetList == false && (firstVisibleItem + visibleItemCount == totalItemCount) && mCurrentPage <= mTotalPageCount) {
				mListApplyInfo = LIST_APPLY_INFO.MORE;
				mTask = new PurchaseListTask();
				mTask.execute();
			}
		}
	};

	public class PurchaseListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			Common.showTransparentDialog(getActivity(), true);
			isGetList = true;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String response = WelvivanAPI2.getInstance(getActivity()).getPurchaseHistory(PAGE_PER_COUNT, mCurrentPage);
			// A missing or empty transaction array counts as failure, which on the first load
			// shows the empty message.
			if (HttpRequest.isSuccessAPI2(response) && JSONParser.getJSONArray(JSONParser.getJSONObject(response), "transaction") != null
					&& JSONParser.getJSONArray(JSONParser.getJSONObject(response), "transaction").length() > 0) {
					addData(JSONParser.getJSONObject(response), "transaction");
				setTotalPageCount(response);
				return true;
			} else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the first load switches between list and empty message; later loads just append
			// rows below.
			switch (mListApplyInfo) {
			case FIRST_LIST:
				if (result) {
					mList.setVisibility(ListView.VISIBLE);
					mEmptyTextView.setVisibility(TextView.GONE);
				} else {
					mList.setVisibility(ListView.GONE);
					mEmptyTextView.setVisibility(TextView.VISIBLE);
				}
				break;

			case MORE:
				break;

			case REFRESH:
				break;
			}

			// The page advances even when addData filtered out every entry, leaving nothing new to
			// show.
			if (result) {
				mCurrentPage += 1;
				mJsonListData.addAll(mPendingData);
				mPendingData.clear();
				mAdapter.notifyDataSetChanged();
			}

			isGetList = false;
			Common.showTransparentDialog(getActivity(), false);
		}
	}
	
	/**
	 * Reads content.ct_idx of each transaction and queues the whole transaction only when that id
	 * is not in the download database; an exception stops the loop but keeps entries already
	 * queued.
	 */
	protected void addData(JSONObject json, String dataJsonName) {
		JSONArray temp;
		try {				
			temp = JSONParser.getJSONArray(json, dataJsonName);
			if (temp != null && temp.length() > 0) {
				for (int i = 0; i < temp.length(); i++) {
					JSONObject object = JSONParser.getJSONObject(JSONParser.getJSONObject(temp, i), "content");
					
					if (!DownloadDBConnector.existData(getActivity(), JSONParser.getJSONString(object, "ct_idx"))) {
						mPendingData.add(temp.getJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTotalPageCount(String response) {
		try {
			// Parsed only while unset, so the first successful page fixes it; a parse failure
			// leaves 0, and mCurrentPage <= 0 then blocks all further paging.
			if(mTotalPageCount <= 0){
				JSONObject totalJSON = new JSONObject(response);
				mTotalPageCount = Integer.parseInt(JSONParser.getJSONString(totalJSON, "total_page"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The content lookup is a network call, so it runs on a new thread while the dialog show
		// and hide calls are posted through mHandler to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// progress bar (ON)
						Common.showTransparentDialog(getActivity(), true);
					}
				});
				
				JSONObject json = mJsonListData.get(position);
				String ctIdx = JSONParser.getJSONString(JSONParser.getJSONObject(json, "content"), "ct_idx");
				
				json = JSONParser.getJSONObject(WelvivanAPI2.getInstance(getActivity()).getSpecificContents(ctIdx));
				// Only the first element of items is used.
				final JSONObject item = JSONParser.getJSONObject(JSONParser.getJSONArray(json, "items"), 0);
				JSONArray dataArray = JSONParser.getJSONArray(item, "data");
				if (dataArray != null && dataArray.length() > 0) {
					final String ctType = JSONParser.getJSONString(item, "ct_type").toLowerCase(Locale.ENGLISH);
					if (ctType.equals("movie") || ctType.equals("audio")) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject data = JSONParser.getJSONObject(dataArray, i);
							// Only the first data entry whose type equals ct_type is used; the
							// loop breaks after it whether or not a file was found.
							if (JSONParser.getJSONString(data, "type").equals(ctType)) {
								// 다운로드 완료된 컨텐츠의 경우 로컬에 있는 데이터를 재생시키기 위한 path를 가져온다.
								String downUrl = JSONParser.getJSONString(data, "down");
								if (!(Util.IsEmpty(downUrl).equals(""))) {
									// The local file name is the last URL segment with "%20"
									// removed, so .../My%20Clip.mp4 becomes MyClip.mp4 under the
									// storage directory.
									String[] path = downUrl.split("/");
									String getFileName = path[path.length - 1];
									String fileName = getFileName.replace("%20", "");
									
									String dirPath = Util.getFileStorageDirectory(getActivity());

									if (new File(dirPath, fileName).exists()) {
										Intent intent = null;
										// 무비, 오디오 인 경우만 실행한다. 
										if (ctType.equals("movie")) {
											intent = new Intent(getActivity().getApplicationContext(), ActVideoPlayer.class);
										} else {
											intent = new Intent(getActivity().getApplicationContext(), ActAudioPlayer.class);
											intent.putExtra("title", JSONParser.getJSONString(item, "ct_name"));
											intent.putExtra("thumbnail", JSONParser.getJSONString(item, "ct_thumbnail_middle"));
										}

										if (intent != null) {
											intent.putExtra("url", String.format("%s/%s", dirPath, fileName));
											intent.putExtra("STORAGE_CONTENT_LIST", true);
											getActivity().startActivity(intent);
											getActivity().overridePendingTransition(0, 0);
										}
									}
								}
								break;
							}
						}
					}
				}
				
				// Hides the dialog whether or not a player was started.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// progress bar (OFF)
						Common.showTransparentDialog(getActivity(), false);
					}
				});
				return;
			}
		}).start();
	}
}
