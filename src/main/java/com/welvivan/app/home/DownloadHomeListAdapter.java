/*
 * Fills a list of content rows from JSON items and, for a download channel, drives a shared
 * HttpMultiFileDownloader from each row's button. getView inflates or reuses a row, records its
 * ViewHolder in mViewHolderList and calls setUI. setUI binds the date, title and type icon, and
 * picks a start or pause button by comparing the row's ct_guid with the downloader's. A start
 * click queues file URLs and starts the download with mDownloadListener, whose callbacks post to
 * mHandler and update the row whose ct_guid matches the downloader's. Each finished file is also
 * written into the stored contents record by setCaching.
 */
package com.welvivan.app.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpMultiFileDownloader;
import com.welvivan.net.HttpMultiFileDownloader.LOCATION_STORAGE;
import com.welvivan.net.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHomeListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;
	/**
	 * Created in the constructor on the calling thread's Looper; every downloader callback posts
	 * its view changes through it, so they run on that thread.
	 */
	private Handler mHandler;
	private LayoutInflater inflater;
	/**
	 * Holds one holder per inflated row view, added only when getView inflates. Callbacks scan it
	 * for the row showing the downloader's current ct_guid; recycled rows keep their holder, so
	 * mCtGuid is rewritten on every bind.
	 */
	private ArrayList<ViewHolder> mViewHolderList;
	/**
	 * Set from the constructor; when false, setUI shows a disabled arrow instead of download
	 * buttons.
	 */
	private boolean isDownloadChannel = false;
	/**
	 * Each callback posts its UI work to mHandler and touches only the first holder whose mCtGuid
	 * equals the downloader's getCtGuid.
	 */
	private HttpMultiFileDownloader.FilesDownloadListener mDownloadListener = new HttpMultiFileDownloader.FilesDownloadListener() {
		
		@Override
		public void fileExists() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "Already downloaded", Toast.LENGTH_SHORT).show();		
				}
			});
			
		}
		
		@Override
		public void exceptionDownload() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					cancelDownload();
				}
			});
		}
		
		@Override
		public void downloadedSize(final int percent) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					for(ViewHolder mViewHolder : mViewHolderList){
						if(mViewHolder.mCtGuid.equals(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid())){
							mViewHolder.mTxtMarkDownloadNumber.setText(new StringBuilder().append(
									HttpMultiFileDownloader.getDownloaderInstance(mContext).getCurrentDownloadNumber()).append("/").append(
											HttpMultiFileDownloader.getDownloaderInstance(mContext).getDownloadFileCount()).toString());
							mViewHolder.mTxtMarkDownloadPercent.setText(new StringBuilder().append(percent).append("%").toString());
							break;
						}
					}					
				}
			});
		}
		
		@Override
		public void downloadTotalCountSetUp(final int totalCount) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					for(ViewHolder mViewHolder : mViewHolderList){
						if(mViewHolder.mCtGuid.equals(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid())){
							mViewHolder.mImgRight.setImageResource(R.drawable.btn_download_pause);
							mViewHolder.mImgRight.setOnClickListener(cancelDownListener);
							mViewHolder.mLayoutMarkDownload.setVisibility(View.VISIBLE);
							mViewHolder.mTxtMarkDownloadNumber.setText("1"+"/"+
									HttpMultiFileDownloader.getDownloaderInstance(mContext).getDownloadFileCount());
							mViewHolder.mTxtMarkDownloadPercent.setText("0%");				
							break;
						}
					}				
				}
			});
		}
		
		@Override
		public void completeFileDownload(final int currnetDownloadFileIndex, String serverFileUrl, final String fileName) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The counter only moves while the reported index does not exceed the file
					// count; index 3 of 5 shows 3/5.
					if(HttpMultiFileDownloader.getDownloaderInstance(mContext).getDownloadFileCount() >= currnetDownloadFileIndex){
						for(ViewHolder mViewHolder : mViewHolderList){
							if(mViewHolder.mCtGuid.equals(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid())){
								mViewHolder.mTxtMarkDownloadNumber.setText(new StringBuilder().append(currnetDownloadFileIndex).append("/").append(
										HttpMultiFileDownloader.getDownloaderInstance(mContext).getDownloadFileCount()).toString());
								break;
							}
						}					
					}
				}
			});
			// setCaching runs directly on the callback's thread, not through mHandler. The index
			// is shifted by 2 first, so a reported index 3 makes setCaching look for picture
			// ordinal 1, the second picture of an album.
			setCaching(currnetDownloadFileIndex-2, fileName);				
		}
		
		@Override
		public void completeAllFilesDownload() {
			mHandler.post(new Runnable() {					
				@Override
				public void run() {
					cancelDownload();
				}
			});
		}
	};
	
	private View.OnClickListener cancelDownListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cancelDownload();
		}
	};
	
	/**
	 * Starts a download for the item whose position is in the button's tag. Only one download runs
	 * at a time: the click is refused while the downloader reports a non-empty ct_guid.
	 */
	private View.OnClickListener downClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			if(!Util.IsEmpty(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid()).equals("")){
				Toast.makeText(getContext(), "Download process already is under way", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject jsonItem = getItem((Integer) v.getTag());
				// When offline, an alert is shown and nothing is queued.
				if(Common.NETWORK_NOT_CONNECTED){
					Common.alertDialogOkMessage_Show(R.string.failure_of_network_title , R.string.failure_of_network_message, (FragmentActivity)getContext(), false);
					return;
				}
				String strCtType = JSONParser.getJSONString(jsonItem, "ct_type").toLowerCase(Locale.ENGLISH);
				JSONArray jsonArrayData = JSONParser.getJSONArray(jsonItem, "data");
				if((jsonArrayData == null) || (jsonArrayData.length() < 1)){
					Toast.makeText(getContext(), "there is no contents data", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// An album queues the down URL of every data entry typed picture, in array order,
				// then starts one download covering all of them.
				if(strCtType.equals("ialbum")){
					for(int i = 0; i < jsonArrayData.length(); i++){
						JSONObject jsonItemAlbum = JSONParser.getJSONObject(jsonArrayData, i);
						String strCtTypeAlbum = JSONParser.getJSONString(jsonItemAlbum, "type");
						if(strCtTypeAlbum.equals("picture")){
							HttpMultiFileDownloader.getDownloaderInstance(getContext()).setDownloadFileInfo(JSONParser.getJSONString(jsonItemAlbum, "down"));	
						}
					}
					HttpMultiFileDownloader.getDownloaderInstance(getContext()).setLocationStroage(LOCATION_STORAGE.EXTERNAL);
					HttpMultiFileDownloader.getDownloaderInstance(getContext()).startDownload(mDownloadListener, jsonItem, strCtType);					
					return;
				}
				else{
					// Other types download only the first data entry whose type equals the item's
					// lowercased ct_type; if none matches, the click does nothing.
					for(int i = 0; i < jsonArrayData.length(); i++){
						JSONObject jsonItemBase = JSONParser.getJSONObject(jsonArrayData, i);
						String strCtTypeBase = JSONParser.getJSONString(jsonItemBase, "type");	
						if(strCtTypeBase.equals(strCtType)){
							String strCtUrl = JSONParser.getJSONString(jsonItemBase, "down");
							if(Util.IsEmpty(strCtUrl).equals("")){
								Toast.makeText(getContext(), "Invalid download contents url", Toast.LENGTH_SHORT).show();
								return;
							}else{
								HttpMultiFileDownloader.getDownloaderInstance(getContext()).setDownloadFileInfo(strCtUrl);
								HttpMultiFileDownloader.getDownloaderInstance(getContext()).setLocationStroage(LOCATION_STORAGE.EXTERNAL);
								HttpMultiFileDownloader.getDownloaderInstance(getContext()).startDownload(mDownloadListener, jsonItem, strCtType);
								return;
							}
						}
					}
				}
			}				
		}
	};
 	
	/**
	 * Must run on a thread with a Looper, because new Handler() binds to it. For a download
	 * channel, the listener is registered with the downloader when getIsSingleton is true, so
	 * callbacks from a download already running reach this adapter's rows.
	 */
	public DownloadHomeListAdapter(Context context, List<JSONObject> objects, boolean isDownloadChannelInfo) {
		super(context, 0, objects);
		mContext = context;
		mHandler = new Handler();
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewHolderList = new ArrayList<ViewHolder>();
		isDownloadChannel = isDownloadChannelInfo;
		if(isDownloadChannel){
			if(HttpMultiFileDownloader.getDownloaderInstance(getContext()).getIsSingleton())
				HttpMultiFileDownloader.getDownloaderInstance(getContext()).setFileDownloadListener(mDownloadListener);
			HttpMultiFileDownloader.getDownloaderInstance(getContext()).setLocationStroage(LOCATION_STORAGE.EXTERNAL);
		}						
	}
	
	// Stores the downloaded file path in the cached contents record of the current download
	private void setCaching(int currnetDownloadFileIndex, String downloadfileInfo) {
		if(HttpMultiFileDownloader.getDownloaderInstance(mContext).getJSONItem()!=null){
			// Works on a copy made by serialising and reparsing the downloader's item, so the
			// edits below leave the downloader's object untouched.
			JSONObject jsonItem = JSONParser.getJSONObject(HttpMultiFileDownloader.getDownloaderInstance(mContext).getJSONItem().toString());
			String strCtGuid = JSONParser.getJSONString(jsonItem, "ct_guid");
			InputStream inputStream = DownloadDBConnector.getContentsInfo(mContext, strCtGuid);
			// If a record for this ct_guid is already stored and parses, it replaces the copy,
			// which keeps the paths written for earlier completed files. Otherwise the fresh copy
			// has url and url_3g removed from each data entry.
			if(inputStream !=null){
				String strCachedCtItem = HttpRequest.s2s(inputStream);
				JSONObject jsonCasedCtItem = JSONParser.getJSONObject(strCachedCtItem);
				if(jsonCasedCtItem !=null){
					jsonItem = JSONParser.getJSONObject(strCachedCtItem);
				}
			}else{
				for(int i = 0; i < JSONParser.getJSONArray(jsonItem, "data").length(); i++){
					JSONObject jsonObject = JSONParser.getJSONObject(JSONParser.getJSONArray(jsonItem, "data"), i);
					jsonObject.remove("url");
					jsonObject.remove("url_3g");
				}
			}
			// For an album, picture entries are counted from 0, and the path goes into the one
			// whose count equals the index. With data [picture, movie, picture] and index 1, the
			// third entry gets it.
			if(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtType().equals("ialbum")){
				int mCurrnetDownloaderIndex = 0;
				for(int i=0; i< JSONParser.getJSONArray(jsonItem, "data").length(); i++){
					JSONObject jsonObject = JSONParser.getJSONObject(JSONParser.getJSONArray(jsonItem, "data"), i);
					String strCtTypeAlbum = JSONParser.getJSONString(jsonObject, "type").toLowerCase(Locale.ENGLISH);
					if(strCtTypeAlbum.equals("picture")){
						if(currnetDownloadFileIndex == mCurrnetDownloaderIndex){
							try{
								jsonObject.put("url", downloadfileInfo);
								break;
							}catch (Exception e) {
								e.printStackTrace();
								break;
							}								
						}
						mCurrnetDownloaderIndex++;
					}
				}				
			}else{
				// Other types write the path into the first data entry whose lowercased type
				// equals the downloader's ct type.
				for(int i=0; i< JSONParser.getJSONArray(jsonItem, "data").length(); i++){
					JSONObject jsonObject = JSONParser.getJSONObject(JSONParser.getJSONArray(jsonItem, "data"), i);
					String strCtTypeBase = JSONParser.getJSONString(jsonObject, "type").toLowerCase(Locale.ENGLISH);
					if(strCtTypeBase.equals(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtType())){
						try{
							jsonObject.put("url", downloadfileInfo);
							break;
						}catch (Exception e) {
							e.printStackTrace();
							break;
						}	
					}
				}
			}
			// The whole record is stored again under ct_guid after every completed file.
			inputStream = new ByteArrayInputStream(jsonItem.toString().getBytes());
			DownloadDBConnector.addContentsInfo(mContext, strCtGuid, inputStream);
		}
	}

	/**
	 * Rebinds every field of the holder, because getView reuses row views for other positions.
	 */
	private void setUI(int position, ViewHolder mViewHolder) {
		// Alternating backgrounds: odd and even positions get different translucent colours.
		if(position % 2 == 1) 
			mViewHolder.mLayoutColumn.setBackgroundColor(Color.parseColor("#88DCE2F3"));
		else 
			mViewHolder.mLayoutColumn.setBackgroundColor(Color.parseColor("#88FFFFFF"));

		JSONObject jsonItem = getItem(position);
		mViewHolder.mCtGuid = JSONParser.getJSONString(jsonItem, "ct_guid");
		
		try{
			String strStandardDate = JSONParser.getJSONString(jsonItem, "ct_pubDate");
			// ct_pubDate is read in English "hh:mm a MMM dd yyyy" form. Calendar.MONTH is
			// zero-based, hence the +1, so a March date shows as 3.<day>. On a parse failure the
			// exception is only logged, and the date and day fields keep their earlier text.
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a MMM dd yyyy", Locale.ENGLISH);
			Date date = formatter.parse(strStandardDate);
			Calendar calendarDate = Calendar.getInstance(); 
			calendarDate.setTime(date);			
			mViewHolder.mTxtDate.setText(new StringBuilder().append(calendarDate.get(Calendar.MONTH)+1).append(".").append(calendarDate.get(Calendar.DAY_OF_MONTH)).toString());

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and these map to dayOfWeek
			// entries 0 to 6.
			switch (calendarDate.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[0]);
				break;
			case 2:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[1]);
				break;
			case 3:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[2]);
				break;
			case 4:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[3]);
				break;
			case 5:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[4]);
				break;
			case 6:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[5]);
				break;
			case 7:
				mViewHolder.mTxtDay.setText(getContext().getResources().getStringArray(R.array.dayOfWeek)[6]);
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		mViewHolder.mTxtTitle.setText(JSONParser.getJSONString(jsonItem, "ct_name"));
		mViewHolder.mTxtUploadDate.setText(JSONParser.getJSONString(jsonItem, "ct_pubDate"));		

		String strCtType = JSONParser.getJSONString(jsonItem, "ct_type").toLowerCase(Locale.ENGLISH);

		if(strCtType.equals("movie"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_video);
		else if(strCtType.equals("audio"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_audio);
		else if(strCtType.equals("picture"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_img);
		else if(strCtType.equals("text"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_text);
		else if(strCtType.equals("pdf"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_pdf);
		else if(strCtType.equals("ialbum"))
			mViewHolder.mImgCtType.setImageResource(R.drawable.img_album);
		else
			mViewHolder.mImgCtType.setImageBitmap(null);

		// Text items never get a download button. The tag carries the position that
		// downClickListener passes to getItem.
		if((isDownloadChannel)
				&&(!strCtType.equals("text"))){
			mViewHolder.mImgRight.setTag(position);
			mViewHolder.mImgRight.setEnabled(true);
			mViewHolder.mImgRight.setFocusable(true);
			// The start button shows when no download is running or another item is downloading;
			// pause and the progress mark show only on the row being downloaded.
			if((Util.IsEmpty(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid()).equals(""))
					||(!Util.IsEmpty(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid()).equals(mViewHolder.mCtGuid))){
				mViewHolder.mImgRight.setImageResource(R.drawable.btn_download_start);
				mViewHolder.mImgRight.setOnClickListener(downClickListener);
				mViewHolder.mLayoutMarkDownload.setVisibility(View.GONE);
			}else{
				mViewHolder.mImgRight.setImageResource(R.drawable.btn_download_pause);
				mViewHolder.mImgRight.setOnClickListener(cancelDownListener);
				mViewHolder.mLayoutMarkDownload.setVisibility(View.VISIBLE);
			}
		}else{
			// Non-download rows get an inert arrow with the tag and listener cleared, so a
			// recycled download row can't fire a download.
			mViewHolder.mImgRight.setImageResource(R.drawable.img_arrow_right);
			mViewHolder.mImgRight.setTag(null);
			mViewHolder.mImgRight.setEnabled(false);
			mViewHolder.mImgRight.setFocusable(false);
			mViewHolder.mImgRight.setOnClickListener(null);
			mViewHolder.mLayoutMarkDownload.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless the downloader reports getIsSingleton. The row is found by the
	 * downloader's current ct_guid before stopDownload is called; its counters are cleared and its
	 * button returns to start.
	 */
	private void cancelDownload(){
		if(HttpMultiFileDownloader.getDownloaderInstance(getContext()).getIsSingleton()){			
			for(ViewHolder mViewHolder : mViewHolderList){
				if(Util.IsEmpty(HttpMultiFileDownloader.getDownloaderInstance(mContext).getCtGuid()).equals(mViewHolder.mCtGuid)){
					mViewHolder.mTxtMarkDownloadNumber.setText(null);
					mViewHolder.mTxtMarkDownloadPercent.setText(null);
					mViewHolder.mLayoutMarkDownload.setVisibility(View.GONE);
					mViewHolder.mImgRight.setImageResource(R.drawable.btn_download_start);
					mViewHolder.mImgRight.setOnClickListener(downClickListener);
					break;
				}
			}
			HttpMultiFileDownloader.getDownloaderInstance(getContext()).stopDownload();	
		}	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Holders are created and added to mViewHolderList only for newly inflated views; recycled
		// views bring their holder back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_download, null);

			mViewHolder = new ViewHolder();

			mViewHolder.mLayoutColumn = (LinearLayout)convertView.findViewById(R.id.layoutColumn);

			mViewHolder.mTxtDate = (TextView)convertView.findViewById(R.id.txtDate);
			mViewHolder.mTxtDay = (TextView)convertView.findViewById(R.id.txtDay);
			mViewHolder.mImgRight = (ImageView)convertView.findViewById(R.id.imgRight);

			mViewHolder.mLayoutMarkDownload = (LinearLayout)convertView.findViewById(R.id.layoutMarkDownload);
			mViewHolder.mTxtMarkDownloadNumber = (TextView)convertView.findViewById(R.id.txtMarkDownloadNumber);
			mViewHolder.mTxtMarkDownloadPercent = (TextView)convertView.findViewById(R.id.txtMarkDownloadPercent);

			mViewHolder.mTxtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			mViewHolder.mImgCtType = (ImageView)convertView.findViewById(R.id.imgCtType);
			mViewHolder.mTxtUploadDate = (TextView)convertView.findViewById(R.id.txtUploadDate);
			mViewHolderList.add(mViewHolder);
			convertView.setTag(mViewHolder);
		} else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		setUI(position, mViewHolder);
		return convertView;
	}

	private class ViewHolder{

		LinearLayout mLayoutColumn;

		TextView mTxtDate;
		TextView mTxtDay;
		ImageView mImgRight;

		LinearLayout mLayoutMarkDownload;
		TextView mTxtMarkDownloadNumber;
		TextView mTxtMarkDownloadPercent;

		TextView mTxtTitle;
		ImageView mImgCtType;
		TextView mTxtUploadDate;

		/**
		 * ct_guid of the item last bound to this row; the download callbacks match rows on it.
		 */
		String mCtGuid;
	}

}
