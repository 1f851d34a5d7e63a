/*
 * Camera surface that works in one of two modes, chosen by the index given to the constructor
 * built from code: 1 records video through MediaRecorder, 2 shows a still-camera preview for
 * Capture. The surface callbacks set things up in order: surfaceCreated opens or configures the
 * device; surfaceChanged sizes it to the surface, chooses the video file and prepares the recorder
 * or starts the preview; surfaceDestroyed releases it. StartRecordVideo and StopRecordVideo drive
 * recording between these callbacks, and Destroy releases early.
 */
package com.welvivan.app.friend;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CamView extends SurfaceView implements SurfaceHolder.Callback{
	private Camera _Camera = null;
	private SurfaceHolder _Holder; //표면 홀더
	private boolean CamTrue = false; //카메라 사용 가능 여부
	/**
	 * 1 for video recording, 2 for still capture. The XML constructors leave 0, which matches no
	 * case and registers no callback, so no device is opened.
	 */
	private int m_index = 0;									//생성된 모드 저장
	private MediaRecorder mediaRecorder = null;
	/**
	 * Path of the current video, set in surfaceChanged; null until the surface has been sized in
	 * recording mode.
	 */
	private String FileName = null;

	@Override
	public void surfaceDestroyed(SurfaceHolder AHolder)
	{
		// Calling this again after a release does nothing, because the recorder is then null and
		// CamTrue is false.
		switch(m_index)
		{
			case 1:
				if(mediaRecorder != null)
				{
					mediaRecorder.release();
					mediaRecorder = null;
				}
				break;
			case 2:
				if (CamTrue) //만일 카메라가 생성되었다면
				{ 
					_Camera.stopPreview(); //카메라 미리보기를 중단하고, 카메라를 해지한다. 
					_Camera.release();
					_Camera = null; //카메라 설정을 초기화한다.
				}
				CamTrue = false;
				break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder AHolder, int Format, int AWidth, int AHeight)
	{
		Log.d("camview", "surfaceChanged Start");
		switch(m_index)
		{
			case 1:
				if(mediaRecorder == null)
					break;
				try
				{
					// Records at the surface's size and names the file by the current time in
					// yyyy-MM-dd HH-mm-ss form under /sdcard with an .mp4 suffix; the hyphens keep
					// colons out of the name.
					mediaRecorder.setVideoSize(AWidth, AHeight);
					
					//파일 경로 설정 날짜 및 시간 시분초
					long captureDate = System.currentTimeMillis();
			        Date today = new Date(captureDate);
			        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.KOREA);
			        String dTime = formatter.format(today);
					FileName = "/sdcard/"+dTime + ".mp4";
					mediaRecorder.setOutputFile(String.format(FileName));					
					mediaRecorder.setPreviewDisplay(AHolder.getSurface());
					
					// A failed prepare releases the recorder, after which StartRecordVideo does
					// nothing.
					mediaRecorder.prepare();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					if(mediaRecorder != null)
					{
						mediaRecorder.release();
						mediaRecorder = null;
					}
				}
				break;
			case 2:
				if (_Camera == null)
					break;
				{
					// Sets JPEG output, auto flash and auto focus, and a preview sized to the
					// surface, then attaches the holder again and starts the preview only if the
					// camera is still open.
					Camera.Parameters _Params = _Camera.getParameters();
					//아래와 같이 압축포맷, 이미지 사이즈, 이미지 포멧을 조절.
					_Params.setPreviewSize(AWidth, AHeight);
					_Params.setPictureFormat(ImageFormat.JPEG);
					_Params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					_Params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					_Camera.setParameters(_Params);
					
					try
					{
						_Camera.setPreviewDisplay(AHolder);       
					}
					catch (IOException e)
					{
						if (_Camera != null) //만일 카메라 사용 가능하다면
						{
							CamTrue = false; //사용 가능을 false
							_Camera.release(); //카메라 설정을 null 시킨다.
							_Camera = null; 
						}
					}
					if (_Camera != null)
						_Camera.startPreview(); //카메라 미리보기 시작
				}
				break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder AHolder)
	{
		Log.d("camview", "surfaceCreateed Start");
		switch(m_index)
		{
			case 1:								
				if(mediaRecorder != null)
				{
					mediaRecorder.release();
					mediaRecorder = null;
				}
				mediaRecorder = new MediaRecorder();				
					
				try
				{
					// MediaRecorder needs the sources set before the output format, and the format
					// before the encoders, so this order is fixed; size, file and prepare follow
					// in surfaceChanged.
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setVideoFrameRate(15);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if(mediaRecorder != null)
					{
						mediaRecorder.release();
						mediaRecorder = null;
					}
				}
				break;
			case 2:				
				// Opens the default camera and attaches the preview here; the preview itself
				// starts only in surfaceChanged.
				_Camera = android.hardware.Camera.open(); //이렇게 카메라가 열리면...
				CamTrue = true; //사용가능을 true;
				
				try
				{
					_Camera.setPreviewDisplay(_Holder); //카메라 미리보기 매개변수를 설정한다.
				}
				catch (IOException e)
				{
					if (_Camera != null) //만일 카메라 사용 가능하다면
					{
						CamTrue = false; //사용 가능을 false
						_Camera.release(); //카메라 설정을 null 시킨다.
						_Camera = null; 
					}
				}
				break;
		}
	}

	public CamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public String getFileName()
	{
		return FileName;
	}
	
	public CamView(Context context, int index)
	{
		super(context);
		
		m_index = index;
		_Holder = getHolder(); //객체의 홀더를 저장한다.
		_Holder.addCallback(this); //홀더에 콜백을 설정한다.
		// Push buffers are needed by the camera preview on older platform versions.
		_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}
	
	public void Destroy()
	{
		// Releases through the same path as the platform callback.
		surfaceDestroyed(_Holder);
	}
	
	public void StartRecordVideo()
	{
		if(mediaRecorder == null)
			return;
		mediaRecorder.start();
		Log.d("camview", "StartRecordVideo Start");
	}
	
	public void StopRecordVideo()
	{
		if(mediaRecorder != null)
		{
			// Stop, reset and release end this recorder; only surfaceCreated builds a new one.
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	/**
	 * Deletes the file named by FileName and reports whether it was removed.
	 */
	public boolean DeleteFile()
	{
		boolean result = false;
		File g_file = new File(FileName);
		result = g_file.delete();
		return result;
	}

	/**
	 * Returns true once takePicture has been requested, with only JPEG data going to jpegHandler;
	 * returns false when no camera is open.
	 */
	public boolean Capture(Camera.PictureCallback jpegHandler)
	{
		boolean Result = false;
		if (_Camera != null) //만일 카메라가 생성되었다면...
		{
			_Camera.takePicture(null, null, jpegHandler);
			Result = true;
		}
		return Result;
	}
}
