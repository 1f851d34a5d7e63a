package com.welvivan.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.welvivan.db.DownloadDBConnector;
import com.welvivan.module.JSONParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 파일다운로드 이용시 사용되며, 프로그래스박스가 필요할경우를 고려해 만들어졌습니다. 프로그래스박스 등을 설정하지 않고, 단순히 파일을
 * 다운로드 하려면, {@link #HttpFileDownloader(String localPath) HttpFileDownloader(String
 * localPath)}를 이용하여 사용하면됩니다.
 * @see #HttpFileDownloader(String localPath)
 */
public class HttpFileDownloader {

	// 상수 설정
	/** 다운로드와 관련된 핸들러 메시지 */
	public static final int PROGRESS_DIALOG = 0;
	public static final int PROGRESS_SETUP = 1;
	public static final int PROGRESS_CHANGE = 2;
	public static final int PROGRESS_DISMISSION = 3;
	public static final int FILE_EXIST = 4;
	public static final int FILE_DOWNLOAD_COMPLETED = 5;
	public static final int TRANSPARENT_DIALOG = 6;
	private Context mContext;

	/** 다운로드 기본경로 */
	private final String DEFAULT_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/download/";

	// Instance creation
	/**
	 * {@link com.welvivan.net.HttpFileDownloader} 인스턴스를 생성하라는 메서드로,
	 * 이 메서드 호출시 인스턴스를 새로 생성하지 않고, 기존에 이미 생성된 인스턴스를 리턴합니다. 인스턴스 생성시 파일을 저장할
	 * 기본경로로, 기본경로는 {@link #DEFAULT_DOWNLOAD_PATH
	 * DEFAULT_DOWNLOAD_PATH}의 변수명에 정의되어 있는 경로
	 * 가 이용됩니다.
	 * 
	 * @see #DEFAULT_DOWNLOAD_PATH
	 * @return {@link com.welvivan.net.HttpFileDownloader}의 인스턴스 객체
	 */
	public static HttpFileDownloader getDownloaderInstance(Context context) {
		// The context from the first call is kept. Later contexts are ignored until the instance
		// is cleared.
		if (mDownloaderInstance == null)
			mDownloaderInstance = new HttpFileDownloader(context);
		return mDownloaderInstance;
	}

	// Variables
	private static HttpFileDownloader mDownloaderInstance;
	private DownloadThread downloadThread;
	private String m_localPath;
	private String mCtGuid;

	/**
	 * Set only by the five-argument startDownload. It decides whether mDownloaderInstance is
	 * cleared and whether download info is stored.
	 */
	private boolean isSingleton = false;

	/**
	 * HttpFileDownloader 인스턴스 생성시, 기본 저장경로를 설정하고, 생성하기 위한 디폴트 생성자
	 */
	public HttpFileDownloader() {
		m_localPath = DEFAULT_DOWNLOAD_PATH;
	}

	public HttpFileDownloader(Context context) {
		m_localPath = DEFAULT_DOWNLOAD_PATH;
		mContext = context;
	}

	/**
	 * 파일 저장 경로를 지정하여 생성자 호출시 사용.
	 * 
	 * @param localPath
	 *            저장 경로
	 * @see #HttpFileDownloader(String localPath) HttpFileDownloader(String
	 *      localPath)
	 */
	public HttpFileDownloader(String localPath) {
		m_localPath = localPath;
	}

	/**
	 * 다운로드 받고자 하는 파일이 이미 폴더에 존재하는지 검사 한다. 다운로드 받고자 하는 파일이 이미 폴더에 존재 하면, 파일의
	 * 다운로드는 이어받기가 된다.
	 * 
	 * @param new_path
	 *            디렉토리 경로
	 * @param new_file_name
	 *            다운로드 받고자 하는 파일 이름
	 * @return true : 파일 있음, false : 파일 없음
	 */
	private boolean isExistFile(File new_path, String new_file_name) {
		boolean IsExistfile = false;
		// A missing directory is created with mkdir, which creates only the last path component.
		// The name match is exact after trimming.
		if (new_path.exists()) {
			File newfile = new File(new_path + "");
			File[] fileslist = newfile.listFiles();
			for (File file : fileslist) {
				if (file.getName().trim().equals(new_file_name)) {
					IsExistfile = true;
					break;
				}
			}
		} else {
			new_path.mkdir();
		}
		return IsExistfile;
	}

	/**
	 * 다운로드 프로그래스 바 등을 이용하기 위하여 핸들러를 쓰레드에 연결한다.
	 * 
	 * @param h
	 * <br>Handler 핸들러 객체
	 */
	public void setHandler(Handler h) {
		// Has no effect before startDownload has created a thread.
		if (downloadThread != null) {
			downloadThread.setHandler(h);
		}
	}

	public String getCtGuid() {
		return mCtGuid;
	}
	
	public boolean getIsSingleton() {
		return isSingleton;
	}

	/**
	 * 다운로드를 시작한다. 다운로드 받는 과정에서 프로그래스 바의 이용을 위해 핸들러를 채워준다.
	 * 
	 * @param h
	 * <br>Handler 다운로드 프로그래스 바, 파일존재여부 등을 연결할 핸들러 객체
	 * @param url
	 * <br>String 다운로드 받을 파일 URL
	 */
	public void startDownload(Handler h, String url, String ctGuid, JSONObject jsonData, String ctType) {
		mCtGuid = ctGuid;
		// Each call starts a new thread. A thread started earlier is not stopped and keeps
		// running.
		downloadThread = new DownloadThread(h, url, jsonData, ctType);
		downloadThread.start();
		isSingleton = true;
	}

	/**
	 * 다운로드를 시작한다. 다운로드 받는 과정에서 프로그래스 바의 이용을 위해 핸들러를 채워준다.
	 * 
	 * @param h
	 * <br>Handler 다운로드 프로그래스 바, 파일존재여부 등을 연결할 핸들러 객체
	 * @param url
	 * <br>String 다운로드 받을 파일 URL
	 */
	public void startDownload(Handler h, String url) {
		downloadThread = new DownloadThread(h, url);
		downloadThread.start();
	}
	
	/**
	 * 다운로드를 종료한다.
	 * 다운로드가 진행중일 경우 다운로드 중인 쓰레드를 멈추게 한다.
	 * 싱글톤으로 시작된 경우 인스턴스가 다시 생성 가능하도록 mDownloaderInstance를 null로 셋팅된다.
	 */
	public void stopDownload() {

		// The interrupt is noticed only at the sleep between chunks. It does not break a blocking
		// connect or read.
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
		if (isSingleton) {
			mCtGuid = null;
			// Clears the static instance so the next getDownloaderInstance builds a fresh one.
			mDownloaderInstance = null;
		}
	}

	
	/**
	 * 다운받기 스레드 <br>
	 * <br> 이 클래스는 모든 다운로드를 담당하는 스레드단이다. HttpFileDownloader 클래스가 실질적으로 이 스레드를 소유하고, 다루는
	 * 방식으로 클래스가 설계되었기 때문에, 이 클래스의 접근제한자는 private이다. <br>
	 * <br> 이 스레드는 {@link java.lang.InterruptedException InterruptedException} 이
	 * 발생하면, 쓰레드 작업을 중지 한다. 이 쓰레드의 interrupt는 {@link
	 * com.welvivan.net.HttpFileDownloader#stopDownload()
	 * HttpFileDownloader#stopDownload()} 를 통해 할 수 있다. <br>
	 * <br> 이 클래스를 이용하기 위해서는 {@link #setHandler(Handler h) setHandler(Handler h)}
	 * 를 이용해, 핸들러를 설정해주어야한다.
	 * 
	 * @see java.lang.InterruptedException <br>
	 */
	private class DownloadThread extends Thread {
		Handler mHandler;
		String mUrl;
		JSONObject mJsonData;
		String mCtType;

		/**
		 * Thread constructor
		 * 
		 * @param h
		 *            핸들러
		 * @param url
		 *            다운로드 받을 파일 URL
		 * @see #DownloadThread(Handler h, String url)
		 *      DownloadThread(Handler h, String url)
		 */
		public DownloadThread(Handler h, String url) {
			mHandler = h;
			mUrl = url;
		}
		
		/**
		 * Thread constructor
		 * 
		 * @param h
		 *            핸들러
		 * @param url
		 *            다운로드 받을 파일 URL
		 * @see #DownloadThread(Handler h, String url, JSONObject jsonData, String ctType )
		 *      DownloadThread(Handler h, String url, JSONObject jsonData, String ctType )
		 */
		public DownloadThread(Handler h, String url, JSONObject jsonData, String ctType ) {
			mHandler = h;
			mUrl = url;
			mJsonData = jsonData;
			mCtType = ctType;
		}

		/**
		 * 다운로드 프로그래스바, 파일존재여부등을 알려줄 핸들러를 설정한다.
		 * 
		 * @param h
		 *            핸들러
		 */
		public void setHandler(Handler h) {
			mHandler = h;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				URL url = new URL(mUrl);
				String getFileName = null;
				// The file name is the last path segment with "%20" removed. For example,
				// "/files/my%20doc.pdf" becomes "mydoc.pdf". Other escapes are kept.
				String[] path = url.getPath().split("/");
				getFileName = path[(path.length - 1)];
				String fileName = null;
				fileName = getFileName.replace("%20", "");

				File new_path = new File(m_localPath);
				File outputFile = new File(new_path, fileName);
				// determine if we need to continue the download the previous
				// file
				boolean isAppendingToPreviousFile = isExistFile(new_path,
						fileName);

				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();

				if (isAppendingToPreviousFile) {
					// Resumes from the local length. A 1000-byte partial file sends "bytes=1000-".
					httpConnection.setRequestProperty("Range", String.format(
							"bytes=%s-", Long.toString(outputFile.length())));
				}
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();
				// A 200 instead of 206 means the server sent the whole file, so the file is
				// overwritten rather than appended to.
				if (isAppendingToPreviousFile
						&& httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					isAppendingToPreviousFile = false;
				}

				// Requesting a range and getting a range have different results
				// if we are continuing
				// a download.
				int urlContentLength = httpConnection.getContentLength();
				FileOutputStream fileOutput = null;
				InputStream inputStream = null;
				long totalSize = 0;
				byte[] buffer = null;

				// This file has already been downloaded.
				if (isAppendingToPreviousFile && urlContentLength <= 0) {
					// download completed
					buffer = new byte[1024];
					mHandler.sendMessage(mHandler.obtainMessage(
							PROGRESS_DISMISSION));
					mHandler.sendMessage(mHandler.obtainMessage(
							FILE_DOWNLOAD_COMPLETED, m_localPath + fileName));
					mHandler.sendMessage(mHandler.obtainMessage(FILE_EXIST));
					
					if (isSingleton) {
						mDownloaderInstance = null;
					}
					return;
				}

				if (isAppendingToPreviousFile) {
					// total size
					totalSize = urlContentLength + outputFile.length();
					buffer = new byte[1024];
				} else {
					totalSize = urlContentLength;
					buffer = new byte[1024];
				}

				// progress setup
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_SETUP,
						100, 0));

				// if the file exists already, append to the existing file,
				// otherwise create a new file.
				if (isAppendingToPreviousFile) {
					fileOutput = new FileOutputStream(outputFile, true);
					inputStream = httpConnection.getInputStream();
					long downloadedSize = outputFile.length();
					int byteCount = 0;
					while (true) {
						byteCount = inputStream.read(buffer);

						if (byteCount == -1) {
							break;
						}
						try {
							// The one-millisecond sleep is where an interrupt is caught. The
							// partial file is kept, so a later download resumes through Range.
							Thread.sleep(1);
						} catch (InterruptedException e) {
							fileOutput.close();
							inputStream.close();
							mHandler.sendMessage(mHandler.obtainMessage(
									PROGRESS_DISMISSION));
							return;
						}

						downloadedSize += byteCount;

						// downloadedSize 를 totalSize 로 나눈수에 100을 곱해 percent단위로
						// 계산한다..
						int progress = (int) (((float) downloadedSize / (float) totalSize) * 100);
						mHandler.sendMessage(mHandler.obtainMessage(
								PROGRESS_CHANGE, progress, 0));
						fileOutput.write(buffer, 0, byteCount);
					}
					fileOutput.close();
					inputStream.close();
				} else // 파일 新생성시
				{
					fileOutput = new FileOutputStream(outputFile);
					inputStream = httpConnection.getInputStream();
					long downloadedSize = 0;
					int byteCount = 0;

					while (true) {
						byteCount = inputStream.read(buffer);
						if (byteCount == -1) {
							break;
						}
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							fileOutput.close();
							inputStream.close();
							mHandler.sendMessage(mHandler.obtainMessage(
									PROGRESS_DISMISSION));
							if (isSingleton) {
								mDownloaderInstance = null;
							}
							return;
						}

						downloadedSize += byteCount;
						// downloadedSize 를 totalSize 로 나눈수에 100을 곱해 percent단위로
						// 계산한다..
						int progress = (int) (((float) downloadedSize / (float) totalSize) * 100);
						mHandler.sendMessage(mHandler.obtainMessage(
								PROGRESS_CHANGE, progress, 0));
						fileOutput.write(buffer, 0, byteCount);
					}
					fileOutput.close();
					inputStream.close();
				}
				// download completed
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_DISMISSION));
				mHandler.sendMessage(mHandler.obtainMessage(
						FILE_DOWNLOAD_COMPLETED, m_localPath + fileName));

				// Download info is stored only for singleton downloads that carried JSON data.
				if (isSingleton) {
					mDownloaderInstance = null;
					if (mJsonData != null) {
						insertDownloadInfo(m_localPath + fileName, mJsonData, mCtType);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_DISMISSION));
				if (isSingleton) {
					mDownloaderInstance = null;
				}
			}
		}
	}
	
	/**
	 * Runs on its own thread. It reuses the stored info for this ct_guid if present, and otherwise
	 * starts from a copy with its urls cleared.
	 */
	private void insertDownloadInfo(final String localFilePath, final JSONObject json, final String ctType) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject newJsonObject = null;
				String ctIdx = JSONParser.getJSONString(json, "ct_guid");
				InputStream in = DownloadDBConnector.getContentsInfo(mContext, ctIdx);
				if(in != null){ //기존 컨텐츠 정보가 존재하는 경우 
					String jsonString = HttpRequest.s2s(in);
					try {
						newJsonObject = new JSONObject(jsonString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					newJsonObject = clearJsonUrlValues(json);
				}
				changeJsonHttpURLToLocalPath(localFilePath,newJsonObject,ctType);
				InputStream in1 = new ByteArrayInputStream(newJsonObject.toString().getBytes());
				DownloadDBConnector.addContentsInfo(mContext, ctIdx, in1);
			}
		}).start();
	}
	
	private JSONObject clearJsonUrlValues(JSONObject json) {
		JSONObject newJsonObject = null;
		try {
			// The string round trip makes a copy, so the caller's JSON is left untouched.
			newJsonObject = new JSONObject(json.toString());
			for(int i=0; i<newJsonObject.getJSONArray("data").length(); i++){
				JSONObject jsonItem = JSONParser.getJSONObject(JSONParser.getJSONArray(newJsonObject,"data"), i);
				// Strips url and url_3g from every data item, so only the downloaded type gets a
				// url back.
				jsonItem.remove("url");
				jsonItem.remove("url_3g");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newJsonObject;
	}
	
	private void changeJsonHttpURLToLocalPath(String fileName,JSONObject json,String ctType) {
		try {
			for(int i=0; i<json.getJSONArray("data").length(); i++) {
				// The type is lowercased with Locale.ENGLISH, so ctType must be lowercase to
				// match. Only the first matching item gets the local path.
				if(json.getJSONArray("data").getJSONObject(i).getString("type").toLowerCase(Locale.ENGLISH).equals(ctType)){
					json.getJSONArray("data").getJSONObject(i).put("url",fileName);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
