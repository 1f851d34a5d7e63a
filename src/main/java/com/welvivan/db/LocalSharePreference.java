package com.welvivan.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * class for local shared preferences that accomplish various fuctions of value use by localsharepreferences
 * */
public class LocalSharePreference {
	
	private Context m_context;
	private SharedPreferences localSharePreferences;
	private SharedPreferences.Editor editor;
	/**
	 * The value 0 is Context.MODE_PRIVATE.
	 */
	private int mode = 0;
	/**
	 * LocalSharePreference constructor if not exist file that define xmlfile's name, 
	 * it create locationsharepreferences named a filename defined 
	 * if exist that file, it create locationsharepreferences from file 
	 * */
	public LocalSharePreference(Context context, String filename){
		m_context = context;
		localSharePreferences = m_context.getSharedPreferences(filename, mode);
		// This one editor is kept for the object's lifetime. Puts and removes are staged on it
		// until commit is called.
		editor = localSharePreferences.edit();
		
	}
	
	/**
	 * add value to editor that present shared preferences
	 * it is used for save value in shared preferences
	 * check automatically type of value sent and there are various type function
	 * so it can save for each type
	 * */
	public void addValueEditor(String key, Object value){
		// A value of any other type, including null or Double, is ignored without error.
		try {
			if(value instanceof String){
				editor.putString(key, (String) value);		
			}else if(value instanceof Boolean){
				editor.putBoolean(key, (Boolean) value);
			}else if(value instanceof Float){
				editor.putFloat(key, (Float) value);
			}else if(value instanceof Integer){
				editor.putInt(key, (Integer) value);
			}else if(value instanceof Long){
				editor.putLong(key, (Long) value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * truly save value to file
	 */
	public void commit(){
		// Writes synchronously; the boolean result is discarded.
		editor.commit();
	}
	
	/**
	 * get value from local shared preferences
	 * */
	public Object getValue(String key, Object value){
		// The default's type selects the getter. A null or unsupported default returns null.
		Object returnValue = null;
		if(value instanceof String){
			returnValue = localSharePreferences.getString(key, (String) value);		
		}else if(value instanceof Boolean){
			returnValue = localSharePreferences.getBoolean(key, (Boolean) value);
		}else if(value instanceof Float){
			returnValue = localSharePreferences.getFloat(key, (Float) value);
		}else if(value instanceof Integer){
			returnValue = localSharePreferences.getInt(key, (Integer) value);
		}else if(value instanceof Long){
			returnValue = localSharePreferences.getLong(key, (Long) value);
		}
		return returnValue;
	}
	
	/**
	 * remove field form editor
	 * it can remove a field that has key string in editor
	 */
	public void removeValue(String key){
		editor.remove(key);
	}
	
	/**
	 * get all field from shared preferences
	 * it return key's set form Object array
	 */
	public Object[] getAllKey(){
		// Only committed values are listed; staged edits do not show until commit.
		Set<String> key = localSharePreferences.getAll().keySet();
		return key.toArray();
	}
}
