/*
 * Carries a paged list's state, namely current and total page, request URL and parameters,
 * serialized list items and an extra string map, through Android Parcels. writeToParcel and
 * readFromParcel must keep the same order: two ints, the URL, the parameter map via writeValue,
 * the list string, then a count followed by that many key/value string pairs. put and getHashMap
 * give access to the extra map, which starts empty in both constructors.
 */
package com.welvivan.app.backup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackupListDataParcel implements Parcelable {
	
	public static final String LIST_DATA_PARCEL_NAME = "ListDataParcel";
	
	 /**
	  * The Parcelable framework uses CREATOR to rebuild instances through the private Parcel
	  * constructor.
	  */
	 public static final Parcelable.Creator<BackupListDataParcel> CREATOR
     = new Parcelable.Creator<BackupListDataParcel>() {
 	  public BackupListDataParcel createFromParcel(Parcel in) {
 	      return new BackupListDataParcel(in);
	  }
	
	  public BackupListDataParcel[] newArray(int size) {
	      return new BackupListDataParcel[size];
	  } 
	};
	
	public int currentPage;
	public int totalPage;
	public String url;	
	public Map<String, String> params;
	public String listItems;
	public HashMap<String, String> mapItems;

	
	public BackupListDataParcel(int currentPage, int totalPage, String url, Map <String, String>params,String listItems) {	
			
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		this.url = url;
		this.params = params;
		this.listItems = listItems;
		mapItems = new HashMap<String, String>();

	}
	
	/**
	 * mapItems must exist before reading because readFromParcel only adds entries to it.
	 */
	private BackupListDataParcel(Parcel in) {
		this.mapItems = new HashMap<String,String>();	
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void readFromParcel(Parcel in) {
		try
		{
			this.currentPage = in.readInt();
			this.totalPage = in.readInt();
			this.url = in.readString();
			// params was written with writeValue, so it is read back with readValue and an
			// unchecked cast.
			this.params = (Map<String, String>) in.readValue(BackupListDataParcel.class.getClassLoader());
			this.listItems = in.readString();
						
			// A map with two entries reads count 2 and then four strings: key, value, key, value.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = in.readString();
				String value = in.readString();
				this.mapItems.put(key, value);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try
		{
			dest.writeInt(this.currentPage);
			dest.writeInt(this.totalPage);
			dest.writeString(this.url);
			dest.writeValue(this.params);
			dest.writeString(this.listItems);
			dest.writeInt(mapItems.size());
			Iterator<String> it = this.mapItems.keySet().iterator();
			
			while( it.hasNext() ) {
				String key = it.next();
				dest.writeString(key);
				dest.writeString(this.mapItems.get(key));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void put(String key, String value) {
		this.mapItems.put(key, value);
	}
	
	/**
	 * Returns the field itself, so the caller's changes show up in the next writeToParcel.
	 */
	public HashMap<String, String> getHashMap() {
		return this.mapItems;
	}
}
