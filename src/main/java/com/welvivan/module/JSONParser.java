/*
 * Wraps org.json lookups so that null input, missing keys, parse errors or bad indexes give null
 * or "" instead of an exception. getValidStringInJSONArray combines the index and string helpers
 * to scan an array.
 */
package com.welvivan.module;

import com.welvivan.app.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	
	public static boolean isNull( JSONObject object, String key ){
		boolean result = false;
		
		// A null object counts as not null, so callers pass this check and then throw inside their
		// own try block, which returns the fallback.
		result = object == null ? false : object.isNull( key );
		return result;
	}
	
	public static final JSONArray getJSONArray( JSONObject jsonObject, String key ){
		try {
			if ( !isNull( jsonObject, key ) ){
				// An empty array is treated like a missing one, so [] returns null.
				if (jsonObject.getJSONArray( key ).length() > 0 ) {
					return jsonObject.getJSONArray( key );
				}
			} 
		}
		catch( Exception e ) {
		}
		return null;
	}
	
	public static final JSONObject getJSONObject( String soruce ) {
		try {
			if ( !Util.IsEmpty( soruce ).equals("") ) {
				return new JSONObject( soruce );
			}
		}
		catch( Exception json ) { }
		return null;
	}

	public static final JSONObject getJSONObject( JSONObject jsonObject, String key ){
		try {
			// Because of the ||, any non-null key goes straight to getJSONObject. A value that is
			// not an object then throws, and null is returned.
			if ( !isNull( jsonObject, key ) || 
				 !Util.IsEmpty( jsonObject.getString( key ) ).equals("") ){
				return jsonObject.getJSONObject( key );
			} 
		}
		catch( Exception json ) { }
		return null;
	}
	
	public static final JSONObject getJSONObject( JSONArray jsonArray, int index ){
		try {
			if ( jsonArray != null ) {
				if ( jsonArray.length() > index ) {
					return jsonArray.getJSONObject( index );
				}
			}
		}
		catch( Exception json ) { }
		return null;
	}
	
	/*
	 *  JSON 에서 String 을 가져올 경우 사용한다.
	 *  해당 데이터가 없을 경우 empty "" 빈스트링으로 반환
	 */
	public static final String getJSONString( JSONObject jsonObject, String key ){
		try {
			if ( !isNull( jsonObject, key ) ){
				return Util.IsEmpty( jsonObject.getString( key ) );
			}
		}
		catch( Exception json ) { }
		return "";
	}

	/*
	 * returns the first non-empty value of the key among the array items, or "" if none.
	 */
	public static final String getValidStringInJSONArray( JSONArray jsonArray, String key ){
		if ( jsonArray != null ){
			try {
				for( int i = 0; i < jsonArray.length(); i++ ){
					JSONObject jsonObject = JSONParser.getJSONObject( jsonArray, i );
					if ( jsonObject != null && 
						!JSONParser.getJSONString( jsonObject, key ).equals("") ){
						return JSONParser.getJSONString( jsonObject, key );
					}
				}
			}
			catch( Exception e ) {
			}
		}
		return "";
	}
}
