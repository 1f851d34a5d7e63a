package com.welvivan.db;

import android.content.Context;

/**
 * The download_contents table, which lives in the app's one database (see ContentDBAdapter).
 */
public class DownloadDBAdapter extends ContentDBAdapter {

	/**
	 * Same file and helper as ContentDBAdapter. No table of its own is created.
	 */
	public DownloadDBAdapter(Context context) {
		super(context);
	}
}
