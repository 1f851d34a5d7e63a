/*
 * Lists content already downloaded to the device and opens it from local storage. StorageListTask
 * reads every stored content key from DownloadDBConnector, reads each saved info stream into a
 * string, parses it to JSON in the background, and hands the collected objects to the adapter on
 * the UI thread; with no keys the empty message replaces the list. A tap routes by ct_type: albums
 * gather their picture URLs for the album viewer, video and audio go to the in-app players, and
 * pictures and PDFs go to any app that can view the file.
 */
package com.welvivan.app.purchase;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.content.ActAlbumView;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStorageList extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mList;
	private TextView mEmptyTextView;

	private ArrayList<JSONObject> mJsonListData;
	private AdapterStorageList mAdapter;

	private StorageListTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_list, null);

		mJsonListData = new ArrayList<JSONObject>();

		mList = (ListView) view.findViewById(R.id.list);
		mEmptyTextView = (TextView) view.findViewById(R.id.empty_textView);

		mAdapter = new AdapterStorageList(getActivity(), 0, mJsonListData);

		mList.setScrollbarFadingEnabled(true);
		mList.setCacheColorHint(0);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		mTask = new StorageListTask();
		mTask.execute();

		return view;
	}

	@Override
	public void onDestroy() {
		if (mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}

	public class StorageListTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Collected off the UI thread and merged into mJsonListData only in onPostExecute.
		 */
		private ArrayList<JSONObject> mLoadedData = new ArrayList<JSONObject>();

		@Override
		protected void onPreExecute() {
			Common.showTransparentDialog(getActivity(), true);
			
			// The list is shown at start and hidden again in onPostExecute only when nothing is
			// stored.
			mEmptyTextView.setVisibility(TextView.GONE);
			mList.setVisibility(ListView.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			ArrayList<String> ctGuidList = DownloadDBConnector.getAllContentsPrimaryKey(getActivity().getApplicationContext());
			// A null or empty key list returns false, which shows the empty message.
			if (ctGuidList != null && ctGuidList.size() > 0) {
				InputStream in;
				String itemObject;
				for (int i = 0; i < ctGuidList.size(); i++) {
					in = DownloadDBConnector.getContentsInfo(getActivity().getApplicationContext(), ctGuidList.get(i));

					// Converts the stored info stream to a string before JSON parsing.
					itemObject = HttpRequest.s2s(in);
					JSONObject itemJson = JSONParser.getJSONObject(itemObject);
					mLoadedData.add(itemJson);
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mJsonListData.addAll(mLoadedData);
				mAdapter.notifyDataSetChanged();
			} else {
				mEmptyTextView.setVisibility(TextView.VISIBLE);
				mList.setVisibility(ListView.GONE);
			}
			
			Common.showTransparentDialog(getActivity(), false);
		}
	}
	
	/**
	 * Forwards the edit-mode flag to the adapter; mAdapter exists only after onCreateView has run.
	 */
	public void setEditAdapter(boolean isEdit) {
		mAdapter.setEdit(isEdit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONArray data = JSONParser.getJSONArray(mJsonListData.get(position), "data");
		Intent intent = null;
		switch (Common.S2CT(JSONParser.getJSONString(mJsonListData.get(position), "ct_type"))) {
		case CT_Album:
			Bundle extras = new Bundle();
			ArrayList<String> album = new ArrayList<String>();
			
			// Only entries of type picture are collected, in array order.
			for (int i = 0; i < data.length(); i++) {
				JSONObject data_item = JSONParser.getJSONObject(data, i);
				if (JSONParser.getJSONString(data_item, "type").equals("picture")) {
					album.add(JSONParser.getJSONString(data_item, "url"));
				}
			}
			
			// The URL list goes as a serializable ArrayList under albumList.
			extras.putSerializable("albumList", album);
			
			intent = new Intent(getActivity(), ActAlbumView.class);
			intent.putExtra("STORAGE_CONTENT_LIST", true);
			intent.putExtras(extras);
			startActivity(intent);
			getActivity().overridePendingTransition(0, 0);
			break;
		default:
			String url = null;
			String subTitle = null;
			// The first data entry whose type equals the item's ct_type supplies the file URL and
			// local subtitle; a ct_type of audio matches only an entry of type audio.
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					if (JSONParser.getJSONString(JSONParser.getJSONObject(data, i), "type").equals(JSONParser.getJSONString(mJsonListData.get(position), "ct_type"))) {
						url = JSONParser.getJSONString(JSONParser.getJSONObject(data, i), "url");
						subTitle = JSONParser.getJSONString(JSONParser.getJSONObject(data, i), "local_subtitle");
						break;
					}
				}
			}
			
			// With no matching entry or an empty URL nothing is opened.
			if (Util.IsEmpty(url).equals(""))
				break;
			
			switch(Common.S2CT(JSONParser.getJSONString(mJsonListData.get(position), "ct_type"))) {
			case CT_VIDEO:
				intent = new Intent(getActivity().getApplicationContext(), ActVideoPlayer.class);
				intent.putExtra("url", url);
				intent.putExtra("LOCAL_SUBTITLE", subTitle);
				break;
			case CT_AUDIO:
				intent = new Intent(getActivity().getApplicationContext(), ActAudioPlayer.class);
				intent.putExtra("title", JSONParser.getJSONString(mJsonListData.get(position), "ct_name"));
				intent.putExtra("thumbnail", JSONParser.getJSONString(mJsonListData.get(position), "ct_thumbnail_middle"));
				intent.putExtra("url", url);
				break;
			case CT_PICTURE:
				// The URL is a local path here; ACTION_VIEW with a file Uri and MIME type lets the
				// system pick a viewer.
				File imageFile = new File(url);
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
				break;
			case CT_PDF:
				File pdfFile = new File(url);
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				break;
			}
			
			// Content types not handled above leave intent null, so nothing starts.
			if (intent!=null) {
				intent.putExtra("STORAGE_CONTENT_LIST", true);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
			break;
		}
	}
}
