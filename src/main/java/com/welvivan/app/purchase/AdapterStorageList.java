/*
 * List adapter for stored content items held as JSON objects, one row per item with thumbnail,
 * name, type icon and publish date. getView reuses rows through a ViewHolder kept in each row's
 * tag, and setUI fills it from the item's ct_ fields. Edit mode, set through setEdit, decides
 * whether each row's delete button is visible. Tapping the button calls deleteStorageContents,
 * which deletes the record from the download database on a worker thread and then removes the item
 * from the adapter on the main thread through the Handler.
 */
package com.welvivan.app.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdapterStorageList extends ArrayAdapter<JSONObject> {
    private LayoutInflater			inflater;
    private Context					mContext;
    private ArrayList<ViewHolder> 	mViewHolderList;
    /**
     * Bound to the thread that builds the adapter; deletion posts its list changes through it.
     */
    private Handler 				mHandler;
    /**
     * False at first; setEdit redraws all rows so the delete buttons follow the new mode.
     */
    private boolean 				mIsEdit;
	
	public AdapterStorageList(Context context, int textViewResourceId, List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewHolderList = new ArrayList<ViewHolder>();
		mHandler = new Handler();
		mIsEdit = false;
	}
	
	public void setEdit(boolean isEdit) {
		mIsEdit = isEdit;
		this.notifyDataSetChanged();
	}
	
	private void setUI(int position, ViewHolder viewHolder)
	{
		JSONObject jsonData = getItem(position);
		// The position goes in the button's tag because rows are reused; a click reads the
		// position bound last.
		viewHolder.mBtnDown.setTag(position);
		
		//default img
		Bitmap bmp = null;
		// Fallback image: decoded from the stored file if it exists, or the bundled resource if
		// decoding fails; if the file is absent, bmp stays null.
		if(FileManager.existFile(mContext, "default_img_80x60"))
		{
			bmp = BitmapFactory.decodeFile(mContext.getFileStreamPath("default_img_80x60").getPath(), Util.getBitmapFactoryOption());
			if(bmp == null)
			{
				bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_default_57x57);
			}
		}

		viewHolder.mImgCtThumb.load(JSONParser.getJSONString(jsonData, "ct_thumbnail_middle"), true, true, bmp);
		viewHolder.mTextTitle.setText(JSONParser.getJSONString(jsonData, "ct_name"));
		
		String ctType = JSONParser.getJSONString(jsonData, "ct_type");
		// Maps the ct_type string to a content type and picks its icon; other types leave the icon
		// as it was.
		switch(Common.S2CT(ctType))
		{
			case CT_VIDEO: //동영상
				viewHolder.mImgContentType.setImageResource(R.drawable.img_video);
				break;
			case CT_AUDIO: //오디오
				viewHolder.mImgContentType.setImageResource(R.drawable.img_audio);
				break;
			case CT_PICTURE: //사진
				viewHolder.mImgContentType.setImageResource(R.drawable.img_img);
				break;
			case CT_TEXT://텍스트
				viewHolder.mImgContentType.setImageResource(R.drawable.img_text);
				break;
			case CT_PDF://PDF
				viewHolder.mImgContentType.setImageResource(R.drawable.img_pdf);
				break;
			case CT_Album://앨범
				viewHolder.mImgContentType.setImageResource(R.drawable.img_album);
				break;
			default:
				break;
		}
		
		viewHolder.mTextDate.setText(JSONParser.getJSONString(jsonData, "ct_pubDate"));
		// The click reads the position from the tag at click time rather than capturing it here.
		viewHolder.mBtnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteStorageContents((Integer)v.getTag());
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout, looks up its views once, hides the progress bar and turns
		// the shared button into a Delete button; reused rows read the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.purchase_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mProgressBarDownload = (ProgressBar)convertView.findViewById(R.id.progressBarDownload);
			viewHolder.mImgCtThumb = (WebImage)convertView.findViewById(R.id.imgCtThumb);
			viewHolder.mTextTitle = (TextView)convertView.findViewById(R.id.textTitle);
			viewHolder.mImgContentType = (ImageView)convertView.findViewById(R.id.imgContentType);
			viewHolder.mTextDate = (TextView)convertView.findViewById(R.id.textDate);
			viewHolder.mBtnDown = (Button)convertView.findViewById(R.id.btnDown); 
			viewHolder.mProgressBarDownload.setVisibility(View.GONE);
			viewHolder.mBtnDown.setBackgroundResource(R.drawable.btn_delete);
			viewHolder.mBtnDown.setText("Delete");
			mViewHolderList.add(viewHolder);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Visibility is set on every bind, since a reused row may have been drawn in the other
		// mode.
		if (mIsEdit) {
			viewHolder.mBtnDown.setVisibility(View.VISIBLE);
		} 
		else {
		    viewHolder.mBtnDown.setVisibility(View.GONE);	
		}
		setUI(position, viewHolder);		
		return convertView;
	}
	
	private void deleteStorageContents(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread: the record is deleted by ct_guid there, and the
				// adapter change is posted to the Handler's thread.
				final JSONObject json = getItem(position);
				DownloadDBConnector.deleteContentsInfo(mContext, JSONParser.getJSONString(json, "ct_guid"));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AdapterStorageList.this.remove(json);
						AdapterStorageList.this.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
    /**
     * Caches one row's views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
    	ProgressBar mProgressBarDownload;
        WebImage 	mImgCtThumb;
        TextView 	mTextTitle;
        ImageView 	mImgContentType;
        TextView 	mTextDate;
        Button 		mBtnDown;
    }
}
