/*
 * Reads and writes typed values in the app's private SharedPreferences file, named by
 * Global.PREF_NAME, through one shared instance and one long-lived Editor. Each setter puts a
 * single key and commits at once. Each getter substitutes a fixed default when the key is absent.
 */
package com.lorritia.smartnotice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorritia.smartnotice.common.Global;

//app 설정등 편집할때 사용하는 class
public class PrefUtil {
	private static PrefUtil _pref;
	
	public SharedPreferences _sharedPref; 
	//설정을 변경하려면 editor 를 열어야 합니다. 
	private SharedPreferences.Editor _edit; 
	
	public PrefUtil(Context context){
		
		if(_sharedPref == null){
			_sharedPref = context.getSharedPreferences(Global.PREF_NAME, Context.MODE_PRIVATE); 
		}
		
		if(_edit == null){
			_edit = _sharedPref.edit();
		}
	}
	
	/**
	 * The first caller's context creates the instance; later calls return that same instance and
	 * ignore their own context argument.
	 */
	public static PrefUtil getInstance(Context context) {
		if (_pref == null){
			_pref = new PrefUtil(context);
		}

		return _pref;
	}
	
	public void setStringPref(String key, String value) {		
		_edit.putString(key, value);		
		// commit writes synchronously and blocks the calling thread until the value is persisted.
		_edit.commit();
	}
	
	public void setIntPref(String key, int value) {		
		_edit.putInt(key, value);		
		_edit.commit();
	}
	
	public void setBoolPref(String key, Boolean value){
		_edit.putBoolean(key, value);
		_edit.commit();
	}
	
	public void setFloatPref(String key, Float value){
		_edit.putFloat(key, value);
		_edit.commit();
	}

	public String getStringPref(String key) {		
		return _sharedPref.getString(key, "");
	}
	
	public int getIntPref(String key) {		
		return _sharedPref.getInt(key, 0);
	}
	
	public Boolean getBoolPref(String key){
		// A missing boolean key defaults to true, while strings default to "" and ints and floats
		// default to 0.
		return _sharedPref.getBoolean(key, true);
	}
	
	public Float getFloatPref(String key){
		return _sharedPref.getFloat(key, 0);
	}
}
