/*
 * Carries the positions handed to a map screen as a Serializable object. One constructor takes the
 * current point with a list of location strings. The other takes the current point with one named
 * nearby point.
 */
package com.welvivan.app.more;

import java.io.Serializable;
import java.util.ArrayList;

public class LBSMapData implements Serializable {
	private String mName;
	private double mCurrentLatitude;
	private double mCurrentLongitude;
	private double mNearbyLatitude;
	private double mNearbyLongitude;
	private ArrayList<String> mLocationList;
	private int mClickPosition;
	
	/**
	 * Fixed so that serialized instances stay readable as long as the fields keep their shape.
	 */
	private static final long serialVersionUID = 1490144203274756650L;

	/**
	 * Leaves mName null and both nearby coordinates at 0.
	 */
	public LBSMapData(double latitude, double longitude, ArrayList<String> locationList, int clickPosition) {
		mCurrentLatitude = latitude;
		mCurrentLongitude = longitude;
		mLocationList = locationList;
		mClickPosition = clickPosition;
	}

	/**
	 * Leaves mLocationList null, so getLocationList returns null for objects built this way.
	 */
	public LBSMapData(double latitude, double longitude, double nearbyLatitude, double nearbyLongitude, String Name,
			int clickPosition) {
		mCurrentLatitude = latitude;
		mCurrentLongitude = longitude;

		mNearbyLatitude = nearbyLatitude;
		mNearbyLongitude = nearbyLongitude;
		mName = Name;
		mClickPosition = clickPosition;
	}

	public double getCurrentLatitude() {
		return this.mCurrentLatitude;
	}

	public double getCurrentLongitude() {
		return this.mCurrentLongitude;
	}

	public ArrayList<String> getLocationList() {
		return this.mLocationList;
	}

	public String getName() {
		return this.mName;
	}

	public double getNearbyLatitude() {
		return this.mNearbyLatitude;
	}

	public double getNearbyLongitude() {
		return this.mNearbyLongitude;
	}
	
	public int getClickPosition(){
		return this.mClickPosition;
	}
}
