/*
 * Builds a multipart/form-data POST body and sends it on a background thread, reporting progress
 * and the result to an Android Handler. AddParameter appends text parts to a shared builder, and
 * AddFile opens each file stream at once and queues it with its part header. Submit starts an
 * UploadThread that writes all text parts first, then every queued file in 1024-byte chunks, then
 * the closing delimiter, and finally reads the response as a string. Reset must be called before
 * reusing the instance, because parts and opened streams otherwise accumulate across submissions.
 */
package com.welvivan.net;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HttpFileUploader {
	/**
	 * Message "what" codes sent to the Handler given to Submit; arg1 carries sizes for
	 * PROGRESS_SETUP and PROGRESS_CHANGE, and obj carries the response text for
	 * FILE_UPLOAD_COMPLETED.
	 */
	public static final int PROGRESS_DIALOG       = 0;
	public static final int PROGRESS_SETUP        = 1;
	public static final int PROGRESS_CHANGE       = 2;
	public static final int PROGRESS_DISMISSION   = 3;
	public static final int FILE_UPLOAD_COMPLETED = 4;
	public static final int FILE_UPLOAD_FAILED    = 5;
	public static final int TRANSPARENT_DIALOG  = 6;
	public static final int PREPARE_COMPLETED   = 7;
	
	/**
	 * Extra progress units reserved for waiting on the server, set in run to totalSize / 100; for
	 * 25,000 file bytes that is 250, so the progress maximum is 25,250.
	 */
	private int RESPONSE_TIME = 0;
	
	// multipart/form-data delimiters
	private String lineEnd = "\r\n";
	private String twoHyphens = "--";
	/**
	 * Used both in the Content-Type header and in every part delimiter, so parts start with
	 * "--formdata" and the body ends with "--formdata--".
	 */
	private String boundary = "formdata";
	
	/**
	 * Accumulates all text parts; they are always written before any file part, whatever order
	 * AddParameter and AddFile were called in.
	 */
	private StringBuilder sb1 = new StringBuilder();
	/**
	 * Each entry pairs a file part header with the stream opened by AddFile; run reads and closes
	 * these streams.
	 */
	private ArrayList<HttpFileHeader> fileHB = new ArrayList<HttpFileHeader>();
	private UploadThread uploadThread;
	
	/**
	 * 초기화
	 */
	public void Reset() {
		fileHB.clear();
		sb1 = new StringBuilder();
	}
	
	/**
	 * 폼 전송 시 변수 및 파일(전송) 설정
	 * @param _name
	 * @param _value
	 */
	public void AddParameter(String _name, String _value) {
		// For name "id" and value "7" this yields "--formdata", CRLF, the Content-Disposition
		// line, a blank line, "7" and a closing CRLF.
		String value = 
				new StringBuilder(twoHyphens).append(boundary).append(lineEnd + "Content-Disposition: form-data; name=\"")
				.append(_name).append("\"").append(lineEnd).append(lineEnd)
				.append(_value).append(lineEnd).toString();
		sb1.append(value);
		
	}
	
	public void AddFile(String _name, String _fileName, String _filePath) {
		String header = 
			new StringBuilder(twoHyphens).append(boundary).append(lineEnd + "Content-Disposition: form-data; name=\"")
			.append(_name).append("\"; filename=\"").append(_fileName).append("\"")
			.append(lineEnd).append(lineEnd).toString();
			
		File uploadFile = new File(_filePath);
		
		FileInputStream fileInputStream;
		// A missing file only prints a stack trace and adds no part, so the upload still goes
		// ahead without it.
		try {
			fileInputStream = new FileInputStream(uploadFile);
			fileHB.add( new HttpFileHeader( header,  fileInputStream ) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 폼 전송 후 메시지 배출
	 * @param h
	 * @param url
	 */
	public void Submit(Handler h, String url) {
		// Each call starts a new thread and replaces the stored reference, so stopUpload can
		// interrupt only the most recent upload.
		uploadThread = new UploadThread(h, url);
		uploadThread.start();
	}
	
	/**
	 * 업로드 쓰레드 중지
	 */
	public void stopUpload() {
		if(null != uploadThread) {
			if(uploadThread.isAlive()) {
				// The upload loop notices the interrupt at its Thread.sleep, closes the streams
				// and sends only PROGRESS_DISMISSION.
				uploadThread.interrupt();
			}
		}
	}
	
	/**
	 * 업로드 쓰레드
	 *
	 */
	private class UploadThread extends Thread {
		Handler mHandler;
		String mUrl;
		
		public UploadThread(Handler h, String url) {
			mHandler = h;
			mUrl = url;
		}
		
		public void run() {
			try {
				URL connectURL = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setRequestProperty("User-Agent", "WelvivanAPI/2.0 (aPhone)");

				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				
				/**
				 * step1. 변수 스트링을 버퍼에 담음(string output stream)
				 */
				dos.writeBytes(sb1.toString());

				/**
				 * step2. 파일을 버퍼에 담음(file)
				 */
				int bytesRead, bytesAvailable, bufferSize, totalSize = 0, currentSize =0;
				byte[] buffer;
				int maxBufferSize = 1024;
				
				/*
				 * 파일의 길이를 가져온다.
				 */
				ArrayList<FileInputStream> arrayFileStream = new ArrayList<FileInputStream>();
				FileInputStream fileStream;
				for(int i = 0; i<fileHB.size(); i++ ) {
					fileStream = fileHB.get(i).getBuffer();
					// available() is taken as the file's full size, since nothing has been read
					// from the stream yet.
					totalSize += fileStream.available();
					arrayFileStream.add(fileStream);
				}
				RESPONSE_TIME = (int)Math.ceil(totalSize/100);
				
				
				// Take total size to handler.
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_SETUP, RESPONSE_TIME+totalSize, 0));
				
				/*
				 * 그 길이를 min 함수를 통해 바이트 단위 커팅을 한다.
				 */
				
				try{
					for(int i = 0; i<fileHB.size(); i++ ) {
						// The CRLF closes the previous file's bytes before the next delimiter,
						// because file contents are written with no trailing line break.
						if (i > 0) {
							dos.writeBytes(lineEnd);
						}
						dos.writeBytes(fileHB.get(i).getHeader().toString());
						
						bytesAvailable = arrayFileStream.get(i).available();
						// A 2,500-byte file is sent as chunks of 1024, 1024 and 452; then
						// available() is 0, a zero-length read returns 0 and the loop ends.
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						buffer = new byte[bufferSize];
						
						
						// fileHB.get(i).getBuffer() is the same stream stored in arrayFileStream
						// at index i.
						bytesRead = fileHB.get(i).getBuffer().read(buffer, 0, bufferSize);
						
						/*
						 * 파일을 끝까지 버퍼에 담는다.
						 */
						while (bytesRead > 0)
						{
							Thread.sleep(10);
							currentSize += bufferSize;
							mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_CHANGE, currentSize, 0));
			             
							dos.write(buffer, 0, bufferSize);
							bytesAvailable = arrayFileStream.get(i).available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = arrayFileStream.get(i).read(buffer, 0, bufferSize);
						} 
					}
					
	
					// The final CRLF and "--formdata--" terminate the multipart body after the
					// last part.
					dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
					if (dos != null) {
						dos.flush();
						dos.close();
						dos = null;
					}
					
					for(int i = 0; i<arrayFileStream.size(); i++) {
						arrayFileStream.get(i).close();
					}
					
					/**
					 * step3. 
					 */
					InputStream is = conn.getInputStream();
					
					// set the wait digits
					mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_CHANGE, RESPONSE_TIME+currentSize, 0));
					
					String result = s2s(is);
					
					// dismiss the dialog
					mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_DISMISSION));
					// send the result message to Handler.
					mHandler.sendMessage(mHandler.obtainMessage(FILE_UPLOAD_COMPLETED, result));
				} catch ( InterruptedException e ) {
					if(null != dos) {
						dos.flush();
						dos.close();
					}
					
					for(int i = 0; i<arrayFileStream.size(); i++) {
						arrayFileStream.get(i).close();
					}
					
					// Dismiss the dialog
					mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_DISMISSION));
				}
			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_DISMISSION));
				mHandler.sendMessage(mHandler.obtainMessage(FILE_UPLOAD_FAILED));
				e.printStackTrace();
				
			}
		}
		
	}
	/**
	 * Reads the stream as UTF-8 and joins its lines with no separators; null gives "", and on a
	 * read error the text read so far is returned.
	 */
	public String s2s(InputStream is) {
		if (is == null) return "";
		StringBuilder sb = null;
		
		String line;
		try {
			sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
}
