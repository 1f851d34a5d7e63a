/*
 * Sends GET or POST requests through Apache HttpClient and hands back the body as a buffered
 * stream or as a UTF-8 string, and reads the result codes out of the server's JSON replies. Calls
 * flow from getString to the public getData, which can answer from ContentDBConnector, then to the
 * private getData for the network call, and then to s2s. The full GET URL from makeGetURL is the
 * cache key. Cookies passed in go into the client's cookie store, and set-cookie headers from a
 * 200 reply are copied into the WebView CookieManager. Failures are printed and turn into null, ""
 * or false rather than being thrown.
 */
package com.welvivan.net;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.welvivan.app.Util;
import com.welvivan.db.ContentDBConnector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	/**
	 * 通訊結果是否成功
	 * @param jsonObj
	 * @return 通訊結果是否成功
	 */
	public static boolean isValidResponse(JSONObject jsonObj) {
		// Success needs the string under "error_code" to be exactly "00". A missing key or a null
		// jsonObj throws inside the try, so the result stays false.
		boolean success = false;
		try {
			String result = jsonObj.getString("error_code");
			if(result.compareTo("00") == 0){
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * 通訊結果是否成功(API2)
	 * @param res
	 * @return 通訊成功
	 */
	public static boolean isSuccessAPI2(String res) {
		boolean result=false;
		// Parsing is skipped when Util.IsEmpty(res) yields "". Text that is not valid JSON is
		// caught and gives false.
		if(!Util.IsEmpty(res).equals("")){
			try {
				JSONObject jo = new JSONObject(res);
				// A body that parses but has no "result" object gets "" from
				// getWelvivanAPI2ResultCode, so it counts as a failure. Only the code "000" counts
				// as success.
				if(getWelvivanAPI2ResultCode(jo).equals("000"))
					result =true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * API2回傳結果代號
	 * @param jo
	 * @return result code
	 */
	public static String getWelvivanAPI2ResultCode(JSONObject jo){
		String code="";
		try {
			// Reads the nested path result.code. If either level is missing, the exception leaves
			// code as "".
			code=Util.IsEmpty(jo.getJSONObject("result").getString("code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * API2回傳結果訊息
	 * @param jo
	 * @return result msg
	 */
	public static String getWelvivanAPI2ResultMSG(JSONObject jo){
		String msg="";
		try {
			// Same lookup as the code, but for result.msg. Errors are dropped without a trace, so
			// the caller only sees "".
			msg=Util.IsEmpty(jo.getJSONObject("result").getString("msg"));
		} catch (Exception e) {
		}
		return msg;
	}
	
	/**
	 * The private getData only tests for GET, so any other value, including null, is sent as a
	 * POST.
	 */
	public enum Method {
		POST, GET
	}

	/**
	 * 取回伺服端字串
	 * @param surl
	 * @param method
	 * @param params
	 * @param requestFromCache
	 * @param keepCache
	 * @return 伺服端回傳字串
	 */
	public static String getString(Context context, String surl, Method method,
			Map<String, String> params, boolean requestFromCache,
			boolean keepCache) {
		return getString(context, surl, method, params, requestFromCache,
				keepCache, null);
	}

	/**
	 * 取回伺服端字串
	 * @param surl
	 * @param method
	 * @param params
	 * @param requestFromCache
	 * @param keepCache
	 * @param cookie
	 * @return 伺服端回傳字串
	 */
	public static String getString(Context context, String surl, Method method,
			Map<String, String> params, boolean requestFromCache,
			boolean keepCache, Cookie[] cookie) {
		// When getData yields no stream, s2s returns "" and that value is returned rather than
		// null.
		String ret = null;
		try {
			InputStream is = getData(context, surl, method, params,
					requestFromCache, keepCache, cookie);
			ret = s2s(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static InputStream getData(Context context, String surl,
			Method method, Map<String, String> params, boolean requestFromCache,
			boolean keepCache) {
		return getData(context, surl, method, params, requestFromCache,
				keepCache, null);
	}

	public static InputStream getData(Context context, String surl,
			Method method, Map<String, String> params, boolean requestFromCache,
			boolean keepCache, Cookie[] cookie) {
		InputStream is = null;
		try {
			// 判斷資料是否已經快取了
			if (requestFromCache) {
				is = ContentDBConnector.getContent(context, makeGetURL(surl, params));
			}
			// The stream is still null when the cache was not asked or held nothing for this key.
			// The key is built from makeGetURL even for POST, so POST parameters also form part of
			// the key.
			if (is == null) {
				// 如果尚未被快取，向網路提出要求，取得內容資料(Stream形式)
				is = getData(context, surl, method, params, cookie);
				if (is != null) {
					// An empty body is never cached. If addContent returns true, the caller gets
					// the stream read back from the cache. Otherwise the network stream is
					// returned as it is.
					if (is.available() > 0 && keepCache) {
						// 取得的內容將被快取起來，供下次使用
						if (ContentDBConnector.addContent(context, makeGetURL(surl, params), is)) {
							is = ContentDBConnector.getContent(context, makeGetURL(surl, params));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	private static InputStream getData(Context context, String UrlString,
			Method method, Map<String, String> params, Cookie[] cookie) {
		HttpResponse httpResponse = null;
		InputStream is = null;

		// Both the connect timeout and the read timeout are 15 seconds.
		int timeoutConnection = 15000;
		int timeoutSocket = 15000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A new client is built for each call, so the only cookies sent are those in the cookie
		// array.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		if (cookie != null) {
			for (int i = 0; i < cookie.length; i++) {
				Cookie cooke = cookie[i];
				((DefaultHttpClient) httpclient).getCookieStore().addCookie(
						cooke);
			}
		}

		// UrlString is reassigned to the full query URL here, so the later CookieManager.setCookie
		// also uses the URL with its query.
		if (Method.GET == method) {
			UrlString = makeGetURL(UrlString, params);
			try {
				URL url = new URL(UrlString);
				HttpGet httpRequest = new HttpGet(url.toURI());
				httpRequest.addHeader("User-Agent", "WelvivanAPI/2.0 (aMobile, "+ android.os.Build.VERSION.SDK+")");
				httpResponse = httpclient.execute(httpRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			HttpPost httppost = new HttpPost(UrlString);
			httppost.addHeader("User-Agent", "WelvivanAPI/2.0 (aMobile, "+ android.os.Build.VERSION.SDK+")");

			try {
				// POST parameters become a UTF-8 form body. Null params give an empty body.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if (params != null) {
					Iterator<String> it = params.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						nameValuePairs.add(new BasicNameValuePair(key, params
								.get(key)));
					}
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				httpResponse = httpclient.execute(httppost);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Only status 200 produces a stream. Any other status, or a request that threw above,
			// returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Header[] cookies = httpResponse.getHeaders("set-cookie");
				if (cookies != null && cookies.length != 0) {
					// CookieSyncManager.createInstance must run before getInstance().sync(). Every
					// set-cookie header value is stored against UrlString.
					CookieSyncManager.createInstance(context);
					for (Header curcookie : cookies) {
						CookieManager.getInstance().setCookie(UrlString,curcookie.getValue());
					}
					CookieSyncManager.getInstance().sync();
				}

				HttpEntity httpEntity = httpResponse.getEntity();
				is = (new BufferedHttpEntity(httpEntity)).getContent();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Lines are joined with no separator, so "a\nb" becomes "ab". A read error returns the text
	 * gathered so far.
	 */
	public static String s2s(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		StringBuilder result = null;
		try {
			result = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * 取得完整的 Get URL
	 * 
	 * @param tmpURL
	 * @param params
	 * 
	 */
	private static String makeGetURL(String tmpURL, Map<String, String> params) {
		// The first key gets "?" and later keys get "&", in the map's key order. For example, "/p"
		// with {a=1, b=2} gives "/p?a=1&b=2". Keys and values are inserted as they are, and null
		// params leave the URL unchanged.
		String result = tmpURL;
		try {
			if (params != null) {
				Set<String> set = params.keySet();
				Object[] keys = set.toArray();
				for (int i = 0; i < keys.length; i++) {
					String key = (String) keys[i];
					String value = params.get(key);
					if (i == 0) {
						result = result + "?" + key + "=" + value;
					} else {
						result = result + "&" + key + "=" + value;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
