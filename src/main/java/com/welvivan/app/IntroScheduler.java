/*
 * Walks through the startup images one step per call, handing each image that can be shown to the
 * callback, skipping the rest, and then signalling completion. Each call shows at most one image
 * and advances mScheduleCount. The display delay parsed from the station's startup entry is read
 * back with getDelayTime.
 */
package com.welvivan.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

//APP Intro Image Loader
public class IntroScheduler
{
	private Context					mContext;
	private int						mIntroImageLength;
	private int						mScheduleCount = 0;
	private int						mDelayTime = 0;
	private CallBackIntroImageDone	mCallBack = null;
	
	public IntroScheduler(Context context, int IntroImageLength, CallBackIntroImageDone callBack)
	{
		mContext = context;
		mIntroImageLength = IntroImageLength;
		mCallBack = callBack;
		mScheduleCount = 0;
	}
	
	public void executeIntroImageSchedule()
	{
		// Once the index passes the last image, each further call reports completion again.
		if (mScheduleCount >= mIntroImageLength)
		{
			mCallBack.IntroImageDone();
		}
		else
		{
			if (FileManager.existFile(mContext, ActMain.STARTUP_IMAGES[mScheduleCount]))
			{
				mDelayTime = 0;
				String time = JSONParser.getJSONString(
						JSONParser.getJSONObject(
								JSONParser.getJSONArray(Config.station, "startup"), mScheduleCount), "time");
				
				if (!Util.IsEmpty(time).equals(""))
				{
					try { mDelayTime = Integer.parseInt(time); } catch (Exception e) {}
				}
				
				// An entry whose time is missing, unparsable or 0 is skipped, as is a missing file
				// or an image that fails to decode; skipping recurses straight to the next index.
				if (mDelayTime != 0)
				{
					Bitmap bmp = BitmapFactory.decodeFile(mContext.getFileStreamPath(ActMain.STARTUP_IMAGES[mScheduleCount]).getPath(), Util.getBitmapFactoryOption());
					
					if (bmp != null)
					{
						//--Interface CallBack with Bitmap Data
						mCallBack.setIntroImage(bmp, (mScheduleCount == 0)? true : false);
					}
					else
					{
						mScheduleCount++;
						executeIntroImageSchedule();
						return;
					}
				} 
				else
				{
					mScheduleCount++;
					executeIntroImageSchedule();
					return;
				}
			} else {
				mScheduleCount++;
				executeIntroImageSchedule();
				return;
			}
				
			mScheduleCount++;
		}
	}
	
	public int getDelayTime()
	{
		return mDelayTime;
	}
	
	//---INTERFACE
	public interface CallBackIntroImageDone 
	{
		void setIntroImage(Bitmap set_image, boolean is_first);	
		void IntroImageDone();
	}
}
