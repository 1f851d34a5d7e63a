/*
 * Backs a list of thumbnail rows from a list of strings: each row's image view is given its string
 * as its tag and handed, along with the row position, to a WebImageListScheduler that the adapter
 * creates once and reuses for every row.
 */
package com.welvivan.app.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welvivan.app.R;
import com.welvivan.module.WebImageListScheduler;

import java.util.List;

public class ThumbnailListAdapter extends ArrayAdapter<String> {
	public WebImageListScheduler imgLoder = null;
	private int		m_layoutId;
	private Context m_context;
	private ImageView imgThumb;
	
	private LayoutInflater inflater =  null;

	public ThumbnailListAdapter(Context context, int ResourceId, List<String> objects) {
		super(context, ResourceId, objects);

		m_context = context;
		m_layoutId = ResourceId;
        
        inflater = (LayoutInflater)m_context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
        
        imgLoder = new WebImageListScheduler(m_context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String item = getItem(position);

        // A null entry yields a null row view rather than an inflated one.
        if (item == null) return null;
        
        // Recycled rows are reused, and only new rows are inflated, with attachToRoot false so the
        // list attaches them itself.
        if (convertView == null) {
        	convertView = inflater.inflate(m_layoutId, parent, false);
        }
        	
        imgThumb = (ImageView)convertView.findViewById(R.id.img_thumb);
        	
        imgThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        // The tag is reset on every call because a recycled view may still carry an earlier row's
        // string.
        imgThumb.setTag(item);
        	
        imgLoder.DisplayImage(item, imgThumb, position);
        
        return convertView;
	}
}
