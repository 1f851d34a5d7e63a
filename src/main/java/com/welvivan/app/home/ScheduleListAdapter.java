/*
 * Binds schedule JSON items to rows showing a time range, a title and a now-marker, reading one of
 * two field layouts chosen by the IsAPI2 flag.
 */
package com.welvivan.app.home;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.adapter.ListAdapter;

import java.util.List;

import org.json.JSONObject;

public class ScheduleListAdapter extends ListAdapter {

	/**
	 * Shared across getView calls; it only holds the holder of the row currently being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater = null;
	private boolean mIsAPI2;

	public ScheduleListAdapter(Context context, int textViewResourceId, List<JSONObject> objects,
			Handler handler, boolean IsAPI2, int maxCount) { 
		super(context, textViewResourceId, objects, handler, maxCount);
		mIsAPI2 = IsAPI2;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {		
		try{			
			JSONObject item = this.getItem(position);
			
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(resource, parent, false);
				
				holder.textTime = (TextView) view.findViewById(R.id.text_time);
				
				holder.textTitle = (TextView) view.findViewById(R.id.text_title);
				holder.imgNow = (ImageView) view.findViewById(R.id.imgNow);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			// With IsAPI2, start and end are shown as given. Otherwise from and to must have at
			// least four characters read as HHMM, so 0930 and 1100 show as 09:30~11:00.
			if (mIsAPI2) {
				String from_time = Util.S2Linux(item.getString("start"));
				String to_time = Util.S2Linux(item.getString("end"));
				
				holder.textTime.setText(from_time + "~" + to_time);
			} else {
				String from_time = Util.S2Linux(item.getString("from"));
				String to_time = Util.S2Linux(item.getString("to"));
				
				holder.textTime.setText(from_time.substring(0, 2) + ":" + from_time.substring(2, 4) + "~" + to_time.substring(0, 2) + ":" + to_time.substring(2, 4));
			}
			
			holder.textTitle.setText(Util.S2Linux(item.getString("name")).trim());
			
			// A non-empty nowProgramID marks position 0 as current with the marker and a red
			// title, and greys the other rows. When it is empty, the marker and colour are left
			// unchanged.
			if (!item.getString("nowProgramID").equals("")) {
				if (position == 0) {
					holder.imgNow.setVisibility(View.VISIBLE);
					holder.textTitle.setTextColor(0xFFEA403A);
				} else {
					holder.imgNow.setVisibility(View.GONE);
					holder.textTitle.setTextColor(0xFF616162);
				}
			}
			
		}catch (Exception e) {
			// A missing key or a short time string is only logged, and the partly bound view is
			// still returned.
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView textTime;
		TextView textTitle;
		ImageView imgNow;
	}

}
