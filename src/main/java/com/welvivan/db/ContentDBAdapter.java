/*
 * Opens the app's single SQLite database through an SQLiteOpenHelper, which creates both tables on
 * first use. open() must be called before db is used; close() clears db and closes the helper, and
 * a second close does nothing.
 */
package com.welvivan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database of the app: the response cache (t_content) and the downloaded contents (download_contents).
 */
public class ContentDBAdapter {

	private static final String DATABASE_NAME = "welvivan.db";
	private static final int DATABASE_VERSION = 1;

	private final DatabaseHelper m_helper;
	public SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// url is the primary key, so there is one row per URL; ttl is 5 when a row is inserted
			// without it.
			db.execSQL("create table t_content (url text primary key, path text, ttl integer not null default 5);");
			db.execSQL("create table download_contents (ct_guid text primary key, path text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ContentDBAdapter(Context context) {
		m_helper = new DatabaseHelper(context);
	}

	public ContentDBAdapter open() {
		db = m_helper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (db != null) {
			db = null;
			m_helper.close();
		}
	}
}
