/*
 * Builds list rows for content items held as JSON objects. Each row is inflated once, filled with
 * a thumbnail, type icon, title, live status and publish date, then stored through the base
 * adapter's reusable-view cache. Later getView calls for a cached position only refresh the
 * right-hand button, which setLinkView switches between a disabled arrow and a delete button
 * according to isEditLayout. changeLinkView sets that flag and posts message 2 to the handler
 * given at construction. Confirming a delete posts message 9 with the row position.
 */
package com.welvivan.app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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

public class ContentListAdapter extends ListAdapter {

	/**
	 * Obtained once in the constructor and reused for every row that is built.
	 */
	private LayoutInflater inflater = null;
	private boolean isEditLayout = false;
	private Context m_context;
	
	public ContentListAdapter(Context context, int textViewResourceId, List<JSONObject> objects, Handler handler, int maxCount) {
		super(context, textViewResourceId, objects, handler, maxCount);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = context;
	}
	
	public void changeLinkView(boolean clickEdit) {	        
        if (clickEdit) 
        	isEditLayout = true;
        else 
        	isEditLayout = false;             
		// The flag only changes a row's button when setLinkView runs again for that row; message 2
		// goes to the handler passed to the constructor.
		handlerMessage.sendMessage(Message.obtain(handlerMessage, 2));    	
	}
	
	private void setLinkView(int position) {
		// Relies on the row already being cached, which is why getView stores a new row before
		// calling this method.
		View itemList = getReusableView(position);    	    	
		ImageView image = (ImageView)itemList.findViewById(R.id.btn_arrow);	
		if (isEditLayout) {
        	// The position is kept on the button so the OK listener can read it back from the
        	// touched view.
        	image.setTag(Integer.valueOf(position));
        	image.setImageResource(R.drawable.btn_delete);
			image.setEnabled(true);
			// Only ACTION_DOWN opens the dialog, and each press opens a new one; returning true
			// consumes every touch event on the button.
			image.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:							
						new AlertDialog.Builder(m_context).setTitle(R.string.delete_contents)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Integer position = (Integer)v.getTag();
								// Message 9 carries the row position in arg1 and 0 in arg2.
								handlerMessage.sendMessage(Message.obtain(handlerMessage, 9, position.intValue(), 0));	
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();							
						break;
					default:
						break;
					}
				return true;
				}					
			});
		}
		else {
			image.setImageResource(R.drawable.btn_arrow);
			image.setEnabled(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The base adapter returns the cached row for this position, or null when none has been
		// stored yet.
		LinearLayout layoutItem = (LinearLayout) super.getView(position, convertView, parent);	
		//Reuse the cached layout of this item
		if (layoutItem!=null) 
			setLinkView(position);
		//Load data and make layout and set to list
		else {
			// If a required key such as ct_type is missing, getString throws and the stack trace
			// is printed. The partly filled row is then returned without being cached, so it is
			// built again on the next call.
			try {
				//Get JSonobject from object array of list adapter.
				JSONObject item = getItem(position);
			
				//Make Layout file for single item of list
				layoutItem = new LinearLayout(getContext().getApplicationContext());
				inflater.inflate(R.layout.content_list, layoutItem, true);	
				
				//Live icon is drawn semi-transparent
				ImageView imgLive = (ImageView) layoutItem.findViewById(R.id.imgLive);
				imgLive.setAlpha(160);
				
				//Load thumbnail
				final WebImage imgCtThumb = (WebImage) layoutItem.findViewById(R.id.imgCtThumb);
				imgCtThumb.setTag(Integer.valueOf(position));
				
				//Read image from internal memory
				if(FileManager.existFile(m_context, "default_img_80x60") == true){
					// A placeholder saved in the app's private files is preferred; if decoding
					// returns null, the bundled default drawable is used instead.
					Bitmap bmp = BitmapFactory.decodeFile(m_context.getFileStreamPath("default_img_80x60").getPath(), Util.getBitmapFactoryOption());
					if(bmp!=null)
						imgCtThumb.setImageBitmap(bmp);
					else
						imgCtThumb.setImageResource(R.drawable.img_default_57x57); 	//Put default image
				}
				else
					imgCtThumb.setImageResource(R.drawable.img_default_57x57); 	//Put default image
				
				//Display thumbnail from url in JSON response
				boolean enableCache =  true;
				boolean disableThread = true;
				// The ct_thumbnail URL is loaded into the same view, replacing the placeholder set
				// above.
				imgCtThumb.load(JSONParser.getJSONString(item, "ct_thumbnail"), enableCache, disableThread);
					
				//Add Type Image either Movie 	|| Audio || Picture || Pdf || Album || Text					
				ImageView imgContentType = (ImageView) layoutItem.findViewById(R.id.imgContentType);
				// A type that matches none of these six strings leaves the icon's visibility as
				// the layout defines it.
				if(item.getString("ct_type").compareTo("movie") == 0){
					imgContentType.setImageResource(R.drawable.img_video);
					imgContentType.setVisibility(View.VISIBLE);
				}
				else if(item.getString("ct_type").compareTo("audio") == 0){
					imgContentType.setImageResource(R.drawable.img_audio);
					imgContentType.setVisibility(View.VISIBLE);
				}
				else if(item.getString("ct_type").compareTo("picture") == 0){
					imgContentType.setImageResource(R.drawable.img_img);
					imgContentType.setVisibility(View.VISIBLE);
				}						
				else if(item.getString("ct_type").compareTo("pdf") == 0){
					imgContentType.setImageResource(R.drawable.img_pdf);
					imgContentType.setVisibility(View.VISIBLE);
				}						
				else if(item.getString("ct_type").compareTo("ialbum") == 0){
					imgContentType.setImageResource(R.drawable.img_album);
					imgContentType.setVisibility(View.VISIBLE);
				}						
				else if(item.getString("ct_type").compareTo("text") == 0){
					imgContentType.setImageResource(R.drawable.img_text);
					imgContentType.setVisibility(View.VISIBLE);
				}
				
				//Display Title name
				TextView textTitle = (TextView) layoutItem.findViewById(R.id.textTitle);
				textTitle.setText(Util.S2Linux(item.getString("ct_name")));

				//Display live icon
				if(item.getString("ct_type").compareTo("audio") == 0 || item.getString("ct_type").compareTo("movie") == 0){
					JSONObject data_item = null;
					try {
						JSONArray data = item.getJSONArray("data");
						data_item = data.getJSONObject(0);				
						if(data_item.getString("live").compareTo("true") == 0){
							if(data_item.getString("live_on").equals("true"))
								imgLive.setImageResource(R.drawable.icon_live);
							else
								imgLive.setImageResource(R.drawable.icon_live_off);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				//Display publish date			
				TextView textDate = (TextView) layoutItem.findViewById(R.id.textDate);
				textDate.setText(item.getString("ct_pubDate"));
				
				// The row is cached before setLinkView so that getReusableView can find it.
				setReusableView(position, layoutItem);
				setLinkView(position);				
			} catch(Exception e) {
				e.printStackTrace();
			}	
		}
			return layoutItem;
		}	
}
