/*
 * Thin wrappers over android.util.Log that drop every level unless Global.IS_LOG is true, so that
 * one flag silences all logging routed through here.
 */
package com.lorritia.smartnotice.util;

import android.util.Log;

import com.lorritia.smartnotice.common.Global;

public class LogUtil {

	public static void i(String TAG, String msg){
		if(Global.IS_LOG){
			Log.i(TAG, msg);
		}		
	}
	
	public static void w(String TAG, String msg){
		if(Global.IS_LOG){
			Log.w(TAG, msg);
		}
	}
	
	public static void d(String TAG, String msg){
		if(Global.IS_LOG){
			Log.d(TAG, msg);
		}
	}
	
	public static void e(String TAG, String msg){
		if(Global.IS_LOG){
			Log.e(TAG, msg);
		}
	}
	
	public static void v(String TAG, String msg){
		if(Global.IS_LOG){
			Log.v(TAG, msg);
		}
	}
}
