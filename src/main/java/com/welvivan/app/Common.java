/*
 * Holds app-wide constants and static helpers: request and result codes for activities,
 * notification ids, content and banner type enums, a network-state snapshot, a content-type string
 * parser, OK/Cancel alert helpers and one shared progress dialog. checkNetwork writes the
 * NETWORK_* flags that other code reads afterwards, so they reflect only the last call. The
 * transparent progress dialog is a single static instance shared by every caller, created on first
 * show and released when hidden through showTransparentDialog with false.
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Locale;

public class Common{
	 
	public static final int RES_PREV_ACTIVITY_FINISH		= 600;
	public static final int RES_ADD_CONTENTS				= 601;
	public static final int RES_LOGIN_SUCCESS				= 602;
	public static final int RES_CH_PASSWORD_SUCCESS			= 602;
	
	public static final int	REQ_EXSITING_PICTURE_SELECT		= 501;
	public static final int REQ_EXSITING_VIDEO_SELECT		= 502;
	public static final int REQ_PICTURE_SELECT				= 503;
	public static final int REQ_VIDEO_SELECT				= 504;
	public static final int REQ_LOGIN						= 505;
	public static final int REQ_LOGIN_LIKE					= 506;
	public static final int REQ_POST_UPLOAD					= 507;
	public static final int REQ_CH_PASSWORD					= 508;
	
    public static final int NOTIFICATION_AUDIO_ID			= 0;
    public static final int NOTIFICATION_GCM_ID				= 1;
    
	public static LinearLayout.LayoutParams fillLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
	
	/**
	 * Static flags filled in by checkNetwork; they start false and hold the state from its latest
	 * call.
	 */
	public static boolean NETWORK_3G = false;
	public static boolean NETWORK_WIFI = false;
	public static boolean NETWORK_WIMAX = false;
	public static boolean NETWORK_AIRPLAIN = false;
	public static boolean NETWORK_NOT_CONNECTED = false;
	
	public enum CT_TYPE {
		CT_NULL,CT_VIDEO, CT_AUDIO, CT_PICTURE, CT_TEXT, CT_PDF, CT_Album
	}
	
	public enum BANNER_TYPE {
		HOME, LIVE, CHANNEL, MEMBER
	}
	
	public static void checkNetwork(Context context)
	{
		ConnectivityManager cm = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3G
		
		// The ternary yields isAvailable() && isConnected(): an interface that is available but
		// not connected gives false, and a missing interface also gives false.
		if (ni == null) NETWORK_3G = false;
		else NETWORK_3G = (ni.isAvailable()) ? ni.isConnected() : ni.isAvailable();
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // WIFI
		if (ni == null) NETWORK_WIFI = false;
		else NETWORK_WIFI = (ni.isAvailable()) ? ni.isConnected() : ni.isAvailable();
		
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); // WIMAX
		if (ni == null) NETWORK_WIMAX = false;
		else NETWORK_WIMAX = (ni.isAvailable()) ? ni.isConnected() : ni.isAvailable();
		
		// True only when none of the three checked interfaces is connected; NETWORK_AIRPLAIN is
		// not touched here.
		NETWORK_NOT_CONNECTED = (!NETWORK_3G && !NETWORK_WIFI && !NETWORK_WIMAX) ? true : false;
	}

	public static CT_TYPE S2CT(String type){
		
		// Lowercasing with a fixed English locale makes the match case-insensitive whatever the
		// device language, so "Movie" and "VIDEO" both map to CT_VIDEO; any unmatched string maps
		// to CT_NULL.
		type = type.toLowerCase(Locale.ENGLISH);
		
		if (type.equals("movie") ||type.equals("video"))  return CT_TYPE.CT_VIDEO;
		else if (type.equals("audio"))   return CT_TYPE.CT_AUDIO;
		else if (type.equals("picture")) return CT_TYPE.CT_PICTURE;
		else if (type.equals("text"))    return CT_TYPE.CT_TEXT;
		else if (type.equals("pdf"))	 return CT_TYPE.CT_PDF;
		else if (type.equals("ialbum"))	 return CT_TYPE.CT_Album;
		else
			return CT_TYPE.CT_NULL;
	}

	/**
	 * Single progress dialog shared by showTransparentDialog and dismissTransparentDialog.
	 */
	private static Dialog dialog = null;
	
	public static void alertDialogOkMessage_Show(String message, Activity activity)
	{
		alertDialogOkMessage_Show(message, activity, false);
	}
	
	public static void alertDialogOkMessage_Show(String message, final Activity activity, final boolean isFinish)
	{
		new AlertDialog.Builder(activity)
		.setTitle(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With isFinish, the OK button closes the calling activity and suppresses the exit
				// animation by passing 0 for both transitions.
				if ( isFinish) {
					activity.finish();
					activity.overridePendingTransition(0,0);
				}
			}
		}).show();
	}
	
	public static void alertDialogOkMessage_Show(int id, Activity activity)
	{
		alertDialogOkMessage_Show(id, activity, false);
	}
	
	public static void alertDialogOkMessage_Show(int id, final Activity activity, final boolean isFinish)
	{
		new AlertDialog.Builder(activity)	
		.setTitle(id)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( isFinish) {
					activity.finish();
					activity.overridePendingTransition(0,0);
				}
			}
		}).show();
	}
	
	public static void alertDialogOkMessage_Show(int title, int message, final Activity activity, final boolean isFinish)
	{
		new AlertDialog.Builder(activity)	
		.setTitle(title).setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( isFinish) {
					activity.finish();
					activity.overridePendingTransition(0,0);
				}
			}
		}).show();
	}
	
	public static void alertDialogOkCancelMessage_Show(int id, final Activity activity, final boolean isFinish)
	{
		new AlertDialog.Builder(activity)	
		.setTitle(id)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( isFinish) {
					activity.finish();
					activity.overridePendingTransition(0,0);
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog; the activity stays open whatever isFinish is.
				dialog.cancel();
		   }
		}).show();
	}
	
	public static void showTransparentDialog(Context context, boolean bDialog)
	{
		showTransparentDialog(context, bDialog, false);
	}
	
	public static void showTransparentDialog(Context context, boolean bDialog, boolean cancelable)
	{
		try {
		    if(bDialog) {
		    	// An existing dialog is reshown as it is, so the cancelable argument only applies
		    	// when the dialog is first created.
		    	if(dialog != null)
		    		dialog.show();
		    	else {
		    		dialog = new Dialog(context, R.style.transparentDialogStyle);
			    	// The context is cast to Activity here, so callers must pass an Activity; a
			    	// failure is printed by the catch below.
			    	dialog.setOwnerActivity((Activity)context);
			    	dialog.setCancelable(cancelable);
	
					ProgressBar pd = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
					dialog.addContentView(pd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					dialog.show();
		    	}
			} else {
				if(dialog != null) {
					dialog.dismiss();
					// Clearing the reference lets the next show build a fresh dialog for the
					// current context.
					dialog = null;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void dismissTransparentDialog(){
		if( dialog!=null && dialog.isShowing()){
			// Unlike showTransparentDialog with false, this keeps the reference, so the next show
			// reuses the same dialog.
			dialog.dismiss();
		}
	}
}
