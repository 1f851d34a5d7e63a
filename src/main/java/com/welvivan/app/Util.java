/*
 * Static helpers shared by the screens: null-safe string handling, reading the login cookie from
 * the WebView cookie store, and turning a cookie string into client cookies. It also holds unit
 * and resource conversions, launching the media pickers and cameras and resolving their result to
 * a file path, process and task checks, and the app's external storage folder.
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Only static members are used; the class holds no state.
 */
public class Util {

	// name of the login cookie that the login page sets
	public static final String USER_ID_COOKIE = "usr_id";

	/**
	 * The kinds of media request; CallLocalIntent handles all but SELECT_TEXT.
	 */
	public enum SEND_TYPE {
		SELECT_TEXT, SELECT_VIDEO, SELECT_PICTURE, SELECT_EXSITING_PICTURE, SELECT_EXSITING_VIDEO
	}

	/**
	 * Returns "" for null and the string itself otherwise, so callers can call equals without a
	 * null check.
	 */
	public static String IsEmpty(String s) {
		return (s == null) ? "" : s;
	}

	public static String N2E(String s) {
		return IsEmpty(s);
	}

	/**
	 * Turns Windows and old Mac line endings into \n; "a\r\nb\rc" becomes "a\nb\nc". \r\n is
	 * replaced first, because doing \r first would turn each \r\n into two newlines.
	 */
	public static String S2Linux(String s) {
		return IsEmpty(s).replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * True only when the login cookie holds a non-empty user id.
	 */
	public static boolean isLogin(Context context) {
		return !IsEmpty(getCookieUserID(context)).equals("");
	}

	/**
	 * Reads the cookies the WebView stores for the login page and returns the first non-empty
	 * usr_id value; for example, "lang=en; usr_id=42" gives "42". No cookies, or no such pair,
	 * gives null.
	 */
	public static String getCookieUserID(Context context) {
		String cookie = getCookie(context, URL.LOGIN_DOMAIN);
		if (cookie == null) {
			return null;
		}
		for (String pair : cookie.split(";")) {
			// The split limit of 2 keeps any '=' inside a value, so "a=b=c" gives the name "a" and
			// the value "b=c".
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(USER_ID_COOKIE) && !kv[1].equals("")) {
				return kv[1];
			}
		}
		return null;
	}

	public static String getCookie(Context context, String url) {
		// CookieSyncManager must exist before CookieManager is used on older Android versions;
		// createInstance returns the same instance on later calls.
		CookieSyncManager.createInstance(context);
		return CookieManager.getInstance().getCookie(url);
	}

	/**
	 * Turns a "name=value; name2=value2" string into client cookies, each with the given domain
	 * and path "/". Pairs without '=' or with an empty name are dropped, and a null or empty
	 * string gives an empty array.
	 */
	public static Cookie[] parseCookieString(String cookie, String domain) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		for (String pair : IsEmpty(cookie).split(";")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2 && !kv[0].equals("")) {
				BasicClientCookie c = new BasicClientCookie(kv[0], kv[1]);
				c.setDomain(domain);
				c.setPath("/");
				cookies.add(c);
			}
		}
		return cookies.toArray(new Cookie[cookies.size()]);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest one; for example, 3dp at a density of 1.5
	 * gives 4.5 + 0.5 = 5.0, which is 5.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns the dimension already scaled to pixels for the current display.
	 */
	public static float getPixelByDipID(Context context, int dimenId) {
		return context.getResources().getDimension(dimenId);
	}

	public static float getPixel(Context context, int dimenId) {
		return getPixelByDipID(context, dimenId);
	}

	public static int getColor(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}

	public static String getText(Context context, int stringId) {
		return context.getResources().getString(stringId);
	}

	/**
	 * Options that let the system reclaim the pixel memory of decoded bitmaps and share the input
	 * data.
	 */
	public static BitmapFactory.Options getBitmapFactoryOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/**
	 * Starts the gallery pickers or the cameras. The result comes back to the activity's
	 * onActivityResult with one of the four Common request codes, and GetLocalIntent then turns it
	 * into a path.
	 */
	public static void CallLocalIntent(Activity activity, SEND_TYPE type) {
		switch (type) {
		case SELECT_EXSITING_PICTURE:
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"),
					Common.REQ_EXSITING_PICTURE_SELECT);
			break;
		case SELECT_EXSITING_VIDEO:
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("video/*"),
					Common.REQ_EXSITING_VIDEO_SELECT);
			break;
		case SELECT_PICTURE:
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Common.REQ_PICTURE_SELECT);
			break;
		case SELECT_VIDEO:
			activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Common.REQ_VIDEO_SELECT);
			break;
		// SELECT_TEXT starts nothing.
		default:
			break;
		}
	}

	// absolute path of the picked or captured file, or null
	public static String GetLocalIntent(Activity activity, Intent data, int requestCode) {
		if (data == null) {
			return null;
		}
		// There are three cases: no URI, a file URI, or a content URI.
		Uri uri = data.getData();
		if (uri == null) {
			// Without a URI, only a photo from the camera is handled, taken from the "data" bitmap
			// extra; any other request, or a missing bitmap, gives null.
			Object bitmap = (data.getExtras() == null) ? null : data.getExtras().get("data");
			if (requestCode != Common.REQ_PICTURE_SELECT || !(bitmap instanceof Bitmap)) {
				return null;
			}
			try {
				// The bitmap is saved as JPEG at quality 90 under a time-based name in the app's
				// internal files folder, and any write error gives null.
				File file = new File(activity.getFilesDir(), "capture_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return file.getAbsolutePath();
			} catch (Exception e) {
				return null;
			}
		}
		// A file URI already holds the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A content URI is resolved through the media store's DATA column, and an empty result
		// gives null.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * True only when this app's own process is listed and has foreground importance; an empty list
	 * or no match gives false.
	 */
	public static boolean isForegroundProgress(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Returns the class name of the top activity of the front task, or null when there is no task
	 * or the top activity belongs to another app.
	 */
	public static String getRunningTopClassNameOfMyPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
			return null;
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/**
	 * Creates the welvivan/<package> folder on external storage and returns its absolute path.
	 */
	public static String getFileStorageDirectory(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "welvivan/" + context.getPackageName());
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
