/*
 * Supplies a detail panel as an inner support Fragment, DetailContents, which getFragment always
 * returns as the same instance. DetailContents inflates the panel and caches its views in a
 * ViewHolder. The host then fills the panel with setContentsDesign and shows or hides sections
 * with the show* methods. The like button posts like or unlike requests on a background thread and
 * reports success through DetailBtnClickListener.setProperty. The holder exists only after
 * onCreateView, so calls into DetailContents belong after onCreateViewCalled has fired.
 */
package com.welvivan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.control.WebImage;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class FragmentDetailContents extends FragmentView {

	/**
	 * Created once with the wrapper, so every getFragment call hands out this one fragment.
	 */
	private DetailContents fragmentDetailContents = new DetailContents(); 
	private DetailBtnClickListener btnClickListener;
	private CallBackOnCreateViewListener onCreateViewListener;
	/**
	 * When false, the description scroll area is hidden in onCreateView and setContentsDesign
	 * ignores mDesc.
	 */
	private boolean withDetailDesc;
	
	public FragmentDetailContents(DetailBtnClickListener listner, CallBackOnCreateViewListener onCreateViewListener, boolean desc){
		btnClickListener = listner;
		this.onCreateViewListener = onCreateViewListener;
		withDetailDesc = desc;
	}
	
	/**
	 * Fired as the last step of onCreateView, once every holder field is assigned; from then on
	 * setContentsDesign and the show* methods can touch views.
	 */
	public interface CallBackOnCreateViewListener{
		void onCreateViewCalled();
	}
	/**
	 * btnLikeClick runs before any like request starts. setProperty runs after a like or unlike
	 * returns code "000", and after the login dialog comes back with result 602.
	 */
	public interface DetailBtnClickListener{
		void btnLikeClick();
		void btnCommentClick();
		void setProperty();
	}
	
	@Override
	public Fragment getFragment() {
		return fragmentDetailContents;
	}
	
	public class DetailContents extends Fragment {

		private ViewHolder holder;
		/**
		 * Sent as ct_idx in like and unlike requests; it stays null until setContentsDesign
		 * receives a non-empty value.
		 */
		private String mCtGuid;
		/**
		 * "true" makes a tap unlike and "false" makes it like. Only setContentsDesign changes
		 * this, so a finished request flips nothing until the host pushes new info.
		 */
		private String mLikeIt = "false";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View view = inflater.inflate(R.layout.fragment_detail_contents, null);
			holder = new ViewHolder();
			holder.layoutDetailContents = (LinearLayout) view.findViewById(R.id.layoutDetailContents);
			holder.imgChThumb = (WebImage) view.findViewById(R.id.imgChThumb);
			holder.textCtName = (TextView) view.findViewById(R.id.textCtName);
			holder.textDate = (TextView) view.findViewById(R.id.textDate);
			holder.layoutCountData = (LinearLayout) view.findViewById(R.id.layoutCountData);
			holder.layoutTrafficCount = (LinearLayout) view.findViewById(R.id.layoutTrafficCount);
			holder.textViewCount = (TextView)view.findViewById(R.id.textViewCount);
			holder.layoutLikeCount = (LinearLayout) view.findViewById(R.id.layoutLikeCount);
			holder.textLikeCount = (TextView)view.findViewById(R.id.textLikeCount);
			holder.layoutCommentCount = (LinearLayout) view.findViewById(R.id.layoutCommentCount);
			holder.textCommentCount = (TextView)view.findViewById(R.id.textCommentCount);
			holder.layoutChatCount = (LinearLayout) view.findViewById(R.id.layoutChatCount);
			holder.textChatCount = (TextView)view.findViewById(R.id.textChatCount);
			holder.btnLike = (Button) view.findViewById(R.id.btnLike);
			holder.btnComment = (Button) view.findViewById(R.id.btnComment);
			holder.detailProgress = (ProgressBar)view.findViewById(R.id.detailProgress);
			holder.scrollTextDesc = (ScrollView)view.findViewById(R.id.scrollTextDesc);
			holder.textDesc = (TextView)view.findViewById(R.id.textDesc);
			
			// Without a description, the content block wraps its height, gets the contentDetail
			// background, and the description scroll is removed from the layout.
			if (withDetailDesc == false) {
				// LayoutParams 변경
				holder.layoutDetailContents.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				holder.layoutDetailContents.setBackgroundColor(getResources().getColor(R.color.contentDetail));
				
				// 설명부분 가림
				holder.scrollTextDesc.setVisibility(View.GONE);
			}
			
			holder.btnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A logged-out tap sends no request; it opens the login dialog with request
					// code 506, which onActivityResult checks.
					if (Util.isLogin(getActivity())) {
						btnClickListener.btnLikeClick();

						// A value that is neither "true" nor "false" sends nothing, though
						// btnLikeClick has already fired.
						if (Util.IsEmpty(mLikeIt).equals("true")) {
							// A visible progress bar marks a request in flight, so a second tap
							// while it shows starts nothing.
							if (holder.detailProgress.getVisibility() != View.VISIBLE) {
								contentsUnlike();
							}

						} else if (Util.IsEmpty(mLikeIt).equals("false")) {
							if (holder.detailProgress.getVisibility() != View.VISIBLE) {
								contentsLike();
							}
							
						}
					} else {
						Intent intent = new Intent(getActivity(), TransparentLoginDialog.class);
						startActivityForResult(intent, 506);
					}
				}
			});

			holder.btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnClickListener.btnCommentClick();
				}
			});
			
			if(onCreateViewListener != null){
				onCreateViewListener.onCreateViewCalled();
			}
			return view;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request 506 with result 602 is consumed here, and it returns without calling
			// super; every other pair falls through to super.
			switch (requestCode) {
			case 506:
				switch (resultCode) {
				case 602:
					btnClickListener.setProperty();
					return;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Reads the shown count, adds one and writes it back: "4" becomes "5". Empty or
		 * non-numeric text, or text that is not a String, throws. The exception is caught and
		 * printed, and the count stays unchanged.
		 */
		public void increaseCommentCount(){
			try{
				int nCount = Integer.parseInt((String)holder.textCommentCount.getText());
				nCount++;
				
				holder.textCommentCount.setText(Integer.toString(nCount));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Like the other show* methods, false sets GONE so the view takes no space, true sets
		 * VISIBLE, and visibility is written only when it differs.
		 */
		public void showAllCountDesign(boolean show){
			if(show == false){
				if(holder.layoutCountData.getVisibility() != View.GONE){
					holder.layoutCountData.setVisibility(View.GONE);
				}
			}else{
				if(holder.layoutCountData.getVisibility() != View.VISIBLE){
					holder.layoutCountData.setVisibility(View.VISIBLE);
				}
			}
		}
		
		public void showTrafficDesign(boolean show){
			if(show == false){
				if(holder.layoutTrafficCount.getVisibility() != View.GONE){
					holder.layoutTrafficCount.setVisibility(View.GONE);
				}
			}else{
				if(holder.layoutTrafficCount.getVisibility() != View.VISIBLE){
					holder.layoutTrafficCount.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Hides or shows the like count together with the like button.
		 */
		public void showLikeDesign(boolean show){
			if(show == false){
				if(holder.layoutLikeCount.getVisibility() != View.GONE){
					holder.layoutLikeCount.setVisibility(View.GONE);
				}
				if(holder.btnLike.getVisibility() != View.GONE){
					holder.btnLike.setVisibility(View.GONE);
				}
			}else{
				if(holder.layoutLikeCount.getVisibility() != View.VISIBLE){
					holder.layoutLikeCount.setVisibility(View.VISIBLE);
				}
				if(holder.btnLike.getVisibility() != View.VISIBLE){
					holder.btnLike.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Hides or shows the comment count together with the comment button.
		 */
		public void showCommentDesign(boolean show){
			if(show == false){
				if(holder.layoutCommentCount.getVisibility() != View.GONE){
					holder.layoutCommentCount.setVisibility(View.GONE);
				}
				if(holder.btnComment.getVisibility() != View.GONE){
					holder.btnComment.setVisibility(View.GONE);
				}
			}else{
				if(holder.layoutCommentCount.getVisibility() != View.VISIBLE){
					holder.layoutCommentCount.setVisibility(View.VISIBLE);
				}
				if(holder.btnComment.getVisibility() != View.VISIBLE){
					holder.btnComment.setVisibility(View.VISIBLE);
				}
			}
		}
		
		public void showChatDesign(boolean show){
			if(show == false){
				if(holder.layoutChatCount.getVisibility() != View.GONE){
					holder.layoutChatCount.setVisibility(View.GONE);
				}
			}else{
				if(holder.layoutChatCount.getVisibility() != View.VISIBLE){
					holder.layoutChatCount.setVisibility(View.VISIBLE);
				}
			}
		}
		
		public void showDateDesign(boolean show){
			if(show == false){
				if(holder.textDate.getVisibility() != View.GONE){
					holder.textDate.setVisibility(View.GONE);
				}
			}else{
				if(holder.textDate.getVisibility() != View.VISIBLE){
					holder.textDate.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		/**
		 * 프로그래스바 보이기
		 * @param show true 이면 show
		 */
		private void showProgress(boolean show){
			// Called from worker threads, so each change is posted to run on the progress bar's UI
			// thread. Hiding uses INVISIBLE, which the like button's check also reads as idle.
			if(show == true){
				holder.detailProgress.post(new Runnable() {
					@Override
					public void run() {
						holder.detailProgress.setVisibility(View.VISIBLE);
					}
				});
			}else{
				holder.detailProgress.post(new Runnable() {
					@Override
					public void run() {
						holder.detailProgress.setVisibility(View.INVISIBLE);
					}
				});
			}
			
		}
		
		/**
		 * On a new thread, POSTs ver=1 and ct_idx to the like endpoint with cookies stored for
		 * that URL and parsed against DOMAIN. Any network or JSON exception is printed, and the
		 * progress bar is hidden in every case.
		 */
		private void contentsLike(){
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgress(true);

					try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("ver", "1");
						param.put("ct_idx", mCtGuid);
						
						
						Cookie[] cookies = Util.parseCookieString(
								Util.getCookie(getActivity(), URL.LIKE_ADD_API2), URL.DOMAIN);
						String strLike = HttpRequest.getString(getActivity(),
								URL.LIKE_ADD_API2, HttpRequest.Method.POST, param, false, false, cookies);

						JSONObject objLike = new JSONObject(strLike);
						String resLike = HttpRequest.getWelvivanAPI2ResultCode(objLike);
						if(resLike.equals("000")){
							// This runs on the worker thread, not the UI thread.
							btnClickListener.setProperty();
						}else{
							Log.w(getClass().getName(), HttpRequest.getWelvivanAPI2ResultMSG(objLike));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					showProgress(false);
				}
			}).start();
		}

		/**
		 * Same flow as contentsLike, aimed at the unlike endpoint.
		 */
		private void contentsUnlike() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgress(true);

					try {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("ver", "1");
						param.put("ct_idx", mCtGuid);
						
						
						Cookie[] cookies = Util.parseCookieString(
								Util.getCookie(getActivity(), URL.UNLIKE_ADD_API2), URL.DOMAIN);
						String strUnlike = HttpRequest.getString(getActivity(),
								URL.UNLIKE_ADD_API2, HttpRequest.Method.POST, param, false, false, cookies);

						JSONObject objUnlike = new JSONObject(strUnlike);
						String resUnlike = HttpRequest.getWelvivanAPI2ResultCode(objUnlike);
						
						if(resUnlike.equals("000")){
							btnClickListener.setProperty();
						}else{
							Log.w(getClass().getName(), HttpRequest.getWelvivanAPI2ResultMSG(objUnlike));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					showProgress(false);
				}
			}).start();
		}

		
		/**
		 * Each field is applied only when Util.IsEmpty gives something other than "", so empty
		 * fields keep what is already shown and partial updates work. Call it after onCreateView.
		 */
		public void setContentsDesign(DetailContentsInfo su) {
			if (Util.IsEmpty(su.mCtGuid).equals("") == false) {
				mCtGuid = su.mCtGuid;
			}

			if (Util.IsEmpty(su.mIsLike).equals("") == false) {
				mLikeIt = su.mIsLike;
			}

			if (Util.IsEmpty(su.mChThumb).equals("") == false) {
				holder.imgChThumb.load(su.mChThumb, true);
			}
			if (Util.IsEmpty(su.mCtName).equals("") == false) {
				holder.textCtName.setText(Util.IsEmpty(su.mCtName));
			}

			if (Util.IsEmpty(su.mDate).equals("") == false) {
				holder.textDate.setText(Util.IsEmpty(su.mDate));
			}

			if (Util.IsEmpty(su.mViewCount).equals("") == false) {
				holder.textViewCount.setText(Util.IsEmpty(su.mViewCount));
			}

			if (Util.IsEmpty(su.mLikeCount).equals("") == false) {
				holder.textLikeCount.setText(Util.IsEmpty(su.mLikeCount));
			}

			// Reads mLikeIt after the possible update above; if su.mIsLike was empty, the
			// background reflects the previous state.
			if (Util.IsEmpty(mLikeIt).equals("true")) {
				holder.btnLike.setBackgroundResource(R.drawable.btn_like_status);
			} else {
				holder.btnLike.setBackgroundResource(R.drawable.btn_like);
			}

			if (Util.IsEmpty(su.mCommentCount).equals("") == false) {
				holder.textCommentCount.setText(Util.IsEmpty(su.mCommentCount));
			}

			if (Util.IsEmpty(su.mChatCount).equals("") == false) {
				try {
					// The parsed value is discarded, so this only validates. "12" is shown, while
					// "12a" is logged and the old text stays.
					Integer.parseInt(su.mChatCount);
					holder.textChatCount.setText(Util.IsEmpty(su.mChatCount));

				} catch (NumberFormatException e) {
					Log.w(getClass().getName(), "chat count is not number");
				}

			}

			if (Util.IsEmpty(su.mDesc).equals("") == false && withDetailDesc) {
				holder.textDesc.setText(Util.IsEmpty(su.mDesc));
			}
			// The block is made visible on every call, even when no field changed.
			holder.layoutDetailContents.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Filled anew on each onCreateView; every DetailContents method dereferences it.
	 */
	private class ViewHolder{
		ProgressBar detailProgress;
		LinearLayout layoutDetailContents;
		WebImage imgChThumb;
		TextView textCtName;
		TextView textDate;
		
		LinearLayout layoutCountData;
		LinearLayout layoutTrafficCount;
		TextView textViewCount;
		LinearLayout layoutLikeCount;
		TextView textLikeCount;
		LinearLayout layoutCommentCount;
		TextView textCommentCount;
		LinearLayout layoutChatCount;
		TextView textChatCount;
		ScrollView scrollTextDesc;
		TextView textDesc;
		Button btnLike;
		Button btnComment;
	}
}
