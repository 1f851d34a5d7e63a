/*
 * Caches downloaded content in app-private files, keyed by URL in the t_content table, and prunes
 * entries that go unused. The static listUsedContents holds the shared state: getContent adds each
 * URL it serves to it. Calls run in order: startCacheContentsManagement, then reads, then
 * endCacheContentsManagement. The last call ages every row not read since the start and then
 * removes the rows and files whose ttl has reached zero. addContent saves a stream to a new file
 * and points the URL's row at it. clearDBTable wipes all files and rows.
 */
package com.welvivan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.welvivan.module.FileManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;


public class ContentDBConnector {
	
	/**
	 * URLs served since the session began, each held once; null means no session is open, and
	 * updateTTL spares exactly these URLs from ageing.
	 */
	private static ArrayList<String> listUsedContents = null;
	
	/**
	 * Discards any list already gathered, so usage counts only from this point on.
	 */
	public static void startCacheContentsManagement() {
		listUsedContents = new ArrayList<String>();
	}
	
	/**
	 * Called only after the cached file was opened, so only reads that succeeded count as use;
	 * without an open session a list is created here anyway.
	 */
	private static void addCacheContents(Context context, String url) {
		if (listUsedContents != null) {
			ArrayList<String> listUsedContentsClone = (ArrayList<String>) listUsedContents.clone();
			//skip urls that are already recorded as used
			for (String m_url : listUsedContentsClone) {
				if (m_url.equals(url)) {
					return;
				}
			}
			listUsedContents.add(url);
		}
		else {
			listUsedContents = new ArrayList<String>();
			listUsedContents.add(url);
		}
	}
	
	/**
	 * Ageing must run before deletion, e.g. an unread row with ttl 1 drops to 0 and then loses
	 * both its file and its row. With no recorded URLs nothing is aged, and exceptions are
	 * swallowed.
	 */
	public static void endCacheContentsManagement(Context context) {
		try {
			if (listUsedContents != null && listUsedContents.size() > 0) {
				//delete LRU trick
				updateTTL(context);
				deleteLRU(context);
				listUsedContents.clear();
				// Null ends the session; a later getContent starts a new list.
				listUsedContents = null;
			}
		}
		catch (Exception e) {
		}
	}
	
	private static void deleteLRU(Context context) {
		ContentDBAdapter m_contentsDBA = null;
		try {
			m_contentsDBA = new ContentDBAdapter(context);
			String sql = "";
			String url;
			String filePath;
			m_contentsDBA.open();
			sql = String.format("select url, path from t_content where ttl<=0;");
			Cursor cursorC = m_contentsDBA.db.rawQuery(sql, null);
			// The count check guards the do/while loop, which reads a row before it tests for the
			// end.
			if (cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				do {
					url = cursorC.getString(0);
					filePath = cursorC.getString(1);
					//delete content file and remove database item		
					FileManager.deleteFile(context, filePath);
					sql = "delete from t_content where url=?;";
					m_contentsDBA.db.execSQL(sql, new Object[] { url });
					cursorC.moveToNext();
				}while (!cursorC.isAfterLast());
			}
			cursorC.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
	}
	
	private static void updateTTL(Context context) {
		ContentDBAdapter m_contentsDBA = null;
		try {
			m_contentsDBA = new ContentDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			String url;
			sql = String.format("select url from t_content;");
			Cursor cursorC = m_contentsDBA.db.rawQuery(sql, null);
			if (cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				do {
					url = cursorC.getString(0);
					boolean bUpdateTTL = true;
					// Linear scan per row; a row whose URL was used keeps its ttl unchanged.
					for (String m_url : listUsedContents) {
						if (url.equals(m_url)) {
							bUpdateTTL = false;
							break;
						}
					}
					if (bUpdateTTL) {
						sql = "select ttl from t_content where url=?;";
						// The current ttl is reread per URL and written back one lower, e.g. 3
						// becomes 2.
						Cursor cursorTTL = m_contentsDBA.db.rawQuery(sql, new String[] { url });
						if (cursorTTL.getCount() > 0) {
							if (cursorTTL.moveToFirst()) {
								short ttl = cursorTTL.getShort(0);
								sql = "update t_content set ttl=? where url=?;";
								m_contentsDBA.db.execSQL(sql, new Object[] { Integer.valueOf(ttl - 1), url });
							}
						}
						cursorTTL.close();
					}
					cursorC.moveToNext();
				}while (!cursorC.isAfterLast());
			}
			cursorC.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (m_contentsDBA != null) {
					m_contentsDBA.close();
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Returns an open stream the caller must close, or null when the URL has no row or any step
	 * fails.
	 */
	public static InputStream getContent(Context context, String url) {
		ContentDBAdapter m_contentsDBA = null;
		InputStream iStream = null;
		try {
			m_contentsDBA = new ContentDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			sql = "select path from t_content where url=?;";
			Cursor cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { url });
			if (cursorC.getCount() > 0) {
				if (cursorC.moveToFirst()) {
					String filePath = cursorC.getString(0);
					iStream = context.openFileInput(filePath);
					addCacheContents(context, url);
				}
			}
			cursorC.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		
		return iStream;
	}
	
	/**
	 * The file name is the current millisecond count plus .dat, and the file is written before the
	 * database is opened. Returns true only when every step completes.
	 */
	public static boolean addContent(Context context, String url, InputStream iStream) {
		boolean bSuccess = false;
		ContentDBAdapter m_contentsDBA = null;
		try {
			//save content file to disk
			String fileName = String.format("%s.dat", String.valueOf(System.currentTimeMillis()));
			FileManager.saveFile(context, fileName, iStream);
			m_contentsDBA = new ContentDBAdapter(context);
			m_contentsDBA.open();
			String sql = "";
			Cursor cursorC;
			boolean bUpdate = false;
			synchronized (context.getClass().getName()) {
				sql = "select url from t_content where url=?;";
				cursorC = m_contentsDBA.db.rawQuery(sql, new String[] { url });
				if (cursorC.getCount() > 0) {
					bUpdate = true;
				}
				cursorC.close();
			}
			
			//update database
			if (bUpdate) {
				sql = "update t_content set path=? where url=?;";
				m_contentsDBA.db.execSQL(sql, new Object[] { fileName, url });
			}
			else {
				try {
					sql = "insert into t_content(url,path) values(?,?);";
					m_contentsDBA.db.execSQL(sql, new Object[] { url, fileName });
				}
				catch (SQLException e) {
					e.printStackTrace();
					sql = "update t_content set path=? where url=?;";
					m_contentsDBA.db.execSQL(sql, new Object[] { fileName, url });
				}
			}
			m_contentsDBA.close();
			bSuccess = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
		return bSuccess;
	}
	
	/**
	 * Removes every listed file and then all rows; unlike the other methods it rethrows any
	 * failure after printing it, while still closing the adapter.
	 */
	public static void clearDBTable(Context context) throws Exception {
		Exception e1 = null;
		ContentDBAdapter m_contentsDBA = null;
		try {
			m_contentsDBA = new ContentDBAdapter(context);
			m_contentsDBA.open();
			String strDeleteQuery = String.format("select path from t_content;");
			Cursor deleteCur = m_contentsDBA.db.rawQuery(strDeleteQuery, null); //Select 쿼리문을 실행해서 쿼리 실행 결과를 cursor에 저장.
			if (deleteCur != null) { //deleteCur 가 null이 아닐때
				while (deleteCur.moveToNext()) {
					String dstFilePath = deleteCur.getString(0);
					FileManager.deleteFile(context, dstFilePath);
				}
			}
			deleteCur.close();
			
			m_contentsDBA.db.execSQL("delete from t_content;");

		}
		catch (Exception e) {
			e1 = e;
			e1.printStackTrace();
			throw e1;
		}
		finally {
			if (m_contentsDBA != null) {
				m_contentsDBA.close();
			}
		}
	}
}
