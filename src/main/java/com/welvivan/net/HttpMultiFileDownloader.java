/*
 * Downloads a queue of URLs one after another on a background thread into app-internal files or an
 * external directory, reporting progress through a FilesDownloadListener. Callers queue entries
 * with setDownloadFileInfo and then call a startDownload overload; a static instance from
 * getDownloaderInstance can be shared. For each entry the worker finds the target file, asks the
 * server only for the missing tail with a Range header when the file already exists, and appends
 * or overwrites depending on the response code. The three-argument startDownload also stores
 * content identifiers and marks the instance so stopDownload discards the static instance.
 */
package com.welvivan.net;

import android.content.Context;

import com.welvivan.app.Util;
import com.welvivan.module.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class HttpMultiFileDownloader {

	/**
	 * Created lazily by getDownloaderInstance and cleared by stopDownload when isSingleton is set,
	 * so the next call builds a fresh instance.
	 */
	private static HttpMultiFileDownloader mDownloaderInstance;
	private FilesDownloadListener filesDownloadListener;
	private MultiDownloadThread mThread;
	/**
	 * Set only by the three-argument startDownload.
	 */
	private boolean isSingleton = false;
	
	private String mCtGuid;
	private String mCtType;
	private JSONObject mJsonItem;
	
	public enum LOCATION_STORAGE {
		INTERNAL, EXTERNAL
	};
	
	private Context mContext;
	/**
	 * One-based position of the file being fetched, written by the worker thread for
	 * getCurrentDownloadNumber.
	 */
	private int mCurrentDownloadNumber;
	private LOCATION_STORAGE mStorageMode;
	private ArrayList<FileInfo> mFileInfo;
	
	public interface FilesDownloadListener {
		void fileExists();
		void downloadedSize(int downloadSize);
		void completeFileDownload(int currentDownloadingNumber, String imageURL, String imageFileName);
		void completeAllFilesDownload();
		void downloadTotalCountSetUp(int totalCount);
		void exceptionDownload();
	}
	
	public void setFileDownloadListener(FilesDownloadListener fdl) {
		filesDownloadListener = fdl;
	}
	
	public static HttpMultiFileDownloader getDownloaderInstance(Context context) {
		if (mDownloaderInstance == null) {
			mDownloaderInstance = new HttpMultiFileDownloader(context);
		}
		return mDownloaderInstance;
	}
	
	public HttpMultiFileDownloader(Context context) {
		this.mContext = context;
		this.mFileInfo = new ArrayList<FileInfo>();
		this.mCurrentDownloadNumber = 0;
		this.mStorageMode = LOCATION_STORAGE.INTERNAL;
	}
	
	public void setLocationStroage(LOCATION_STORAGE loadType) {
		this.mStorageMode = loadType;
	}
	
    private class FileInfo {
    	private String mFileUrl;
    	private String mFileName;
    	
    	public FileInfo (String fileUrl, String fileName) {
    		mFileUrl = fileUrl;
    		mFileName = fileName;
    	}
    	
    	public String getFileUrl() {
    		return mFileUrl;
    	}
    	
    	public String getFileName() {
    		return mFileName;
    	}
    	
    	public void setFileName(String fileName) {
    		mFileName = fileName;
    	}
    }
	
	public void setDownloadFileInfo(String fileUrl, String fileName) {
		mFileInfo.add(new FileInfo(fileUrl, fileName));
	}
	
	/**
	 * A null name makes the worker derive the file name from the URL path.
	 */
	public void setDownloadFileInfo(String fileUrl) {
		setDownloadFileInfo(fileUrl, null);
	}
	
	public int getDownloadFileCount() {
		return mFileInfo.size();
	}
	
	public int getCurrentDownloadNumber() {
		return mCurrentDownloadNumber;
	}
	
	public boolean isAvailableStart() {
		return mFileInfo.size() > 0;
	}
	
	public boolean getIsSingleton() {
		return isSingleton;
	}
	
	public String getCtGuid() {
		return mCtGuid;
	}
	
	public JSONObject getJSONItem() {
		return mJsonItem;
	}
	
	public String getCtType() {
		return mCtType;
	}
	
	public void startDownload(FilesDownloadListener fdl, JSONObject jsonItem, String type) {
		mJsonItem = jsonItem;
		// The content id comes from the item's "ct_guid" field, and the item itself stays readable
		// via getJSONItem.
		mCtGuid = JSONParser.getJSONString(jsonItem, "ct_guid"); 
		mCtType = type;
		setFileDownloadListener(fdl);
		isSingleton = true;
		mThread = new MultiDownloadThread();
		mThread.start();
	}
	
	public void startDownload() {		
		mThread = new MultiDownloadThread();
		mThread.start();
	}
	
	public void stopDownload() {	
		if (mThread != null && mThread.isAlive()) {
			// The worker sees the interrupt at its Thread.sleep between reads, reports
			// exceptionDownload and returns without completeAllFilesDownload.
			mThread.interrupt();
		}
		if (isSingleton) {
			mCtGuid = null;
			mDownloaderInstance = null;
		}
	}
    
    private class MultiDownloadThread extends Thread {
    	@Override
    	public void run() {
    		try {			
				if (filesDownloadListener != null) {
					filesDownloadListener.downloadTotalCountSetUp(mFileInfo.size());
				}
				for (int index = 0; index < mFileInfo.size() ; index++ ) {
					mCurrentDownloadNumber = index + 1;
					String fileURLStr = mFileInfo.get(index).getFileUrl();
					String fileName = mFileInfo.get(index).getFileName();
					URL fileUrl= new URL(fileURLStr);
					
					// When Util.IsEmpty(fileName) gives an empty string, the name is the last URL
					// path segment with "%20" removed, e.g. "/files/my%20pic.jpg" becomes
					// "mypic.jpg", stored back into the entry.
					if (Util.IsEmpty(fileName).equals("")) {
						String[] path = fileUrl.getPath().split("/");
						String getFileName = path[path.length - 1];
						fileName = getFileName.replace("%20", "");
						mFileInfo.get(index).setFileName(fileName);
					}
					
					File downFile = null;
					boolean isAppendingFile = false;
					
					//Check location store mode
					switch (mStorageMode) {
					case INTERNAL:
						downFile = mContext.getFileStreamPath(fileName);
						isAppendingFile = existFile(null, fileName);
						break;
					case EXTERNAL:
						String dirPath = Util.getFileStorageDirectory(mContext);
						downFile = new File(dirPath, fileName);
						isAppendingFile = existFile(dirPath, fileName);
						break;
					}

					HttpURLConnection httpConnection = (HttpURLConnection)fileUrl.openConnection();

					if (isAppendingFile) {
						// With 4,096 bytes already on disk this requests "bytes=4096-", i.e. only
						// the remaining bytes.
						httpConnection.setRequestProperty("Range", String.format("bytes=%s-", Long.toString(downFile.length())));
					}
					
					httpConnection.setRequestMethod("GET");
					httpConnection.connect();
					int responseCode = httpConnection.getResponseCode();
					// 416: the requested range starts at or past the end, so the file is already complete
					boolean isRangeDone = isAppendingFile && responseCode == 416;
					// A 200 response means the server sent the whole file instead of the range, so
					// the file is rewritten rather than appended to.
					if (isAppendingFile && responseCode == HttpURLConnection.HTTP_OK) {
						isAppendingFile = false;
					}

					// read in 1k pieces
			        byte[] buffer = new byte[1024];
					// Returns -1 when the server gives no length, and then no percentage is
					// reported.
					int urlContentLength = httpConnection.getContentLength();
					
					if (!isRangeDone) {
						InputStream is = httpConnection.getInputStream();
						FileOutputStream fos = null;
						
						//Check location store mode
						switch (mStorageMode) {
						case INTERNAL:
							// Mode 0 is private mode, which truncates an existing file before
							// writing.
							fos = mContext.openFileOutput(fileName, isAppendingFile ? Context.MODE_APPEND : 0);
							break;
						case EXTERNAL:
							fos = new FileOutputStream(downFile, isAppendingFile);
							break;
						}
						
						int len;
						long current, total;
						
						// With 4,096 bytes on disk and 6,000 bytes sent, current starts at 4,096
						// and total is 10,096; after one 1,024-byte read the reported percentage
						// is 5,120 / 10,096, about 50.
						if (isAppendingFile) {
							current = downFile.length();
							total = (int) (urlContentLength + current);
						} else {
							current = 0;
							total = urlContentLength;
						}
						
						while((len = is.read(buffer)) != -1) {
				            try {
								Thread.sleep(1);
				            } catch (InterruptedException e) {
				            	if (filesDownloadListener != null) {
				            		filesDownloadListener.exceptionDownload();
				            	}
				            	fos.close();
				    			is.close();
				            	return;
				            }
				            
				            current = current + len;
							if (filesDownloadListener != null && urlContentLength != -1) {
								filesDownloadListener.downloadedSize((int)(((float)current/(float)total) * 100f));
							}
				            fos.write(buffer, 0, len);
						} 
						
						fos.close();
						is.close();
					} else if ((index + 1) == mFileInfo.size()){
						if (filesDownloadListener != null) {
							filesDownloadListener.fileExists();
						}
					}
					
					if (filesDownloadListener != null) {
						String filePath = null;
						
						switch (mStorageMode) {
                            case INTERNAL:
                                filePath = fileName;
                                break;
                            case EXTERNAL:
                                filePath = downFile.getAbsolutePath();
                                break;
						}
						
						// Passes index + 2 as the number, the source URL, and the bare file name
						// for internal storage or the absolute path for external storage.
						filesDownloadListener.completeFileDownload((index + 2), fileURLStr, filePath);
					}
				}
				if (filesDownloadListener != null) {
					filesDownloadListener.completeAllFilesDownload();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (filesDownloadListener != null) {
					filesDownloadListener.exceptionDownload();
				}
			}
    	}
    }
	
	/**
	 * In INTERNAL mode fileDir is ignored and the private file is checked directly. In EXTERNAL
	 * mode a missing directory is created with mkdir and reported as no file; otherwise the
	 * listing is searched for a name that equals fileName after trimming.
	 */
	public boolean existFile(String fileDir, String fileName) {
		boolean result = false;
		
		switch (mStorageMode) {
            case INTERNAL:
                File f = mContext.getFileStreamPath(fileName);
                if (f.exists()) {
                    result = true;
                }
                break;
            case EXTERNAL:
                File dir = new File(fileDir);
                if (!dir.exists()) { 
                	dir.mkdir(); 
                } else {
    				File[] files = dir.listFiles();
    				
    				for (File file : files) {
    					if (file.getName().trim().equals(fileName)) {
    						result = true;
    						break;
    					}
    				}
                }
                
                break;
		}
		
		return result;
	}
}
