/*
 * Shows a content item's description and opens its PDF when the left play button is tapped.
 * onCreate lets the superclass set up the inherited fields, then fills the text or web description
 * by descType, shows the button with a PDF look and picks the PDF address out of the item's data
 * array. onClick checks payment first, then network, and either hands a stored file to an outside
 * PDF viewer or passes the address to ActPDFView.
 */
package com.welvivan.app.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.module.JSONParser;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDetailPDF extends ActDetailContent {
    
    private String ct_url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        try {
        	switch (descType) {
	    	case TEXT:
				((ScrollView)findViewById(R.id.scrollTextDesc)).setVisibility(View.VISIBLE);
				// compareTo returning zero means the flag is exactly "Y"; a missing key throws,
				// and the outer catch then skips all later setup, including the play button and
				// ct_url.
				if(jsonItem.getString("ct_no_title").compareTo("Y") == 0)
					textDesc.setText(jsonItem.getString("ct_name"));
				else {
					textDesc.setSelected(true);
					textDesc.setText(JSONParser.getJSONString(jsonItem, "ct_desc"));
				}
	    		break;
			case HTML:
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.setVerticalScrollbarOverlay(true);
				webDesc.loadDataWithBaseURL("", "<body style=\"margin:0px;" +
						"padding:0px;\">" + jsonItem.getString("ct_desc"), "text/html", "utf-8", null);
				break;
			case URL:
		        break;
	    	}
	        
	        left_playButton = (ImageView)findViewById(R.id.left_playButton);
	        left_playButton.setVisibility(View.VISIBLE);
	        left_playButton.setOnClickListener(this);
	        left_playButton.setBackgroundResource(R.drawable.btn_pdf_selector);
	        
        	JSONArray data = jsonItem.getJSONArray("data");
			
			// If several entries have type "pdf" the last one wins; if none match, ct_url stays
			// null.
			for(int i = 0; i < data.length(); i++) {
				JSONObject data_item = data.getJSONObject(i);
				if(data_item.getString("type").compareTo("pdf") == 0)
					ct_url = data_item.getString("url");
			}
        } catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onClick(View v) {
		try {		
			if(left_playButton == v) {				
				// Returning here, as at the network check, also skips super.onClick at the end.
				if(isNeedPlaymentStreaming(jsonItem)) {
					Common.alertDialogOkMessage_Show(R.string.need_payment, this);
					return;
				}
				
				// Stored items skip this check because they are opened from a local path.
				if(Common.NETWORK_NOT_CONNECTED && !isStorageContentsList) {
					Common.alertDialogOkMessage_Show(
							R.string.failure_of_network_title, 
							R.string.failure_of_network_message, 
							this, false);
					
					return;
				}
				
	    		// Stored items open the file path through ACTION_VIEW; other items go to
	    		// ActPDFView with the address as the "pdf_url" extra.
	    		if(isStorageContentsList) {
	    			File imageFile = new File(ct_url);
	            	Intent intent = new Intent();
	            	intent.setAction(android.content.Intent.ACTION_VIEW);
	            	intent.setDataAndType(Uri.fromFile(imageFile), "application/pdf");
	            	try {
	            		startActivity(intent);
	            	} catch (ActivityNotFoundException e) {
	            		// A missing PDF viewer is caught here, so super.onClick still runs after
	            		// the toast.
	            		Toast.makeText(m_context, "There is no PDF Program", Toast.LENGTH_SHORT).show();
	            	}
				} else {				
	    			Intent intent = new Intent(this, ActPDFView.class);
	    			intent.putExtra("pdf_url", ct_url);
	    			startActivity(intent);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		super.onClick(v);
	}
}
