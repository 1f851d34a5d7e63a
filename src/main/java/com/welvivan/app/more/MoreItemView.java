/*
 * Builds the "more" panel by inflating the moreitem layout into itself and binding its text rows.
 * Two checkboxes are kept in step with the SHARE_MORE_INFO preferences. Row taps are reported to
 * an OnLayoutClickListener as MORE_LINK_TYPE values. The constructor restores the saved checkbox
 * states and hides the nearby-place rows unless the station's lbs config has show set to "true".
 * The text setters either fill a row or hide it, and the getters read back the displayed text.
 */
package com.welvivan.app.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.module.JSONParser;
import com.welvivan.service.LocationProviderService;

public class MoreItemView extends LinearLayout {

	/**
	 * Name of the preference file that holds the checkbox keys below.
	 */
	public static final String SHARE_MORE_INFO = "SHARE_MORE_INFO";
	
	public static final String NETWORK_CHECKED = "NETWORK_CHECKED";
	public static final String NOTIFICATION_CHECKED = "NOTIFICATION_CHECKED";
	public static final String NEARBY_CHURCH_CHECKED = "NEARBY_CHURCH_CHECKED";
	
	public enum MORE_LINK_TYPE{URL,TEL,MAP,STORAGE,MEMBER,TIMELINE,CHANNEL,NOTIFICATION_CHANNELS,NEARBY_CHURCH};
	
	public interface OnLayoutClickListener{
		public void onLayoutClick(MORE_LINK_TYPE type);
	}
	
	/**
	 * Stays false while the constructor restores the saved checkbox states. Restoring
	 * NEARBY_CHURCH_CHECKED then saves the value without starting or stopping the location
	 * service. It is set true as the constructor's last step.
	 */
	private boolean isStarted = false;
	
	private TextView name;
	private TextView institute;
	private TextView location;
	private TextView url;
	private TextView tel;
	private TextView version;
	private TextView txtMoreLbs1;
	private TextView txtMoreLbs2;
	
	private LinearLayout layoutInstitute;
	private LinearLayout layoutLocation;
	private LinearLayout layoutUrl;
	private LinearLayout layoutTel;
	private LinearLayout layoutMessage;
	private LinearLayout layoutStorage;
	private LinearLayout layoutTimeLine;
	private LinearLayout layoutChannels;
	private LinearLayout layoutNotificationChannels;
	
	private LinearLayout layoutLBSList;
	private LinearLayout layoutLBSCheck;
	
	private CheckBox checkBoxNetwork;
	private CheckBox checkBoxLBS;
	
	/**
	 * Set by setOnLayoutClickListener and given the MORE_LINK_TYPE of each tapped row.
	 */
	protected OnLayoutClickListener listenerLayoutClick = null; 
	
	public void setOnLayoutClickListener(OnLayoutClickListener listener){
		listenerLayoutClick = listener;
	}
	
	public MoreItemView(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.moreitem, this, true);
		
		name = (TextView)findViewById(R.id.MoreName);
		institute = (TextView)findViewById(R.id.MoreInstitute);
		location = (TextView)findViewById(R.id.MoreLocation);
		url = (TextView)findViewById(R.id.MoreURL);
		tel = (TextView)findViewById(R.id.MoreTel);
		version = (TextView)findViewById(R.id.MoreVersion);
		txtMoreLbs1 = (TextView)findViewById(R.id.txtMoreLbs1);
		txtMoreLbs2 = (TextView)findViewById(R.id.txtMoreLbs2);
		
		// Both LBS labels keep their layout text and get a space and the station's lbs title
		// appended.
		txtMoreLbs1.setText( txtMoreLbs1.getText() + " " + JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "title"));
		txtMoreLbs2.setText( txtMoreLbs2.getText() + " " + JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "title"));
		
		
		layoutInstitute = (LinearLayout)findViewById(R.id.MoreLinearInstitute);
		layoutLocation = (LinearLayout)findViewById(R.id.MoreLinearLocation);
		layoutUrl = (LinearLayout)findViewById(R.id.MoreLinearUrl);
		layoutTel = (LinearLayout)findViewById(R.id.MoreLinearTel);
		layoutMessage = (LinearLayout)findViewById(R.id.MoreLinearMessage);
		layoutStorage = (LinearLayout)findViewById(R.id.MoreLinearStorage);
		layoutTimeLine = (LinearLayout)findViewById(R.id.MoreLinearTimeLine);
		layoutChannels = (LinearLayout)findViewById(R.id.MoreLinearChannels);
		layoutNotificationChannels = (LinearLayout)findViewById(R.id.MoreLinearNotificationChannels);
		
		layoutLBSList = (LinearLayout) findViewById(R.id.layoutLBSList);
		layoutLBSCheck = (LinearLayout) findViewById(R.id.layoutLBSCheck);
		
		checkBoxNetwork = (CheckBox) findViewById(R.id.checkBoxNetwork);
		// Each toggle is written to NETWORK_CHECKED and committed at once.
		checkBoxNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalSharePreference share = new LocalSharePreference(getContext(), SHARE_MORE_INFO);
				share.addValueEditor(NETWORK_CHECKED, isChecked);
				share.commit();
			}
		});
		
		checkBoxLBS = (CheckBox) findViewById(R.id.checkBoxLBS);
		checkBoxLBS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalSharePreference share = new LocalSharePreference(getContext(), SHARE_MORE_INFO);
				share.addValueEditor(NEARBY_CHURCH_CHECKED, isChecked);
				share.commit();
				
				// Only toggles made after construction act on LocationProviderService: checking
				// starts it and unchecking stops it.
				if(isStarted == true){
					Intent intent = new Intent(getContext(), LocationProviderService.class);
					
					if(isChecked)
						getContext().startService(intent);
					else
						getContext().stopService(intent);
				}
			}
		});
		
		
		// setChecked fires the listeners above only when the saved value differs from the layout
		// state. With nothing saved, the network box defaults to checked and the nearby box to
		// unchecked.
		LocalSharePreference share = new LocalSharePreference(getContext(), SHARE_MORE_INFO);
		checkBoxNetwork.setChecked((Boolean) share.getValue(NETWORK_CHECKED, true));
		checkBoxLBS.setChecked((Boolean) share.getValue(NEARBY_CHURCH_CHECKED, false));
		
		// Each row forwards its tap as the matching MORE_LINK_TYPE, and the location row reports
		// MAP.
		layoutLocation.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listenerLayoutClick != null)
					listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.MAP);
			}
		});

		layoutUrl.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listenerLayoutClick != null)
					listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.URL);
			}
		});
		layoutTel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listenerLayoutClick != null)
					listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.TEL);
			}
		});
		layoutMessage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.MEMBER);
			}
		});
		layoutStorage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listenerLayoutClick != null)
					listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.STORAGE);
			}
		});
		layoutTimeLine.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.TIMELINE);
			}
		});
		layoutChannels.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.CHANNEL);
			}
		});
		layoutNotificationChannels.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.NOTIFICATION_CHANNELS);
			}
		});
				
		
		// The nearby list row gets its click handler only when lbs.show is "true". Otherwise
		// txtMoreLbs1, the list row and the check row are hidden, while txtMoreLbs2 keeps its
		// visibility.
		if(JSONParser.getJSONString(JSONParser.getJSONObject(Config.station, "lbs"), "show").equals("true")){		
			layoutLBSList.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					listenerLayoutClick.onLayoutClick(MORE_LINK_TYPE.NEARBY_CHURCH);
				}
			});
			
		}else{
			txtMoreLbs1.setVisibility(View.GONE);
			layoutLBSList.setVisibility(View.GONE);
			layoutLBSCheck.setVisibility(View.GONE);
		}
	
		isStarted = true;
	}
	public void setName(String name){
		this.name.setText(name);
	}
	public String getName(){
		return name.getText().toString();
	}
	public void setInstitute(String name){
		// Otherwise the whole row is hidden. Nothing in this class makes it visible again, so a
		// later value only sets text that is not shown.
		if(Util.IsEmpty(name) != ""){
			institute.setText(name);
		}else{
			layoutInstitute.setVisibility(View.GONE);
		}
	}
	public void setLocation(String name){
		// Hiding the location row also removes the tap target that reports MAP.
		if(Util.IsEmpty(name) != ""){
			location.setText(name);
		}else{
			layoutLocation.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns the displayed text, which is the layout's own text if setLocation hid the row
	 * instead of setting it.
	 */
	public String getLocation(){
		return location.getText().toString();
	}
	public void setUrl(String name){
		if(Util.IsEmpty(name) != ""){
			url.setText(name);
		}else{
			layoutUrl.setVisibility(View.GONE);
		}
	}
	public String getUrl(){
		return url.getText().toString();
	}
	public void setTel(String name){
		if(Util.IsEmpty(name) != ""){
			tel.setText(name);
		}else{
			layoutTel.setVisibility(View.GONE);
		}
	}
	public String getTel(){
		return tel.getText().toString();
	}
	
	public void setVersion(String name){
		version.setText(name);
	}
	
	
	
}
