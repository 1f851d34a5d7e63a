/*
 * Checks for, writes and deletes files in the app's private internal storage, each addressed by a
 * bare file name resolved through the given Context.
 */
package com.welvivan.module;

import android.content.Context;

import com.welvivan.app.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {

	public static boolean existFile(Context context, String fileName) {
		File f = context.getFileStreamPath(fileName);
		return f.exists();
	}

	public static void saveFile(
			Context context,
			String fileName,
			InputStream data) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name. Read or write failures are
			// only printed. The caller keeps ownership of data, since only out is closed here.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buff = new byte[1024];
			int nChars;
			while ((nChars = data.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, nChars);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ( out != null) {
				try {
					out.close();
				}catch(IOException ioe){}
			}
		}
	}
	
	public static boolean deleteFile(
			Context context,
			String fileName) {
		boolean result = false;
		// Returns false without touching storage when Util.IsEmpty(fileName) yields "" or when no
		// such file exists.
		if (!Util.IsEmpty(fileName).equals("") ) {
			File file = context.getFileStreamPath(fileName);
			if (file.exists()) {
		    	result = file.delete();
			}
		}
		return result;
	}
	
}
