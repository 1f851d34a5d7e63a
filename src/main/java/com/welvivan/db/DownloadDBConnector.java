/*
 * Keeps one descriptor file per ct_guid, with its path stored in the download_contents table.
 * Every method opens its own DownloadDBAdapter and closes it in finally, so no state is shared
 * between calls. addContentsInfo writes a stream to a timestamp-named file and records it, and
 * getContentsInfo reopens it. deleteContentsInfo reads that file as JSON and deletes the files it
 * lists before removing the descriptor and its row. existData and getAllContentsPrimaryKey only
 * query the table.
 */
package com.welvivan.db;

import android.content.Context;
import android.database.Cursor;

import com.welvivan.module.FileManager;
import com.welvivan.net.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadDBConnector {
	
	/**
	 * Null when no row exists or any step fails; otherwise the caller owns and must close the
	 * stream.
	 */
	public static InputStream getContentsInfo(Context context, String ct_guid) {
		DownloadDBAdapter m_contentsDBA = null;
		InputStream iStream = null;
		Cursor cursorC = null;
		try {
			m_contentsDBA = new DownloadDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			// The table name is formatted in as a quoted identifier while the guid is bound as a
			// parameter.
			sql = String.format("select path from '%s' where ct_guid=?;", "download_contents");
			cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { ct_guid });
			if (cursorC.getCount() > 0) {
				if (cursorC.moveToFirst()) {
					String filePath = cursorC.getString(0);
					iStream = context.openFileInput(filePath);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursorC != null) {
				cursorC.close();
			}
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		
		return iStream;
	}
	
	/*
	 *   check for all stored get_contents's pk
	 *   as array list format
	 */
	public static ArrayList<String> getAllContentsPrimaryKey(Context context) {
		DownloadDBAdapter m_contentsDBA = null;
		Cursor cursor = null;
		ArrayList<String> list_ctGuid = null;
		try {
			m_contentsDBA = new DownloadDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			sql = String.format("select ct_guid from '%s';", "download_contents");
			cursor = m_contentsDBA.db.rawQuery(sql, null);
			// Yields null rather than an empty list when the table has no rows or the query fails.
			if (cursor.getCount() > 0) {
				list_ctGuid = new ArrayList<String>();
				cursor.moveToFirst();
				String ct_guid;
				do {
					ct_guid = cursor.getString(0);
					list_ctGuid.add(ct_guid);
					cursor.moveToNext();
				}while (!cursor.isAfterLast());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		
		return list_ctGuid;
	}
	
	/*
	 * check if such data already exist
	 */
	public static boolean existData(Context context, String ct_guid) {
		DownloadDBAdapter m_contentsDBA = null;
		
		try {
			m_contentsDBA = new DownloadDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			sql = String.format("select path from '%s' where ct_guid=?;", "download_contents");
			Cursor cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { ct_guid });
			// Any matching row means true; an exception also ends in false.
			if(cursorC.getCount() != 0) {
				return true;
			}
			
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		
		return false;
	}
	
	/*
	 * remove such stored get_contents
	 */
	public static void deleteContentsInfo(Context context, String ct_guid) {
		DownloadDBAdapter m_contentsDBA = null;
		Cursor cursorC = null;
		try {
			m_contentsDBA = new DownloadDBAdapter(context);
			m_contentsDBA.open();
			String sql = String.format("select path from '%s' where ct_guid=?;", "download_contents");
			cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { ct_guid });
			if (cursorC.getCount() > 0) {
				if (cursorC.moveToFirst()) {
					String filePath = cursorC.getString(0);
					// The stored file is parsed as JSON whose data array holds objects with a url
					// field, each treated as a local file path to delete.
					InputStream iStreamRes = context.openFileInput(filePath);
					String res = HttpRequest.s2s(iStreamRes);
					JSONObject jObject = new JSONObject(res);
					for (int i=0;i<jObject.getJSONArray("data").length();i++) {
						// Each entry is wrapped separately, so one bad entry does not stop
						// deletion of the rest.
						try {
							String url = jObject.getJSONArray("data").getJSONObject(i).getString("url");
							File file = new File(url);
							file.delete();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached only after the descriptor was read and parsed; a failure there
					// leaves both the file and the row in place.
					FileManager.deleteFile(context, filePath);
					sql = String.format("delete from '%s' where ct_guid=?;", "download_contents");
					m_contentsDBA.db.execSQL(sql, new Object[] { ct_guid });
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursorC != null) {
				cursorC.close();
			}
			
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
	}
	
	/**
	 * Saves the stream under a millisecond-count .dat name first, then repoints an existing row or
	 * inserts a new one; returns true only if every step finishes.
	 */
	public static boolean addContentsInfo(Context context, String ct_guid, InputStream iStream) {
		boolean bSuccess = false;
		DownloadDBAdapter m_contentsDBA = null;
		Cursor cursorC = null;
		try {
			//save content file to disk
			String fileName = String.format("%s.dat", String.valueOf(System.currentTimeMillis()));
			FileManager.saveFile(context, fileName, iStream);
			m_contentsDBA = new DownloadDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			boolean bUpdate = false;
			sql = String.format("select path from '%s' where ct_guid=?;", "download_contents");
			cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { ct_guid });
			if (cursorC.getCount() > 0) {
				bUpdate = true;
			}
			
			//update database
			if (bUpdate) {
				sql = String.format("update '%s' set path=? where ct_guid=?;", "download_contents");
				m_contentsDBA.db.execSQL(sql, new Object[] { fileName, ct_guid });
			}
			else {
				sql = String.format("insert into '%s'(ct_guid,path) values(?,?);", "download_contents");
				m_contentsDBA.db.execSQL(sql, new Object[] { ct_guid, fileName });
			}
			bSuccess = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursorC != null) {
				cursorC.close();
			}
			
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		return bSuccess;
	}	

}
