package com.welvivan.app.media;

/**
 * One subtitle entry of an SMI file: its start time (ms) and its text (HTML).
 */
class smiData {
	/**
	 * Fixed once made: there are no setters.
	 */
	private long mTime;
	private String mText;

	smiData(long time, String text) {
		mTime = time;
		mText = text;
	}

	public long gettime() {
		return mTime;
	}

	public String gettext() {
		return mText;
	}
}
