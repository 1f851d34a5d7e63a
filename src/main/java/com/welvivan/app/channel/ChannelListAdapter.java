/*
 * Builds each row of a channel list: the channel name, station name, thumbnail and, for live
 * channels, an on or off badge. In ALL_CATEGORY_LIST mode a row shows a category header when its
 * category differs from the last header shown. That comparison uses previousCategory, which is
 * shared across getView calls, so headers depend on the order in which rows are built.
 * resetChannelCategory clears it so that the next row shows its header again.
 */
package com.welvivan.app.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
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

import org.json.JSONObject;

public class ChannelListAdapter extends ListAdapter {
	private LayoutInflater inflater;
	/**
	 * Category of the last header shown. An empty value means no header has been shown since the
	 * last reset.
	 */
	private String previousCategory = "";
	/**
	 * Used by the constructor that takes no listType.
	 */
	private ActChannel.ChannelStyle m_listType = ActChannel.ChannelStyle.ALL_CATEGORY_LIST;
	private Context m_context;

	public ChannelListAdapter(Context context, int textViewResourceId, List<JSONObject> objects, Handler handler, int maxCount) {
		super(context, textViewResourceId, objects, handler, maxCount);
		m_context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ChannelListAdapter(Context context, int textViewResourceId, List<JSONObject> objects, Handler handler, ActChannel.ChannelStyle listType, int maxCount) {
        super(context, textViewResourceId, objects, handler, maxCount);
        m_context = context;
        m_listType = listType;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = (LinearLayout) super.getView(position, convertView, parent);

		// A non-null view from the base class is returned unchanged, skipping all the building
		// below.
		if (layoutItem != null) {
			return layoutItem;
		}

		try {
		    final JSONObject item = getItem(position);
		    final LinearLayout view = new LinearLayout(getContext());
		    layoutItem = view;
           	inflater.inflate(resource, view, true);
			final TextView textName = (TextView) view.findViewById(R.id.textName);
			textName.setText(item.getString("ch_name"));
			final TextView textDesc = (TextView) view.findViewById(R.id.textStation);			
			textDesc.setText(item.getString("st_name"));

			try{
			    // Row 0 shows any non-empty category. A later row shows it only when it differs
			    // from the previous header. For example, categories A, A, B give headers on rows 0
			    // and 2.
			    if(m_listType == ActChannel.ChannelStyle.ALL_CATEGORY_LIST) { 
	        		if(position == 0) {
	        			if(!Util.IsEmpty(item.getString("category")).equals("")) {
                            final TextView textCategory = (TextView) view.findViewById(R.id.text_category);
                            textCategory.setVisibility(View.VISIBLE);
                            textCategory.setText(Util.IsEmpty(item.getString("category")));
        	        		previousCategory = Util.IsEmpty(item.getString("category"));
	        			}        		        				        			
	        		} else {	        			
	        			if(!Util.IsEmpty(item.getString("category")).equals("") 
	        					 && !Util.IsEmpty(item.getString("category")).equals(previousCategory)) {
	        			    final TextView textCategory = (TextView) view.findViewById(R.id.text_category);
	        			    textCategory.setVisibility(View.VISIBLE);
	        			    textCategory.setText(Util.IsEmpty(item.getString("category")));
	        				previousCategory = Util.IsEmpty(item.getString("category"));	
	        			}
	        		}
			    } else {
			    	// Other list styles show no headers and instead tint the channel name with
			    	// design.color_ch_title. An unparsable color is ignored.
			    	final String color = JSONParser.getJSONString( JSONParser.getJSONObject(item, "design"), "color_ch_title");
			    	if (!color.equals("")) {
			    		try {
			    			textName.setTextColor(Color.parseColor( color ) );
			    		} catch(Exception e) {			    			
			    		}
			    	}		    	
			    }  		
			} catch(Exception e) {		
	            e.printStackTrace();
			}		    
			
			// Live channels get a badge at alpha 160, shown as on only when live_on is "true".
			if(item.getString("ch_type").equals("live_video") || item.getString("ch_type").equals("live_audio")) {
				final ImageView imgLive = (ImageView) view.findViewById(R.id.imgLive);
	            imgLive.setAlpha(160);
	            imgLive.setVisibility(View.VISIBLE);
	            if(Util.IsEmpty(item.getString("live_on")).equals("true"))
	            	imgLive.setImageResource(R.drawable.icon_live); 
	            else
	        	    imgLive.setImageResource(R.drawable.icon_live_off);	        	
			}
			final WebImage imgChThumb = (WebImage) view.findViewById(R.id.imgChThumb);
			// Placeholder order is a downloaded default_img_channel file if it decodes, and
			// otherwise the bundled 57x57 image. The real thumbnail then loads over it.
			if (FileManager.existFile(m_context, "default_img_channel")) {
				final Bitmap bmp = BitmapFactory.decodeFile(m_context.getFileStreamPath("default_img_channel").getPath(), Util.getBitmapFactoryOption());
				if (bmp != null) {
					imgChThumb.setImageBitmap(bmp);
				} else {
					imgChThumb.setImageResource(R.drawable.img_default_57x57);
				}
			} else {
				imgChThumb.setImageResource(R.drawable.img_default_57x57);
			}
			
			imgChThumb.load(item.getString("ch_thumbnail"), true, true);
		    // Records the finished row for this position with the base class.
		    setReusableView(position, view);
		} catch(Exception e) {		    
			e.printStackTrace();
		}		
		
		// If building fails after the view was created, the partly filled view is returned. If it
		// fails in getItem, null is returned.
		return layoutItem;
	}

	@Override
	public void resetChannelCategory() {
		// Clearing this makes the next row built show its category header again.
		previousCategory = "";
	}
}
