/*
 * Shows the detail screen for one content item whose JSON arrives as a string in the intent extra
 * ITEM. onCreate fills the header (thumbnail, name, date, view count) and sets the description
 * type and text colors from the item's "design" object. When show_like or show_cmt is "true", it
 * hosts a like/comment bar fragment in layoutChInfo that can be swapped for a comment fragment;
 * counts are fetched on a worker thread and posted back through handlerMessage. Downloads go
 * downloadAlert, then showDialog(0), then onCreateDialog and onPrepareDialog, which start
 * HttpFileDownloader; downloadHandler then drives the progress dialog and saves a JSON copy
 * pointing at the local file. downloadUrl must be set before dialog 0 is shown.
 */
package com.welvivan.app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.fragment.DetailContentsInfo;
import com.welvivan.app.fragment.FragmentComment;
import com.welvivan.app.fragment.FragmentDetailContents;
import com.welvivan.app.fragment.FragmentView;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.control.WebImage;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpFileDownloader;
import com.welvivan.net.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/***
 * 컨텐츠 상세 화면
 */
public class ActDetailContent extends ActTabNavigation {
	/**
	 * Intent extra key whose value is the content JSON as a string; the other constants are keys
	 * read from that JSON.
	 */
	public static final String ITEM = "item";
	public static final String CT_PUBDATE = "ct_pubDate";
	public static final String DESC_MIME = "desc_mime";
	public static final String CT_GUID = "ct_guid";
	public static final String CT_DESC = "ct_desc";
	public static final String CH_GUID = "ch_guid";

	public static final String CT_NO_TITLE = "ct_no_title";
	/**
	 * Set only for desc_mime "text", "html" or "html-map", and "url"; any other value leaves it
	 * null.
	 */
	protected DESC_MINE_TYPE descType;
	/**
	 * Captured from jsonItem each time the download dialog is prepared, and used later as the key
	 * of the saved download record.
	 */
	protected String ct_guid;
	/**
	 * Message codes: 1 sets the bar maximum from arg1, 2 sets progress from arg1, 3 removes dialog
	 * 0, 4 shows the finished alert, 5 saves download info with the local path in obj, 6 shows
	 * (arg1 0) or hides the transparent dialog.
	 */
	protected final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.setMax(msg.arg1);
				break;
			case 2:
				// Skips the call when the value has not changed, so repeated progress messages
				// with the same arg1 do no redraw.
				if (progressDialog.getProgress() != msg.arg1) {
					progressDialog.setProgress(msg.arg1);
				}
				break;
			case 3:
				removeDialog(0);
				break;
			case 4:
				Common.alertDialogOkMessage_Show(R.string.downloaded, (Activity) m_context, false);
				break;
			case 5:
				insertDownloadInfo((String) msg.obj);
				break;
			case 6:
				// insertDownloadInfo sends arg1 0 before its database work and arg1 1 after it, so
				// the transparent dialog covers the save.
				if (msg.arg1 == 0) {
					Common.showTransparentDialog(m_context, true);
				} else {
					Common.showTransparentDialog(m_context, false);
				}
				break;
			}

		}
	};
	protected LinearLayout layout_detail_bar = null;
	protected LinearLayout layout_schedule_list = null;
	protected LinearLayout layout_detail_top_bar = null;

	protected TextView descriptionTitle;
	protected TextView textDesc;
	protected WebView webDesc;

	protected String ch_guid = null;

	protected ImageView left_playButton = null;
	protected ImageView left_downloadButton = null;
	protected ImageView center_playButton = null;
	protected ImageView right_playButton = null;
	protected ImageView right_downloadButton = null;

	protected WebImage imgCtThumb = null;
	private TextView textCtName = null;
	private TextView textDate = null;
	private TextView textViewCount = null;

	protected ImageView imgLiveOff = null;
	protected ImageView imgPrepare = null;

	protected Common.CT_TYPE ct_type = null;

	/**
	 * Read by onPrepareDialog when dialog 0 is shown, so it must hold the file address before
	 * downloadAlert's OK is pressed.
	 */
	protected String downloadUrl;

	/**
	 * Taken from the "STORAGE_CONTENT_LIST" extra, defaulting to false when absent.
	 */
	protected boolean isStorageContentsList = false;

	/**
	 * A new downloader is made on every preparation of dialog 0; the cancel listener stops
	 * whichever one is current.
	 */
	protected HttpFileDownloader fileDownloader;
	protected ProgressDialog progressDialog;

	/**
	 * Stays null when the ITEM extra is missing or does not parse, in which case the header block
	 * in onCreate is skipped.
	 */
	protected JSONObject jsonItem;

	public static final String CH_NAME = "ch_name";
	public static final String CT_NAME = "ct_name";
	public static final String CH_THUMBNAIL = "ch_thumbnail";
	public static final String CT_M_THUMBNAIL = "ct_thumbnail_middle";
	public static final String CT_THUMBNAIL = "ct_thumbnail";
	public static final String CT_VIEWS = "ct_views";

	/**
	 * The fragment currently placed in layoutChInfo, either the like/comment bar or the comment
	 * list; null until the design asks for one.
	 */
	private FragmentView fragmentClass;

	private enum FRAGMENT_TYPE {
		DETAIL_CONTENTS, COMMENTS
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here on the main thread so the worker threads below can post view updates
		// through it.
		handlerMessage = new Handler();

		try {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The detail layout goes into layoutContent, which the parent class provides.
			li.inflate(R.layout.detail_content, this.layoutContent);

			imgCtThumb = (WebImage) findViewById(R.id.imgCtThumb);
			imgLiveOff = (ImageView) findViewById(R.id.imgLiveOff);
			textCtName = (TextView) findViewById(R.id.textCtName);
			textDate = (TextView) findViewById(R.id.textDate);
			textViewCount = (TextView) findViewById(R.id.textViewCount);
			layout_detail_bar = (LinearLayout) findViewById(R.id.layout_detail_bar);
			layout_detail_top_bar = (LinearLayout) findViewById(R.id.layout_detail_top_bar);

			// The description layout is inflated inside the detail bar, so its views can only be
			// looked up after this call.
			li.inflate(R.layout.content_description, this.layout_detail_bar);

			descriptionTitle = (TextView) findViewById(R.id.descriptionTitle);
			textDesc = (TextView) findViewById(R.id.textDesc);
			webDesc = (WebView) findViewById(R.id.webDesc);
			imgPrepare = (ImageView) findViewById(R.id.imgPrepare);
			imgPrepare.setVisibility(View.GONE);

			Intent intent = getIntent();
			// A parse failure is only printed; jsonItem stays null and the storage flag keeps its
			// false default.
			try {
				this.jsonItem = new JSONObject(intent.getStringExtra(ITEM));
				this.isStorageContentsList = intent.getBooleanExtra("STORAGE_CONTENT_LIST", false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (jsonItem != null) {
				imgCtThumb.load(Util.S2Linux(jsonItem.getString(CT_M_THUMBNAIL)), true);
				textCtName.setText(Util.S2Linux(jsonItem.getString(CT_NAME)));
				// Only the exact string "false" hides the date; any other value shows it.
				if (JSONParser.getJSONString(JSONParser.getJSONObject(jsonItem, "design"), "show_date").equals("false")) {
					textDate.setVisibility(View.GONE);
				} else {
					textDate.setText(Util.IsEmpty(jsonItem.getString(CT_PUBDATE)));
				}
				if (JSONParser.getJSONString(JSONParser.getJSONObject(jsonItem, "design"), "show_traffic").equals("false")) {
					textViewCount.setVisibility(View.GONE);
				} else {
					textViewCount.setText("Views : " + Util.IsEmpty(jsonItem.getString(CT_VIEWS)));
				}
				
				ch_guid = Util.S2Linux(jsonItem.getString(CT_GUID));
				setTitle(Util.S2Linux(jsonItem.getString(CH_NAME)));

				// JSONObject.getString throws when desc_mime is absent, and the outer catch then
				// skips all remaining setup, including the colors below.
				if (jsonItem.getString(DESC_MIME).equals("text")) {
					descType = DESC_MINE_TYPE.TEXT;
				} else if (jsonItem.getString(DESC_MIME).equals("html") || jsonItem.getString(DESC_MIME).equals("html-map")) {
					descType = DESC_MINE_TYPE.HTML;
				} else if (jsonItem.getString(DESC_MIME).equals("url")) {
					descType = DESC_MINE_TYPE.URL;
				}
			}
			// design may be null here when jsonItem is null or has no "design" object.
			JSONObject design = JSONParser.getJSONObject(jsonItem, "design");

			// The like/comment bar is added only when either flag is "true", and the divider is
			// hidden to make room for it.
			if (design != null && (JSONParser.getJSONString(design, "show_like").equals("true") || JSONParser.getJSONString(design, "show_cmt").equals("true"))) {
				setDetailContentsDesign(FRAGMENT_TYPE.DETAIL_CONTENTS);
				LinearLayout divitionLayout = (LinearLayout) findViewById(R.id.divition);
				if (divitionLayout != null) {
					divitionLayout.setVisibility(View.GONE);
				}
			}

			// Color.parseColor accepts values such as "#FF0000"; an invalid string throws and is
			// swallowed, leaving the layout's default color.
			if (!JSONParser.getJSONString(design, "color_ct_title").equals("")) {
				try {
					textCtName.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_title")));
				} catch (Exception e) {
				}
			}

			if (!JSONParser.getJSONString(design, "color_ct_update_date").equals("")) {
				try {
					textDate.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_update_date")));
				} catch (Exception e) {
				}
			}

			if (!JSONParser.getJSONString(design, "color_ct_view_cnt").equals("")) {
				try {
					textViewCount.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_view_cnt")));
				} catch (Exception e) {
				}
			}

			// The same color is applied to both the description title and its body.
			if (!JSONParser.getJSONString(design, "color_ct_desc").equals("")) {
				try {
					textDesc.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_desc")));
					descriptionTitle.setTextColor(Color.parseColor(JSONParser.getJSONString(design, "color_ct_desc")));
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 파일 다운로드 창
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 produces a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this.m_context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Being cancelable lets the back key fire onCancel, which alerts the user and stops
			// the running download.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(Util.getText(m_context, R.string.downloading));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Common.alertDialogOkMessage_Show(R.string.cancel_download, ((Activity) ActDetailContent.this.m_context));
					fileDownloader.stopDownload();
				}
			});
			dialog = progressDialog;
			break;
		}

		return dialog;
	}

	/**
	 * 다운로드 창 준비
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android calls this each time showDialog(0) runs, even when the dialog is reused, so
		// every showing resets the bar to 0 and starts a fresh download.
		switch (id) {
		case 0:
			try {
				// The guid read here is the one insertDownloadInfo later uses as the record key.
				ct_guid = jsonItem.getString(CT_GUID);
				progressDialog.setProgress(0);
				fileDownloader = new HttpFileDownloader();
				fileDownloader.startDownload(downloadHandler, downloadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * 다운로드 경고창
	 */
	protected void downloadAlert() {
		// OK calls showDialog(0), which starts the download through onPrepareDialog; Cancel just
		// closes the alert.
		new AlertDialog.Builder(this.m_context).setTitle(R.string.check_download).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDialog(0);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 받아온 json url을 로컬 경로로 교체한다.
	 * 
	 * @param fileName
	 *            로컬 파일 경로
	 * @param json
	 *            컨텐츠 json
	 */

	private void changeJsonHttpURLToLocalPath(String fileName, JSONObject json) {

		// Only video and audio types rewrite the JSON; any other type leaves it unchanged.
		switch (this.ct_type) {

		case CT_VIDEO:
			try {
				// Only the first data entry of type "movie" gets the local path; for data [image,
				// movie, movie] just index 1 changes.
				for (int i = 0; i < json.getJSONArray("data").length(); i++) {
					if (json.getJSONArray("data").getJSONObject(i).getString("type").compareTo("movie") == 0) {
						json.getJSONArray("data").getJSONObject(i).put("url", fileName);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CT_AUDIO:
			try {
				for (int i = 0; i < json.getJSONArray("data").length(); i++) {
					// Same rule for audio: the first entry of type "audio" receives the local path
					// and the loop stops.
					if (json.getJSONArray("data").getJSONObject(i).getString("type").compareTo("audio") == 0) {
						json.getJSONArray("data").getJSONObject(i).put("url", fileName);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * json 복사본의 data[x].url, url_3g 값을 제거한다.
	 */
	private JSONObject clearJsonUrlValues(JSONObject json) {
		// The toString round trip makes a separate copy, so removing urls never touches jsonItem.
		// If "data" is missing, the copy is returned unchanged; if copying fails, null is
		// returned.
		JSONObject newJsonObject = null;
		try {
			newJsonObject = new JSONObject(json.toString());
			for (int i = 0; i < newJsonObject.getJSONArray("data").length(); i++) {
				newJsonObject.getJSONArray("data").getJSONObject(i).remove("url");
				newJsonObject.getJSONArray("data").getJSONObject(i).remove("url_3g");
			}
			return newJsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newJsonObject;
	}

	/***
	 * contents json 정보를 local DB에 저장
	 * 
	 * @param localFilePath
	 *            다운로드된 로컬 파일 경로
	 */
	private void insertDownloadInfo(final String localFilePath) {
		// Runs off the UI thread because it reads and writes the download database.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActDetailContent.this.downloadHandler.sendMessage(Message.obtain(ActDetailContent.this.downloadHandler, 6, 0, 0));

				JSONObject newJsonObject = null;
				// An existing record for the same guid is reused, so local paths written by
				// earlier downloads of this content are kept; otherwise a url-free copy of
				// jsonItem is the base.
				InputStream in = DownloadDBConnector.getContentsInfo(ActDetailContent.this.m_context, ActDetailContent.this.ct_guid);

				if (in != null) {
					String jsonString = HttpRequest.s2s(in);
					try {
						newJsonObject = new JSONObject(jsonString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					newJsonObject = clearJsonUrlValues(jsonItem);
				}
				changeJsonHttpURLToLocalPath(localFilePath, newJsonObject);
				// The JSON text is turned into bytes with the platform default charset before
				// being stored.
				InputStream in1 = new ByteArrayInputStream(newJsonObject.toString().getBytes());
				DownloadDBConnector.addContentsInfo(ActDetailContent.this.m_context, ActDetailContent.this.ct_guid, in1);

				ActDetailContent.this.downloadHandler.sendMessage(Message.obtain(ActDetailContent.this.downloadHandler, 6, 1, 0));

			}
		}).start();
	}

	/***
	 * 좋아요, 코멘트 숫자 및 좋아요 클락 여부 가져오기
	 */
	private void setContentsProperty() {
		// Network work runs on a worker thread, and the result is handed to the UI thread
		// afterwards.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// The flags ask the server for comment count, like count and whether the
					// current user liked the item, keyed by the content guid.
					HashMap<String, String> params = new HashMap<>();
					params.put("ver", "1");
					params.put("ct_idx", JSONParser.getJSONString(jsonItem, CT_GUID));
					params.put("in_cmt_count", "true");
					params.put("in_like_count", "true");
					params.put("in_like_it", "true");

					// Cookies stored for the API address are parsed for URL.DOMAIN and sent with
					// the GET request.
					Cookie[] cookie = Util.parseCookieString(Util.getCookie(ActDetailContent.this.m_context, URL.CONTENTS_PROPERTY_API2), URL.DOMAIN);
					String http = HttpRequest.getString(ActDetailContent.this.m_context, URL.CONTENTS_PROPERTY_API2, HttpRequest.Method.GET, params, false, false, cookie);

					JSONObject response = new JSONObject(http);
					final DetailContentsInfo contentDetailData = new DetailContentsInfo();
					// "000" marks success; on any other code the empty info object is still
					// posted, so the fragment receives default values.
					if (HttpRequest.getWelvivanAPI2ResultCode(response).equals("000")) {

						contentDetailData.mLikeCount = response.getString("like_count");
						contentDetailData.mCommentCount = response.getString("cmt_count");
						try {
							// A missing like_it makes getString throw; the warning is logged and
							// mIsLike keeps its default while the counts stay set.
							contentDetailData.mIsLike = response.getString("like_it");
						} catch (Exception e) {
							Log.w(this.getClass().getName(), "like_it is null");
						}

					}

					handlerMessage.post(new Runnable() {
						@Override
						public void run() {
							// The lookup uses the tag given when the bar fragment was added; when
							// it is not attached the update is dropped.
							Fragment fragmentDetailClass = getSupportFragmentManager().findFragmentByTag(FragmentDetailContents.class.getName());
							if (fragmentDetailClass != null) {
								FragmentDetailContents.DetailContents instance = ((FragmentDetailContents.DetailContents) fragmentDetailClass);
								instance.setContentsDesign(contentDetailData);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/***
	 * 좋아요, 코멘트 디자인 레이아웃 설정
	 * 
	 * @param mode
	 */
	private void setDetailContentsDesign(FRAGMENT_TYPE mode) {

		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Any fragment other than the bar, such as an open comment list, is removed in this
			// same transaction before the new mode is applied.
			if (fragmentClass != null) {
				if (!fragmentClass.getClass().equals(FragmentDetailContents.class)) {
					fragmentTransaction.remove(fragmentClass.getFragment());
				}
			}

			switch (mode) {
			case DETAIL_CONTENTS:

				// The bar fragment is built once; a later DETAIL_CONTENTS call while it exists
				// adds nothing.
				if (fragmentClass == null) {
					fragmentClass = new FragmentDetailContents(new FragmentDetailContents.DetailBtnClickListener() {

						@Override
						public void btnCommentClick() {
							setDetailContentsDesign(FRAGMENT_TYPE.COMMENTS);
						}

						@Override
						public void btnLikeClick() {
						}

						@Override
						public void setProperty() {
							setContentsProperty();
						}

					}, new FragmentDetailContents.CallBackOnCreateViewListener() {

						@Override
						public void onCreateViewCalled() {
							// Runs once the bar fragment's view exists, so it can be filled with
							// guid, channel thumbnail and name before the counts are requested.
							DetailContentsInfo contentInfo = new DetailContentsInfo();
							contentInfo.mCtGuid = JSONParser.getJSONString(jsonItem, CT_GUID);
							contentInfo.mChThumb = JSONParser.getJSONString(jsonItem, CH_THUMBNAIL);
							contentInfo.mCtName = JSONParser.getJSONString(jsonItem, CH_NAME);

							((FragmentDetailContents.DetailContents) fragmentClass.getFragment()).setContentsDesign(contentInfo);
							JSONObject design = JSONParser.getJSONObject(jsonItem, "design");
							FragmentDetailContents.DetailContents fragmentDetailClass = ((FragmentDetailContents.DetailContents) fragmentClass.getFragment());
							// Either flag being "true" turns on the shared count area; a flag that
							// is not "true" hides only its own part.
							if (JSONParser.getJSONString(design, "show_like").equals("true")) {
								fragmentDetailClass.showAllCountDesign(true);
								fragmentDetailClass.showLikeDesign(true);
							} else {
								fragmentDetailClass.showLikeDesign(false);
							}
							if (JSONParser.getJSONString(design, "show_cmt").equals("true")) {
								fragmentDetailClass.showAllCountDesign(true);
								fragmentDetailClass.showCommentDesign(true);
							} else {
								fragmentDetailClass.showCommentDesign(false);
							}
							// Fetches counts after the view is built, so setContentsDesign finds
							// the fragment when the result is posted.
							setContentsProperty();
						}
					}, false);
					fragmentTransaction.add(R.id.layoutChInfo, fragmentClass.getFragment(), FragmentDetailContents.class.getName());
				}

				break;

			case COMMENTS:
				// A new comment fragment is made on every switch and added without a tag, so the
				// tag lookup in setContentsProperty never finds it.
				fragmentClass = new FragmentComment(jsonItem.getString(CT_GUID));
				fragmentTransaction.add(R.id.layoutChInfo, fragmentClass.getFragment());
				// Posted so the resize runs after this call returns: layoutChInfo fills the screen
				// and the detail bar is hidden while comments show.
				handlerMessage.post(new Runnable() {
					@Override
					public void run() {
						FrameLayout chInfoLayout = (FrameLayout) findViewById(R.id.layoutChInfo);
						chInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						if (layout_detail_bar != null) {
							layout_detail_bar.setVisibility(View.GONE);
						}
					}

				});
				break;
			}

			// Closing the fragment reverses the comment layout: layoutChInfo wraps its content
			// again and the detail bar reappears.
			fragmentClass.setCloseFragmentListner(new FragmentView.CloseFragmentListener() {

				@Override
				public void onCloseFragment() {
					handlerMessage.post(new Runnable() {
						@Override
						public void run() {
							FrameLayout chInfoLayout = (FrameLayout) findViewById(R.id.layoutChInfo);
							chInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							if (layout_detail_bar != null) {
								layout_detail_bar.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			});

			if (fragmentClass != null) {
				// Any exception in the transaction is swallowed, leaving the screen as it was.
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
			}

		} catch (Exception e) {

		}
	}

	/***
	 * 스트리밍 결제가 필요한지 여부
	 * 
	 * @param item
	 *            컨텐츠 json
	 */
	protected boolean isNeedPlaymentStreaming(JSONObject item) {
		// Payment is needed only when the viewer is not the author, the price is above 0 and the
		// item is not bought; price 100 with buy "" gives true, with buy "streaming" gives false.
		boolean needPayment = false;

		if (!isMyContents(JSONParser.getJSONString(item, "ct_author"))) {
			String type = "streaming";
			int point = getPoint(item, type);
			if (point > 0) {
				if (!isBuy(item, type)) {
					needPayment = true;
				}
			}
		}

		return needPayment;
	}

	/***
	 * 다운로드 비용 있는지 여부
	 * 
	 * @param item
	 *            contents list item
	 */
	protected boolean isNeedPlaymentDownload(JSONObject item) {
		boolean needPayment = false;

		// Same rule as streaming but with the "download" price and purchase type.
		if (!isMyContents(JSONParser.getJSONString(item, "ct_author"))) {
			String type = "download";
			int point = getPoint(item, type);
			if (point > 0) {
				if (!isBuy(item, type)) {
					needPayment = true;
				}
			}
		}

		return needPayment;
	}

	/***
	 * 구매자와 판매자가 동일한지 확인
	 * 
	 * @param author
	 *            저자
	 */
	private boolean isMyContents(String author) {
		boolean isMine = false;
		try {
			// The cookie user id may hold several parts joined by the URL-encoded "|" ("%7C");
			// only the last part is compared.
			if (!Util.IsEmpty(Util.getCookieUserID(m_context)).equals("")) {
				String userAuthor = null;

				String userId = Util.getCookieUserID(m_context);
				String[] loginIdSplit = null;

				if (userId.contains(URLEncoder.encode("|"))) {
					loginIdSplit = userId.split(URLEncoder.encode("|"));
				}
				if (loginIdSplit != null) {
					userId = loginIdSplit[loginIdSplit.length - 1];
				}

				if (!Util.IsEmpty(userId).equals("")) {
					String[] userEmailSplit = null;
					String userEmail = author;

					if (userEmail.contains("|")) {
						userEmailSplit = userEmail.split("\\|");
					} else if (userEmail.contains("@@")) {
						userEmailSplit = userEmail.split("@@");
					}

					if (userEmailSplit != null && userEmailSplit[userEmailSplit.length - 1].contains("@")) {
						userAuthor = userEmailSplit[userEmailSplit.length - 1].split("@")[0];
					} else if (userEmailSplit != null) {
						userAuthor = userEmailSplit[userEmailSplit.length - 1];
					}
					// An author with neither separator leaves userAuthor null, so it is never
					// treated as the viewer's own; any exception also yields false.
					if (!Util.IsEmpty(userAuthor).equals("")) {
						if (userAuthor.equals(userId)) {
							isMine = true;
						}
					}
				}
			}
		} catch (Exception e) {

		}

		return isMine;
	}

	/***
	 * point 정보 가져오기
	 * 
	 * @param item
	 * @param PointType
	 */
	private int getPoint(JSONObject item, String PointType) {
		// A positive combined "download_streaming" price wins for either type; otherwise the
		// type-specific price is used.
		String point = JSONParser.getJSONString(JSONParser.getJSONObject(item, "point"), "download_streaming");
		// -1 is returned when no price parses. With download_streaming "0" and streaming missing,
		// 0 is returned; with download_streaming "0" and streaming "50", 50 is returned.
		int returnPoint = -1;
		if (!Util.IsEmpty(point).equals("")) {
			try {
				returnPoint = Integer.parseInt(point);
			} catch (Exception e) {

			}
			if (returnPoint > 0) {
				return returnPoint;
			}
		}

		point = JSONParser.getJSONString(JSONParser.getJSONObject(item, "point"), PointType);
		if (!Util.IsEmpty(point).equals("")) {
			try {
				returnPoint = Integer.parseInt(point);
			} catch (Exception e) {

			}
		}

		return returnPoint;
	}

	/***
	 * 나의 구매 내역이 스트리밍 다운로드 또는 PointType 과 동일한지
	 * 
	 * @param item
	 * @param PointType
	 */
	private boolean isBuy(JSONObject item, String PointType) {
		// A "download_streaming" purchase covers both types, while a "download" purchase does not
		// cover streaming.
		String buy = JSONParser.getJSONString(item, "buy");
		boolean isMyContentsBuy = false;
		if (buy.equals("download_streaming") || buy.equals(PointType)) {
			isMyContentsBuy = true;
		}
		return isMyContentsBuy;
	}

	protected enum DESC_MINE_TYPE {
		TEXT, HTML, URL
	}
}
