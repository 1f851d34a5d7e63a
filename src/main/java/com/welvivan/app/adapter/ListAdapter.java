/*
 * Supplies list rows from a per-position view cache that subclasses fill through setReusableView,
 * and tells a handler when the last row of a full list is drawn. getView only reads that cache and
 * builds no views itself. DataSetChanged can clear the cache and run the resetChannelCategory
 * hook, which is empty here, before notifying the list.
 */
package com.welvivan.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.welvivan.app.Common;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ListAdapter extends ArrayAdapter<JSONObject> {

	protected int resource = 0;

	protected HashMap<String, View> mapView = new HashMap<String, View>();

	protected String url=null;

	protected Handler handlerMessage = null;

	private int maxCount;

	public ListAdapter(Context context, int textViewResourceId, List<JSONObject> objects, Handler handler,int count) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		handlerMessage = handler;
		this.maxCount = count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = null;

		try
		{
			// Message code 4 goes out only when the network flag is not set, maxCount is positive,
			// the list holds at least maxCount items and the last position is drawn; with maxCount
			// 20 and 20 items, drawing position 19 sends it.
			if (!Common.NETWORK_NOT_CONNECTED && 
				maxCount > 0 && getCount() >= maxCount && position == getCount() - 1 &&
				handlerMessage != null ) {
				handlerMessage.sendMessage(Message.obtain(handlerMessage, 4));
			}

			layoutItem = (LinearLayout)this.getReusableView(position);
		}
		catch (Exception ex) {
			Log.e(getClass().getName(), ex.toString());
		}

		return layoutItem;
	}

	protected View getReusableView(int position) {
		// Keys are the decimal position string, so position 3 is stored under "3".
		return mapView.get(Integer.toString(position));
	}

	protected void setReusableView(int position, View view) {
		mapView.put(Integer.toString(position), view);
	}

	protected void resetChannelCategory() {};

	private void resetAdapterCachingView() {
		mapView.clear();
	}

	/**
	 * Passing true empties the whole cache, so getView finds no views until subclasses store new
	 * ones.
	 */
	public void DataSetChanged(boolean isNavigated) {
		if (isNavigated) {
			this.resetChannelCategory();
			this.resetAdapterCachingView();
		}

		notifyDataSetChanged();
	}
}
