/*
 * Builds the rows of a friend list from JSON objects. Each row shows a display name, the st_name
 * text, a thumbnail and a send icon. When the base ListAdapter returns a view for the position,
 * that view is used as is; otherwise a row is inflated, filled and handed back to the base class
 * with setReusableView. Touching a row's send icon opens TransparencySend for that item, passing
 * its thumbnail, guid and name as extras.
 */
package com.welvivan.app.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.adapter.ListAdapter;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListAdapter extends ListAdapter {
	/**
	 * Obtained once in the constructor from the layout inflater system service and used for every
	 * new row.
	 */
	private LayoutInflater inflater					= null;
	private Context m_context;
	
	public FriendListAdapter(Context context, int textViewResourceId, 
			List<JSONObject> objects, Handler handler, int maxCount) {
		super(context, textViewResourceId, objects, handler, maxCount);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = context;
	}
	
	/**
	 * Rows report disabled, so the list's own item click never fires; the send icon's touch
	 * listener is the row's only action.
	 */
	@Override
	public boolean isEnabled(int position) { return false; }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = (LinearLayout) super.getView(position, convertView, parent);
		
		try {
			// A non-null view from the base adapter is treated as already built for this position
			// and returned without being refilled.
			if(layoutItem != null) return layoutItem;
			
			JSONObject item = getItem(position);
			
			layoutItem = new LinearLayout(getContext());
			inflater.inflate(resource, layoutItem, true);
				
			TextView textName = (TextView) layoutItem.findViewById(R.id.textName);
			JSONArray jsonitem = new JSONArray();
			// The tag value is wrapped in a one-entry array, and that entry is read back as an
			// object holding "name".
			jsonitem.put(item.get("tag"));
			int length = jsonitem.length();
			
			if(length!=0)
			{
				JSONObject user_name = (JSONObject) jsonitem.get(0);
				// The tag's name is shown when it is neither an empty string nor the text "null";
				// otherwise st_name is shown instead, and st_name also fills textStation below.
				if ((!Util.IsEmpty(user_name.getString("name")).equals("")) && 
				    (!Util.IsEmpty(user_name.getString("name")).equals("null"))   )
				{
					textName.setText(user_name.getString("name"));	
				}
				else
				{
					textName.setText(item.getString("st_name"));
				}
			}
			else
			{
				textName.setText(item.getString("st_name"));
			}
				
			TextView textStation = (TextView) layoutItem.findViewById(R.id.textStation);
			textStation.setText(item.getString("st_name"));
			
			ImageView sendMessage = (ImageView) layoutItem.findViewById(R.id.LayoutSendMessage);
			// The position is stored on the view, and the listener reads it back from the tag when
			// touched.
			sendMessage.setTag(position);
			sendMessage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean bRet = false;
					
					switch(event.getAction())
					{
						// The intent fires on the press itself, not on release; returning true
						// claims the gesture, so its later events come back to this listener.
						case MotionEvent.ACTION_DOWN :
							bRet = true;
							
							JSONObject item = getItem((Integer) v.getTag());
							Intent intent = new Intent(m_context, TransparencySend.class);
							intent.putExtra("thumb", JSONParser.getJSONString(item, "st_thumbnail"));
							intent.putExtra("id", JSONParser.getJSONString(item, "st_guid"));
							intent.putExtra("name", JSONParser.getJSONString(item, "st_name"));
							getContext().startActivity(intent);
							break;
					}
					
					return bRet;
				}
			});
			
			WebImage imgStThumb = (WebImage) layoutItem.findViewById(R.id.imgStThumb);
			
			
			// Placeholder order: first a default image saved in app file storage, if it exists and
			// decodes; otherwise the bundled drawable. The remote st_thumbnail then loads over the
			// placeholder.
			if (FileManager.existFile(m_context, "default_img_80x60")) {
				 Bitmap bmp = 
					BitmapFactory.decodeFile(m_context.getFileStreamPath("default_img_80x60").getPath(),
							Util.getBitmapFactoryOption());
				 
				 if(bmp!=null)	imgStThumb.setImageBitmap(bmp);
				 else	imgStThumb.setImageResource(R.drawable.img_default_57x57);
			 }
			 else {
				 imgStThumb.setImageResource(R.drawable.img_default_57x57);
			 }
			 imgStThumb.load(item.getString("st_thumbnail"), true, true);
			 
			// Registers the finished row with the base adapter under its position. If any earlier
			// step throws, the exception is printed and the layout built so far is returned.
			setReusableView(position, layoutItem);
		} catch(Exception e) { e.printStackTrace(); }
		
		return layoutItem;
	}
}
