/*
 * Shows the user's purchased content as list rows built from JSON objects, each with a thumbnail,
 * title, type icon, date, a play button and a save/cancel button with a progress bar. A play or
 * save click starts a background thread that fetches the content's detail through WelvivanAPI2 and
 * posts the raw response to PurchaseHandler. The handler then either opens a viewer activity or
 * queues file URLs on the instance returned by HttpMultiFileDownloader.getDownloaderInstance and
 * starts it. That downloader reports back through mDownloadListener, whose UI updates are posted
 * to mHandler and applied to the row whose mCtGuid equals the downloader's getCtGuid(). After each
 * file, setCaching writes the local path into the content JSON kept by DownloadDBConnector, and
 * once all files finish the row is removed from the list.
 */
package com.welvivan.app.purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActAlbumThumbnail;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActPDFView;
import com.welvivan.app.content.ActPictureView;
import com.welvivan.app.media.ActAudioPlayer;
import com.welvivan.app.media.ActVideoPlayer;
import com.welvivan.control.WebImage;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpMultiFileDownloader;
import com.welvivan.net.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the purchase rows as JSONObjects; each row's "content" object supplies ct_idx, ct_nm,
 * ct_type and ct_thumb, and the row itself supplies service_type and date.
 */
public class AdapterPurchaseList extends ArrayAdapter<JSONObject> {
	/**
	 * These three constants are both the click actions passed to the worker thread and the
	 * Message.what codes that PurchaseHandler switches on.
	 */
	public static final int ACTION_STREAMING = 0;
	public static final int ACTION_DOWNLOAD = 1;
	/**
	 * For ACTION_WAIT messages, arg1 == 0 shows the transparent wait dialog and any other value
	 * hides it.
	 */
	public static final int ACTION_WAIT = 2;

	/**
	 * PurchaseHandler extends Handler with no Looper argument, so it binds to the Looper of the
	 * thread that constructs the adapter; that thread must have one, normally the UI thread.
	 */
	private PurchaseHandler mPurchaseHandler = new PurchaseHandler(this);

	/**
	 * Caches one row's views so getView does not repeat findViewById; mCtGuid is the row's content
	 * "ct_idx", matched against the downloader's current guid to find the row a download belongs
	 * to.
	 */
	private class ViewHolder {
		ProgressBar mProgressBarDownload;
		WebImage mImgCtThumb;
		ImageView mBtnPlay;
		TextView mTextTitle;
		ImageView mImgContentType;
		TextView mTextDate;
		TextView mTxtMarkDownloadNumber;
		Button mBtnDown;

		String mCtGuid;
	}

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Every holder created in getView is appended here and never removed; the download callbacks
	 * scan it for the holder whose mCtGuid matches the active download. Because holders are
	 * recycled, each holder's mCtGuid reflects the position it was last bound to.
	 */
	private ArrayList<ViewHolder> mViewHolderList;

	public AdapterPurchaseList(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);

		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mViewHolderList = new ArrayList<ViewHolder>();

		// The download listener is attached here only when getIsSingleton() returns true;
		// otherwise the listener is passed in later through startDownload.
		if (HttpMultiFileDownloader.getDownloaderInstance(getContext())
				.getIsSingleton()) {
			HttpMultiFileDownloader.getDownloaderInstance(getContext())
					.setFileDownloadListener(mDownloadListener);
		}

		HttpMultiFileDownloader.getDownloaderInstance(getContext())
				.setLocationStroage(HttpMultiFileDownloader.LOCATION_STORAGE.EXTERNAL);
	}

	/**
	 * Receives progress and completion events from HttpMultiFileDownloader; every view change is
	 * wrapped in mHandler.post so it runs on the thread that built the adapter.
	 */
	private HttpMultiFileDownloader.FilesDownloadListener mDownloadListener = new HttpMultiFileDownloader.FilesDownloadListener() {

		@Override
		public void exceptionDownload() {
			// A failed download goes through the same path as pressing Cancel: the row is reset to
			// "Save" and the downloader is stopped.
			mHandler.post(new Runnable() {
				public void run() {
					cancelDownload();
				}
			});
		}

		@Override
		public void downloadedSize(final int downloadedSize) {
			// The progress bar's max is set to 100 in setUI, so downloadedSize is shown against
			// that scale; ProgressBar clamps larger values to the max. Only the first holder with
			// a matching guid is updated.
			mHandler.post(new Runnable() {
				public void run() {
					for (ViewHolder holder : mViewHolderList) {
						if (holder.mCtGuid.equals(HttpMultiFileDownloader
								.getDownloaderInstance(mContext).getCtGuid())) {
							holder.mProgressBarDownload
									.setProgress(downloadedSize);
							break;
						}
					}
				}
			});
		}

		@Override
		public void downloadTotalCountSetUp(final int totalFileCount) {
			// Once the file count is known, the matching row switches to cancel mode and the
			// counter starts at "1/N"; with 3 queued files it reads "1/3".
			mHandler.post(new Runnable() {
				public void run() {
					for (ViewHolder holder : mViewHolderList) {
						if (holder.mCtGuid.equals(HttpMultiFileDownloader
								.getDownloaderInstance(mContext).getCtGuid())) {
							holder.mBtnDown
									.setBackgroundResource(R.drawable.btn_fragment_close);
							holder.mBtnDown.setText(R.string.dialog_cancel);
							holder.mBtnDown.setOnClickListener(mCancelBtnListner);
							holder.mTxtMarkDownloadNumber.setText("1"
									+ "/"
									+ HttpMultiFileDownloader
											.getDownloaderInstance(mContext)
											.getDownloadFileCount());
							holder.mTxtMarkDownloadNumber
									.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			});
		}

		@Override
		public void completeFileDownload(final int filePosition,
				final String filePath, final String fileName) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The counter is only updated while filePosition does not exceed the queued
					// file count, so a position past the count leaves the text unchanged.
					if (HttpMultiFileDownloader
							.getDownloaderInstance(mContext)
							.getDownloadFileCount() >= filePosition) {
						for (ViewHolder holder : mViewHolderList) {
							if (holder.mCtGuid
									.equals(HttpMultiFileDownloader
											.getDownloaderInstance(mContext)
											.getCtGuid())) {
								holder.mTxtMarkDownloadNumber
										.setText(filePosition
												+ "/"
												+ HttpMultiFileDownloader
														.getDownloaderInstance(
																mContext)
														.getDownloadFileCount());
								break;
							}
						}
					}
				}
			});

			// Unlike the UI update above, this runs directly on the callback's thread. The offset
			// maps filePosition to a picture index: filePosition 2 gives decodeFilePosition 0, the
			// first picture entry, and 3 gives 1. Only the ialbum branch of setCaching uses the
			// index.
			setCaching(filePosition - 2, fileName);
		}

		@Override
		public void completeAllFilesDownload() {
			mHandler.post(new Runnable() {
				public void run() {
					// The list row is matched on its content "ct_idx" against the downloader
					// item's "ct_guid"; only the first match is removed, then the downloader is
					// stopped.
					for (int i = 0; i < getCount(); i++) {
						if (JSONParser
								.getJSONString(
										JSONParser.getJSONObject(getItem(i),
												"content"), "ct_idx")
								.equals(JSONParser
										.getJSONString(
												HttpMultiFileDownloader
														.getDownloaderInstance(
																mContext)
														.getJSONItem(),
												"ct_guid"))) {
							AdapterPurchaseList.this.remove(getItem(i));
							AdapterPurchaseList.this.notifyDataSetChanged();
							break;
						}
					}

					HttpMultiFileDownloader
							.getDownloaderInstance(getContext())
							.stopDownload();
				}
			});
		}

		@Override
		public void fileExists() {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "Already downloaded",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Builds the content JSON stored in DownloadDBConnector under ct_guid and records one
	 * downloaded file's local path in it. If a record already exists it is the starting point, so
	 * paths saved by earlier files are kept; otherwise the downloader's JSON item is the starting
	 * point. The whole object is written back after each file. Nothing happens when the downloader
	 * has no JSON item.
	 */
	private void setCaching(int decodeFilePosition, String decodeFilePath) {
		if (HttpMultiFileDownloader.getDownloaderInstance(mContext)
				.getJSONItem() != null) {
			JSONObject contentItem = HttpMultiFileDownloader
					.getDownloaderInstance(mContext).getJSONItem();
			String ctGuid = JSONParser.getJSONString(contentItem, "ct_guid");

			InputStream contentInput = DownloadDBConnector.getContentsInfo(
					mContext, ctGuid);

			if (contentInput != null) {
				String strContentInput = HttpRequest.s2s(contentInput);

				// A stored record that does not parse as a JSON object is ignored, and the
				// downloader's item is used unchanged.
				if (JSONParser.getJSONObject(strContentInput) != null) {
					contentItem = JSONParser.getJSONObject(strContentInput);
				}
			} else {
				// With no stored record yet, the remote "url" and "url_3g" keys are stripped from
				// every data entry, so only local paths written below end up in the saved record.
				for (int i = 0; i < JSONParser.getJSONArray(contentItem, "data")
						.length(); i++) {
					JSONObject contenItem = JSONParser.getJSONObject(
							JSONParser.getJSONArray(contentItem, "data"), i);

					contenItem.remove("url");
					contenItem.remove("url_3g");
				}
			}
			
			// add url filepath
			if (HttpMultiFileDownloader.getDownloaderInstance(mContext)
					.getCtType().equals("ialbum")) {
				// For albums only "picture" entries are counted, so decodeFilePosition selects the
				// n-th picture regardless of other entry types; decodeFilePosition 1 skips the
				// first picture and writes "url" into the second.
				int pictureCount = 0;
				for (int i = 0; i < JSONParser.getJSONArray(contentItem, "data")
						.length(); i++) {
					JSONObject itemData = JSONParser
							.getJSONObject(JSONParser.getJSONArray(contentItem,
									"data"), i);

					if (JSONParser.getJSONString(itemData, "type")
							.toLowerCase(Locale.ENGLISH).equals("picture")) {
						if (decodeFilePosition == pictureCount) {
							try {
								itemData.put("url", decodeFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						} else {
							pictureCount++;
						}
					}
				}
			} else {
				// For other types, the first data entry whose type equals the downloader's ct type
				// receives the path. The extension after the last dot decides the key: "clip.smi"
				// goes to local_subtitle and "clip.mp4" to url, so a movie and its subtitle land
				// on the same entry.
				for (int i = 0; i < JSONParser.getJSONArray(contentItem, "data")
						.length(); i++) {
					JSONObject itemData = JSONParser
							.getJSONObject(JSONParser.getJSONArray(contentItem,
									"data"), i);

					if (JSONParser.getJSONString(itemData, "type")
							.toLowerCase(Locale.ENGLISH)
							.equals(HttpMultiFileDownloader
									.getDownloaderInstance(mContext)
									.getCtType())) {
						try {
							String strFileNames[] = decodeFilePath.split("\\.");
							String fileType = strFileNames[strFileNames.length - 1];

							if (Util.IsEmpty(fileType).equals("smi")) {
								itemData.put("local_subtitle", decodeFilePath);
							} else {
								itemData.put("url", decodeFilePath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					}
				}
			}

			// String.getBytes() with no argument encodes with the platform default charset.
			InputStream db_input = new ByteArrayInputStream(
					contentItem.toString().getBytes());
			DownloadDBConnector.addContentsInfo(mContext, ctGuid, db_input);
		}
	}

	/**
	 * Does nothing unless getIsSingleton() is true. The matching row's progress, button and
	 * counter are reset to the idle "Save" state before stopDownload is called. Both the Cancel
	 * button and exceptionDownload route here.
	 */
	private void cancelDownload() {

		if (HttpMultiFileDownloader.getDownloaderInstance(getContext())
				.getIsSingleton()) {
			for (ViewHolder holder : mViewHolderList) {
				if (Util.IsEmpty(
						HttpMultiFileDownloader.getDownloaderInstance(mContext)
								.getCtGuid()).equals(holder.mCtGuid)) {
					holder.mProgressBarDownload.setProgress(0);
					holder.mProgressBarDownload.invalidate();

					holder.mBtnDown
							.setBackgroundResource(R.drawable.btn_download_selector);
					holder.mBtnDown.setText("Save");
					holder.mBtnDown.setOnClickListener(mDownBtnListner);
					holder.mTxtMarkDownloadNumber.setText(null);
					holder.mTxtMarkDownloadNumber.setVisibility(View.GONE);
					break;
				}
			}

			HttpMultiFileDownloader.getDownloaderInstance(getContext())
					.stopDownload();
		}
	}

	private View.OnClickListener mCancelBtnListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelDownload();
		}
	};

	/**
	 * The view's tag is the list position set in setUI. When the network flag reports no
	 * connection, an alert dialog is shown and no thread is started.
	 */
	private View.OnClickListener mBtnStreamingPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.NETWORK_NOT_CONNECTED)
				Common.alertDialogOkMessage_Show(
						R.string.failure_of_network_title,
						R.string.failure_of_network_message,
						(FragmentActivity) mContext, false);
			else {
				StartContentsDownloadStreamingThread mStartAlbum = new StartContentsDownloadStreamingThread(
						(Integer) v.getTag(), ACTION_STREAMING);
				mStartAlbum.start();
			}
		}
	};

	/**
	 * A new download is refused while the downloader reports a non-empty guid, so only one content
	 * downloads at a time.
	 */
	private View.OnClickListener mDownBtnListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.NETWORK_NOT_CONNECTED)
				Common.alertDialogOkMessage_Show(
						R.string.failure_of_network_title,
						R.string.failure_of_network_message,
						(FragmentActivity) mContext, false);
			else if (!Util.IsEmpty(
					HttpMultiFileDownloader.getDownloaderInstance(mContext)
							.getCtGuid()).equals("")) {
				Toast.makeText(getContext(),
						"Download process already is under way",
						Toast.LENGTH_SHORT).show();
			} else {
				StartContentsDownloadStreamingThread mStartAlbum = new StartContentsDownloadStreamingThread(
						(Integer) v.getTag(), ACTION_DOWNLOAD);
				mStartAlbum.start();
			}
		}
	};

	/**
	 * Binds row data to the holder's views and also resets all state a recycled holder may carry
	 * from another position, including listeners, visibility and the download counter.
	 */
	private void setUI(int position, ViewHolder holder) {
		JSONObject jsonItem = getItem(position);

		// This is the same key that the download callbacks compare with getCtGuid().
		holder.mCtGuid = JSONParser.getJSONString(JSONParser.getJSONObject(
				jsonItem, "content"), "ct_idx");

		holder.mBtnDown.setTag(position);
		holder.mBtnDown.setVisibility(View.VISIBLE);

		holder.mProgressBarDownload.setMax(100);
		holder.mProgressBarDownload.setProgress(0);
		holder.mProgressBarDownload.setVisibility(View.VISIBLE);

		holder.mBtnPlay.setTag(position);
		// The play button appears for service_type "streaming" or "download_streaming"; otherwise
		// its listener is cleared so a recycled view cannot trigger playback.
		if (JSONParser.getJSONString(jsonItem, "service_type").equals(
				"streaming")
				|| JSONParser.getJSONString(jsonItem, "service_type").equals(
						"download_streaming")) {
			holder.mBtnPlay.setVisibility(View.VISIBLE);
			holder.mBtnPlay.setOnClickListener(mBtnStreamingPlay);
		} else {
			holder.mBtnPlay.setVisibility(View.GONE);
			holder.mBtnPlay.setOnClickListener(null);
		}

		// The placeholder is decoded from the app file default_img_80x60 on every bind; if that
		// file decodes to null the bundled resource is used instead. If the file does not exist,
		// defaultBitmap stays null.
		Bitmap defaultBitmap = null;
		if (FileManager.existFile(mContext, "default_img_80x60")) {
			defaultBitmap = BitmapFactory.decodeFile(
					mContext.getFileStreamPath("default_img_80x60")
							.getPath(), Util.getBitmapFactoryOption());

			if (defaultBitmap == null) {
				defaultBitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.img_default_57x57);
			}
		}

		JSONArray ctThumb = JSONParser.getJSONArray(
				JSONParser.getJSONObject(jsonItem, "content"), "ct_thumb");
		holder.mImgCtThumb.load(
				JSONParser.getValidStringInJSONArray(ctThumb, "url"), true,
				true, defaultBitmap);

		holder.mTextTitle.setText((JSONParser.getJSONString(JSONParser
				.getJSONObject(jsonItem, "content"), "ct_nm")));

		// Known ct_type values map to an icon; any other value, including an empty string, hides
		// the icon.
		String ctType = (JSONParser.getJSONString(JSONParser.getJSONObject(
				jsonItem, "content"), "ct_type"));
		holder.mImgContentType.setVisibility(View.VISIBLE);
		if (ctType.equals("video")) {
			holder.mImgContentType.setImageResource(R.drawable.img_video);
		} else if (ctType.equals("audio")) {
			holder.mImgContentType.setImageResource(R.drawable.img_audio);
		} else if (ctType.equals("photo")) {
			holder.mImgContentType.setImageResource(R.drawable.img_img);
		} else if (ctType.equals("pdf")) {
			holder.mImgContentType.setImageResource(R.drawable.img_pdf);
		} else if (ctType.equals("album")) {
			holder.mImgContentType.setImageResource(R.drawable.img_album);
		} else if (ctType.equals("text")) {
			holder.mImgContentType.setImageResource(R.drawable.img_text);
		} else {
			holder.mImgContentType.setVisibility(View.GONE);
		}

		holder.mTextDate.setText(JSONParser.getJSONString(jsonItem, "date"));

		// When this row is the active download, it is shown in cancel mode with the downloader's
		// current counter, so a row scrolled back into view keeps its state. Every other row gets
		// the idle "Save" state.
		if (!Util.IsEmpty(
				HttpMultiFileDownloader.getDownloaderInstance(mContext)
						.getCtGuid()).equals("")
				&& Util.IsEmpty(
						HttpMultiFileDownloader.getDownloaderInstance(mContext)
								.getCtGuid()).equals(holder.mCtGuid)) {
			holder.mBtnDown.setBackgroundResource(R.drawable.btn_fragment_close);
			holder.mBtnDown.setText(R.string.dialog_cancel);
			holder.mBtnDown.setOnClickListener(mCancelBtnListner);
			holder.mTxtMarkDownloadNumber.setText(HttpMultiFileDownloader
					.getDownloaderInstance(mContext)
					.getCurrentDownloadNumber()
					+ "/"
					+ HttpMultiFileDownloader.getDownloaderInstance(mContext)
							.getDownloadFileCount());
			holder.mTxtMarkDownloadNumber.setVisibility(View.VISIBLE);
		} else {
			holder.mBtnDown.setBackgroundResource(R.drawable.btn_download_selector);
			holder.mBtnDown.setText("Save");
			holder.mBtnDown.setOnClickListener(mDownBtnListner);
			holder.mTxtMarkDownloadNumber.setText(null);
			holder.mTxtMarkDownloadNumber.setVisibility(View.GONE);
		}

		// Pure streaming items have nothing to save, so the button and progress bar are hidden
		// after the steps above have set them.
		if (JSONParser.getJSONString(jsonItem, "service_type").equals(
				"streaming")) {
			holder.mBtnDown.setVisibility(View.GONE);
			holder.mProgressBarDownload.setVisibility(View.GONE);
		}
	}

	/**
	 * Like PurchaseHandler, this binds to the Looper of the constructing thread; the download
	 * listener posts all UI work here.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Standard view recycling: a new row inflates the layout, caches its views in a ViewHolder and
	 * registers that holder in mViewHolderList; a recycled row reuses the holder stored in its
	 * tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.purchase_listitem, null);

			holder = new ViewHolder();

			holder.mProgressBarDownload = (ProgressBar) convertView
					.findViewById(R.id.progressBarDownload);
			holder.mImgCtThumb = (WebImage) convertView
					.findViewById(R.id.imgCtThumb);
			holder.mBtnPlay = (ImageView) convertView
					.findViewById(R.id.btnPlay);
			holder.mTextTitle = (TextView) convertView
					.findViewById(R.id.textTitle);
			holder.mImgContentType = (ImageView) convertView
					.findViewById(R.id.imgContentType);
			holder.mTextDate = (TextView) convertView
					.findViewById(R.id.textDate);
			holder.mTxtMarkDownloadNumber = (TextView) convertView
					.findViewById(R.id.txtMarkDownloadNumber);
			holder.mBtnDown = (Button) convertView.findViewById(R.id.btnDown);

			holder.mTxtMarkDownloadNumber.setVisibility(View.GONE);

			mViewHolderList.add(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setUI(position, holder);

		return convertView;
	}

	/**
	 * Collects the thumbnail and url of each "picture" entry in the same loop, so index i in
	 * thumbnailList and albumList refers to the same picture. The context must be an ActPurchase
	 * because of the casts below; overridePendingTransition(0, 0) turns off the transition
	 * animation.
	 */
	private void startAlbum(JSONObject content) {
		Intent intent = new Intent(getContext(), ActAlbumThumbnail.class);
		Bundle bundle = new Bundle();

		ArrayList<String> thumbnailList = new ArrayList<String>();
		ArrayList<String> albumList = new ArrayList<String>();

		JSONArray data = JSONParser.getJSONArray(content, "data");

		for (int j = 0; j < data.length(); j++) {
			JSONObject single_data = JSONParser.getJSONObject(data, j);

			if (JSONParser.getJSONString(single_data, "type").equals("picture")) {
				thumbnailList.add(JSONParser.getJSONString(single_data,
						"thumbnail"));
				albumList.add(JSONParser.getJSONString(single_data, "url"));
			}
		}

		bundle.putSerializable("thumbnailList", thumbnailList);
		bundle.putSerializable("albumList", albumList);
		intent.putExtras(bundle);

		intent.putExtra("title", JSONParser.getJSONString(content, "ct_name"));
		intent.putExtra("parent_name",
				((ActPurchase) getContext()).getData().strTabName);
		intent.putExtra("tab_name",
				((ActPurchase) getContext()).getData().strTabName);
		intent.putExtra("categoryIdx",
				((ActPurchase) getContext()).getData().categoryIdx);

		getContext().startActivity(intent);

		((ActPurchase) getContext()).overridePendingTransition(0, 0);
	}

	/**
	 * ctType chooses the viewer activity; any other value leaves intent null and nothing is
	 * opened. Text content receives the whole item JSON instead of a URL, and a subtitle is only
	 * attached to movies when it is non-empty.
	 */
	private void startContentsURL(String ctType, JSONObject jsonItem,
			String contentsUrl, String subtitle) {

		Intent intent = null;

		if (ctType.equals("movie")) {
			intent = new Intent(getContext(), ActVideoPlayer.class);
			intent.putExtra("url", contentsUrl);

			if (!Util.IsEmpty(subtitle).equals("")) {
				intent.putExtra("subTitle", subtitle);
			}
		} else if (ctType.equals("audio")) {
			intent = new Intent(getContext(), ActAudioPlayer.class);
			intent.putExtra("thumbnail", JSONParser.getJSONString(jsonItem,
					"ct_thumbnail_middle"));
			intent.putExtra("url", contentsUrl);
		} else if (ctType.equals("picture")) {
			intent = new Intent(getContext(), ActPictureView.class);

			intent.putExtra("picture_url", contentsUrl);
		} else if (ctType.equals("pdf")) {
			intent = new Intent(getContext(), ActPDFView.class);

			intent.putExtra("pdf_url", contentsUrl);
		} else if (ctType.equals("text")) {
			intent = new Intent(getContext(), ActDetailText.class);
			intent.putExtra("item", jsonItem.toString());

		}

		if (intent != null) {
			intent.putExtra("title", JSONParser.getJSONString(jsonItem,
					"ct_name"));
			intent.putExtra("parent_name",
					((ActPurchase) getContext()).getData().strTabName);
			intent.putExtra("tab_name",
					((ActPurchase) getContext()).getData().strTabName);
			intent.putExtra("categoryIdx",
					((ActPurchase) getContext()).getData().categoryIdx);

			getContext().startActivity(intent);

			((ActPurchase) getContext()).overridePendingTransition(0, 0);
		}
	}

	/**
	 * Runs the content-detail request off the handler's thread. It posts ACTION_WAIT 0 to show the
	 * dialog, fetches, posts ACTION_WAIT -1 to hide it, and then posts the result. Messages are
	 * handled in order, so the dialog is hidden before the result is processed. Any action other
	 * than ACTION_STREAMING is sent as ACTION_DOWNLOAD, with arg1 carrying the list position.
	 */
	private class StartContentsDownloadStreamingThread extends Thread {
		int mPosition;
		int mAction;

		public StartContentsDownloadStreamingThread(int position, int action) {
			mPosition = position;
			mAction = action;
		}

		public void run() {
			mPurchaseHandler.sendMessage(Message.obtain(mPurchaseHandler,
					ACTION_WAIT, 0, 0));

			String ctIdx = JSONParser.getJSONString(
					JSONParser.getJSONObject(getItem(mPosition), "content"),
					"ct_idx");
			String strResult = WelvivanAPI2.getInstance(mContext)
					.getSpecificContents(ctIdx);

			mPurchaseHandler.sendMessage(Message.obtain(mPurchaseHandler,
					ACTION_WAIT, -1, 0));
			mPurchaseHandler.sendMessage(Message.obtain(mPurchaseHandler,
					mAction != ACTION_STREAMING ? ACTION_DOWNLOAD
							: ACTION_STREAMING, mPosition, 0, strResult));
		}
	}

	/**
	 * Static, and holds the adapter only through a WeakReference, so queued messages do not keep
	 * the adapter reachable; once it has been collected, messages are ignored.
	 */
	public static class PurchaseHandler extends Handler {
		private WeakReference<AdapterPurchaseList> mClass;

		public PurchaseHandler(AdapterPurchaseList Class) {
			mClass = new WeakReference<AdapterPurchaseList>(Class);
		}

		public void handleMessage(Message msg) {
			final AdapterPurchaseList mAdapterPurchaseList = mClass.get();
			if (mAdapterPurchaseList != null) {
				switch (msg.what) {
				// Uses the first element of "items". Albums open the thumbnail screen. Other types
				// act on the first data entry whose type equals ct_type: status "S" only shows
				// "Preparing". Movie and audio take "url" on Wi-Fi or WiMAX, with a movie's "ko"
				// subtitle, and "url_3g" on 3G. With no flag set the URL stays null and "Invalid
				// contents url" is shown; text opens regardless. If no entry matches, nothing
				// happens.
				case ACTION_STREAMING:
					JSONObject jsonObject = JSONParser
							.getJSONObject((String) msg.obj);

					if (jsonObject != null) {
						JSONObject contents = JSONParser.getJSONObject(
								JSONParser.getJSONArray(jsonObject, "items"), 0);
						WelvivanAPI2.getInstance(
								mAdapterPurchaseList.getContext())
								.setContentCount(contents);

						String ctType = JSONParser
								.getJSONString(contents, "ct_type")
								.toLowerCase(Locale.ENGLISH);
						JSONArray dataJsonArray = JSONParser.getJSONArray(
								contents, "data");
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							if (ctType.equals("ialbum")) {
								mAdapterPurchaseList.startAlbum(contents);
							} else {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataItem = JSONParser
											.getJSONObject(dataJsonArray, i);

									if (JSONParser.getJSONString(dataItem,
											"type").equals(ctType)
											&& JSONParser.getJSONString(
													dataItem, "status").equals(
													"S")) {
										Toast.makeText(
												mAdapterPurchaseList.getContext(),
												"Preparing", Toast.LENGTH_SHORT)
												.show();
										break;
									} else if (JSONParser.getJSONString(
											dataItem, "type").equals(ctType)) {
										String contentsUrl = null;
										String subtitle = null;
										if (ctType.equals("movie")
												|| ctType.equals("audio")) {
											if (Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
												contentsUrl = JSONParser
														.getJSONString(dataItem,
																"url");

												if (ctType.equals("movie")) {
													subtitle = JSONParser
															.getJSONString(
																	JSONParser
																			.getJSONObject(
																					dataItem,
																					"subtitle"),
																	"ko");
												}

											} else if (Common.NETWORK_3G) {
												contentsUrl = JSONParser
														.getJSONString(dataItem,
																"url_3g");
											}
										} else {
											contentsUrl = JSONParser
													.getJSONString(dataItem,
															"url");
										}

										if (ctType.equals("text")
												|| !Util.IsEmpty(contentsUrl)
												.equals("")) {
											mAdapterPurchaseList
													.startContentsURL(ctType,
															contents,
															contentsUrl,
															subtitle);
										} else {
											Toast.makeText(
													mAdapterPurchaseList
															.getContext(),
													"Invalid contents url",
													Toast.LENGTH_SHORT).show();
										}

										break;
									}
								}
							}
						} else {
							Toast.makeText(mAdapterPurchaseList.getContext(),
									"there is no contents data",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Queues download URLs from the first item's data. Albums queue the "down" value
				// of every picture entry. Other types use the first matching entry: an empty
				// "down" shows a toast and returns before anything starts, and a movie with a
				// non-empty "ko" subtitle queues it after the video, so setCaching stores it under
				// local_subtitle.
				case ACTION_DOWNLOAD:
					jsonObject = JSONParser.getJSONObject((String) msg.obj);

					if (jsonObject != null) {
						JSONObject contents = JSONParser.getJSONObject(
								JSONParser.getJSONArray(jsonObject, "items"), 0);
						JSONArray dataJsonArray = JSONParser
								.getJSONArray(contents, "data");
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							String ctType = JSONParser
									.getJSONString(contents, "ct_type")
									.toLowerCase(Locale.ENGLISH);

							if (ctType.equals("ialbum")) {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataItem = JSONParser
											.getJSONObject(dataJsonArray, i);
									if (JSONParser.getJSONString(dataItem,
											"type").equals("picture")) {
										HttpMultiFileDownloader
												.getDownloaderInstance(
														mAdapterPurchaseList
																.getContext())
												.setDownloadFileInfo(
														JSONParser
																.getJSONString(
																		dataItem,
																		"down"));
									}
								}
							} else {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataItem = JSONParser
											.getJSONObject(dataJsonArray, i);
									if (JSONParser.getJSONString(dataItem,
											"type").equals(ctType)) {
										String dataDownUrl = JSONParser
												.getJSONString(dataItem, "down");
										if (!Util.IsEmpty(dataDownUrl).equals(
												"")) {
											HttpMultiFileDownloader
													.getDownloaderInstance(
															mAdapterPurchaseList
																	.getContext())
													.setDownloadFileInfo(
															dataDownUrl);

											if (ctType.equals("movie")
													&& !JSONParser
															.getJSONString(
																	JSONParser
																			.getJSONObject(
																					dataItem,
																					"subtitle"),
																	"ko")
															.equals("")) {

												HttpMultiFileDownloader
														.getDownloaderInstance(
																mAdapterPurchaseList
																		.getContext())
														.setDownloadFileInfo(
																JSONParser
																		.getJSONString(
																				JSONParser
																						.getJSONObject(
																								dataItem,
																								"subtitle"),
																				"ko"));
											}

											break;
										} else {
											Toast.makeText(
													mAdapterPurchaseList
															.getContext(),
													"Invalid download contents url",
													Toast.LENGTH_SHORT).show();
											// no valid file, so the download is not started
											return;
										}
									}
								}
							}

							// Storage is set to external again before each start, matching the
							// constructor's setting.
							HttpMultiFileDownloader.getDownloaderInstance(
									mAdapterPurchaseList.getContext())
									.setLocationStroage(HttpMultiFileDownloader.LOCATION_STORAGE.EXTERNAL);

							// Hands over this adapter's listener together with the content JSON
							// and type; progress and completion then arrive through
							// mDownloadListener, and setCaching reads the same item back through
							// getJSONItem.
							HttpMultiFileDownloader.getDownloaderInstance(
									mAdapterPurchaseList.getContext())
									.startDownload(
											mAdapterPurchaseList.mDownloadListener,
											contents, ctType);
						} else {
							Toast.makeText(mAdapterPurchaseList.getContext(),
									"there is no contents data",
									Toast.LENGTH_SHORT).show();
						}
					}

					break;
				// arg1 0 comes from the thread's first message and -1 from the one after the API
				// call returns.
				case ACTION_WAIT:
					if (msg.arg1 == 0)
						Common.showTransparentDialog(
								mAdapterPurchaseList.getContext(), true);
					else
						Common.showTransparentDialog(
								mAdapterPurchaseList.getContext(), false);
					break;
				}
			}
		}
	}

}
