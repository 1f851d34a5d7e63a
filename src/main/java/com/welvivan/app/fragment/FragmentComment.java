/*
 * Wraps a support-library Fragment that lists a content's comments page by page and lets a
 * logged-in user add one. The inner Comments fragment fetches pages of PAGE_PER_COUNT items from
 * the comment list API on a worker thread, with the stored cookies, and applies them on the main
 * thread through a Handler. Scrolling to the last row asks for the next page while mCurrentPage is
 * not past mTotalPageCount. Writing asks for login first when needed, keeps a successful login
 * until onResume, then opens an edit dialog; a posted comment raises the count on the detail
 * fragment and reloads page 1.
 */
package com.welvivan.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * The comments of a content: a paged list, and writing a comment (login first).
 */
public class FragmentComment extends FragmentView {

	public static final String CT_GUID = "ct_guid";

	private Comments fragmentComments;

	/**
	 * The content guid travels in the arguments bundle so that a Comments instance recreated by
	 * the FragmentManager can still read it in onCreateView.
	 */
	public FragmentComment(String ctGuid) {
		fragmentComments = new Comments();
		Bundle args = new Bundle();
		args.putString(CT_GUID, ctGuid);
		fragmentComments.setArguments(args);
		fragmentComments.mOwner = this;
	}

	@Override
	public Fragment getFragment() {
		return fragmentComments;
	}

	/**
	 * static, so that the FragmentManager can make it again
	 */
	public static class Comments extends Fragment {

		/**
		 * Items asked for per page, sent as the count parameter.
		 */
		private static final int PAGE_PER_COUNT = 20;

		/** null when the system made this fragment again */
		private FragmentComment mOwner;

		private String mCtGuid;
		private Handler mHandler;

		private View mLayoutReply;
		private ImageView mImgClose;
		private ListView mListComment;
		private ProgressBar mCommentProgress;

		private ArrayList<JSONObject> mComments = new ArrayList<JSONObject>();
		private CommentListAdapter mAdapter;

		/**
		 * isGetList is true from the start of getCommentList until its result is applied on the
		 * main thread; the scroll listener and getCommentList both check it, so at most one list
		 * request runs at a time.
		 */
		private boolean isGetList = false;
		private boolean isWriteAfterLogin = false;
		private int mCurrentPage = 1;		// next page to ask for
		/**
		 * Total pages as last reported by the server; it stays 0 until the first page arrives,
		 * which keeps the scroll listener from paging before then.
		 */
		private int mTotalPageCount = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_comment, container, false);

			mCtGuid = getArguments() != null ? getArguments().getString(CT_GUID) : null;
			mHandler = new Handler();

			mLayoutReply = view.findViewById(R.id.layout_reply);
			mImgClose = (ImageView) view.findViewById(R.id.imgClose);
			mListComment = (ListView) view.findViewById(R.id.listComment);
			mCommentProgress = (ProgressBar) view.findViewById(R.id.commentProgress);

			mAdapter = new CommentListAdapter(getActivity(), mComments);
			// A cache colour hint of 0 lets the list's background show through while it scrolls.
			mListComment.setCacheColorHint(0);
			mListComment.setAdapter(mAdapter);
			mListComment.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: with 20 items and 8 rows visible from row 12, 12 + 8 == 20, so the
					// next page is asked for if mCurrentPage, say 2, is at most mTotalPageCount,
					// say 3; totalItemCount > 0 keeps an empty list from triggering.
					if (totalItemCount > 0 && isGetList == false && (firstVisibleItem + visibleItemCount == totalItemCount)
							&& mCurrentPage <= mTotalPageCount) {
						getCommentList(false);
					}
				}
			});

			mLayoutReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.isLogin(getActivity())) {
						showCommentDialog();
					} else {
						Intent intent = new Intent(getActivity(), TransparentLoginDialog.class);
						startActivityForResult(intent, Common.REQ_LOGIN);
					}
				}
			});

			mImgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeComment();
				}
			});

			// The counters and mComments belong to the fragment and outlive its view, so they are
			// reset on each view creation before page 1 is fetched with refresh.
			mCurrentPage = 1;
			mTotalPageCount = 0;
			mComments.clear();
			getCommentList(true);

			return view;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == Common.REQ_LOGIN && resultCode == Common.RES_LOGIN_SUCCESS) {
				// the dialog is shown once this screen runs again
				isWriteAfterLogin = true;
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onResume() {
			super.onResume();
			// The flag is cleared before the dialog opens, so a later resume does not show it
			// again.
			if (isWriteAfterLogin) {
				isWriteAfterLogin = false;
				showCommentDialog();
			}
		}

		/**
		 * removes this fragment and tells the screen
		 */
		private void closeComment() {
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				fm.beginTransaction().remove(this).commit();
			}
			if (mOwner != null && mOwner.closeFragmentListener != null) {
				mOwner.closeFragmentListener.onCloseFragment();
			}
		}

		private void showProgress(boolean show) {
			if (mCommentProgress != null) {
				mCommentProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

		private void showCommentDialog() {
			FragmentDialog dialog = FragmentDialog.newInstance(FragmentDialog.EDITTEXT_DIALOG, false);
			// The text entered in the dialog goes to addComment when its OK listener fires.
			dialog.setEditCommentOkListener(new FragmentDialog.EditCommentOkListener() {
				@Override
				public void onFinishEditDialog(String inputText) {
					addComment(inputText);
				}
			});
			dialog.show(getFragmentManager(), FragmentDialog.class.getName());
		}

		/**
		 * asks the server for a page of comments
		 * @param refresh true: page 1, replacing the list
		 */
		private void getCommentList(final boolean refresh) {
			// A call made while a request runs is dropped, not queued; a scroll during loading
			// triggers again only after the running request ends.
			if (isGetList) {
				return;
			}
			isGetList = true;
			showProgress(true);

			// The activity is read on the main thread before the worker starts; it is null if the
			// fragment is already detached.
			final Context context = getActivity();
			// Example: a refresh asks for page 1 whatever mCurrentPage is; otherwise, with
			// mCurrentPage at 3, page 3 is asked for and success sets mCurrentPage to 4.
			final int page = refresh ? 1 : mCurrentPage;

			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONArray items = null;
					int totalPage = 0;
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("ver", "1");
						params.put("ct_idx", mCtGuid);
						params.put("page", Integer.toString(page));
						params.put("count", Integer.toString(PAGE_PER_COUNT));

						// The cookie string stored for the list URL is parsed into Cookie objects
						// for the request.
						Cookie[] cookies = Util.parseCookieString(
								Util.getCookie(context, URL.COMMENT_LIST_API2), URL.DOMAIN);
						String http = HttpRequest.getString(context, URL.COMMENT_LIST_API2,
								HttpRequest.Method.GET, params, false, false, cookies);

						JSONObject response = new JSONObject(http);
						// Only result code "000" counts as success; any other code is logged with
						// the server's message and leaves items null.
						if (HttpRequest.getWelvivanAPI2ResultCode(response).equals("000")) {
							items = JSONParser.getJSONArray(response, "items");
							try {
								// A total_page that is not a whole number becomes 0, which stops
								// further paging.
								totalPage = Integer.parseInt(JSONParser.getJSONString(response, "total_page"));
							} catch (NumberFormatException e) {
								totalPage = 0;
							}
						} else {
							Log.w(getClass().getName(), HttpRequest.getWelvivanAPI2ResultMSG(response));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Copies into finals so the posted Runnable can read them.
					final JSONArray resultItems = items;
					final int resultTotalPage = totalPage;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On failure the list and the page counters stay as they were and only
							// the busy flag and progress bar are reset, so the next scroll retries
							// the same page.
							if (resultItems != null) {
								if (refresh) {
									// The old items are dropped only once new ones have arrived,
									// so a failed refresh keeps the current list.
									mComments.clear();
								}
								for (int i = 0; i < resultItems.length(); i++) {
									JSONObject item = JSONParser.getJSONObject(resultItems, i);
									if (item != null) {
										mComments.add(item);
									}
								}
								// Advances from the page that was asked for, not from
								// mCurrentPage, which a refresh ignores.
								mCurrentPage = page + 1;
								mTotalPageCount = resultTotalPage;
								mAdapter.notifyDataSetChanged();
							}
							isGetList = false;
							showProgress(false);
						}
					});
				}
			}).start();
		}

		/**
		 * sends a new comment; on success the list is read again and the count goes up
		 */
		private void addComment(final String text) {
			// Text that is blank after trimming is not sent.
			if (Util.IsEmpty(text).trim().equals("")) {
				return;
			}
			showProgress(true);

			final FragmentActivity context = getActivity();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// code starts as "", so an exception before the server answers counts as
					// failure.
					String code = "";
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("ver", "1");
						params.put("ct_idx", mCtGuid);
						params.put("cmt", text);

						Cookie[] cookies = Util.parseCookieString(
								Util.getCookie(context, URL.COMMENT_ADD_API2), URL.DOMAIN);
						String http = HttpRequest.getString(context, URL.COMMENT_ADD_API2,
								HttpRequest.Method.POST, params, false, false, cookies);

						JSONObject response = new JSONObject(http);
						code = HttpRequest.getWelvivanAPI2ResultCode(response);
						if (!code.equals("000")) {
							Log.w(getClass().getName(), HttpRequest.getWelvivanAPI2ResultMSG(response));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					final boolean success = code.equals("000");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showProgress(false);
							if (success) {
								FragmentManager fm = getFragmentManager();
								// The detail screen is looked up by the tag
								// FragmentDetailContents.class.getName(); if it is absent or of
								// another type, no count is changed.
								Fragment detail = (fm == null) ? null : fm.findFragmentByTag(FragmentDetailContents.class.getName());
								if (detail instanceof FragmentDetailContents.DetailContents) {
									((FragmentDetailContents.DetailContents) detail).increaseCommentCount();
								}
								// The list is rebuilt from page 1; if a list request is still
								// running, this call returns without fetching.
								getCommentList(true);
							} else if (isAdded()) {
								// The isAdded() check above keeps the dialog from opening once the
								// fragment has left its activity.
								Common.alertDialogOkMessage_Show(R.string.fail_connection, context);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * one comment: the writer and the text
	 */
	private static class CommentListAdapter extends ArrayAdapter<JSONObject> {
		private LayoutInflater mInflater;

		public CommentListAdapter(Context context, List<JSONObject> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused, so only its two texts are set again.
			if (view == null) {
				view = mInflater.inflate(R.layout.list_comment_item, parent, false);
			}
			JSONObject item = getItem(position);
			((TextView) view.findViewById(R.id.txtUserName)).setText(JSONParser.getJSONString(item, "usr_nm"));
			((TextView) view.findViewById(R.id.txtComment)).setText(JSONParser.getJSONString(item, "cmt"));
			return view;
		}
	}
}
