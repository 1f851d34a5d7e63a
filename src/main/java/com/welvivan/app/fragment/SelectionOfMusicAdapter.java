/*
 * Fills music list rows from JSONObject items: thumbnail, artist and title. getView inflates
 * selection_of_music_item or reuses a row, and in both cases puts that row's ViewHolder in the
 * mViewHolder field. setUI then writes through that field, so it must only run right after getView
 * has set the holder for the same row. Items come from the list passed to the constructor.
 */
package com.welvivan.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.control.WebImage;
import com.welvivan.module.JSONParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionOfMusicAdapter extends ArrayAdapter<JSONObject>
{
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the row being bound; it is overwritten on every getView call.
	 */
	private ViewHolder mViewHolder;
	
	public SelectionOfMusicAdapter(Context context, int resource, int textViewResourceId, List<JSONObject> objects)
	{
		super(context, resource, textViewResourceId, objects);
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Artist visibility is set in both branches because a reused row may still hide or show it
	 * from an earlier item.
	 */
	private void setUI(int position)
	{
		JSONObject item = getItem(position);
		
		JSONArray thumb = JSONParser.getJSONArray(item, "thumbnail");
		// A thumbnail loads only when the thumbnail array is non-empty, taking a url through
		// getValidStringInJSONArray.
		if(thumb != null && thumb.length() > 0) {
			mViewHolder.mThumb.load(JSONParser.getValidStringInJSONArray(thumb, "url"), true, true);
		}
		
		if(!JSONParser.getJSONString(item, "artist").equals(""))	{
			mViewHolder.mTxtAuthor.setText(JSONParser.getJSONString(item, "artist"));
			mViewHolder.mTxtAuthor.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mTxtAuthor.setVisibility(View.GONE);
		}
		
		mViewHolder.mTxtMusic.setText(JSONParser.getJSONString(item, "title"));
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.selection_of_music_item, null);

			mViewHolder = new ViewHolder();
			mViewHolder.mThumb = (WebImage)convertView.findViewById(R.id.imgThumb);
			mViewHolder.mTxtAuthor = (TextView)convertView.findViewById(R.id.txtAuthor);
			mViewHolder.mTxtMusic = (TextView)convertView.findViewById(R.id.txtMusic);
			
			// The holder is tagged on the new row so later reuse can skip the findViewById
			// lookups.
			convertView.setTag(mViewHolder);
		}
		else 
		{
			mViewHolder = (ViewHolder)convertView.getTag();
		}

		setUI(position);
		return convertView;
	}

	/**
	 * Caches the three child views of one row.
	 */
	private class ViewHolder
	{
		WebImage mThumb;
		TextView mTxtAuthor;
		TextView mTxtMusic;
	}
}
