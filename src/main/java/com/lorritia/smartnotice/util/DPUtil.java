/*
 * Converts between dp and pixels using the display metrics of the Activity passed to the first
 * getInstance call, which are kept in one shared instance.
 */
package com.lorritia.smartnotice.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DPUtil {

	private static DPUtil _DPUtil;
	private float _density;
	private DisplayMetrics _outMetrics;
	
	public DPUtil(Activity act){

		_outMetrics = act.getResources().getDisplayMetrics();
		// Scale factor is densityDpi / 160, so 480 dpi gives 3.0, dp2px(16) returns 48 and
		// px2dp(48) returns 16.
		_density = (float)_outMetrics.densityDpi / (float)160;
	}
	
	public static DPUtil getInstance(Activity act) {
		if (_DPUtil == null){
			_DPUtil = new DPUtil(act);
		}

		return _DPUtil;
	}
	
	public float getDensity(){
		return _outMetrics.density;//밀도
	}
	
	public float getDensityDpi(){
		return (float)_outMetrics.densityDpi;//밀도 dpi
	}
	
	
	public float dp2px(float dp){
		float px = dp * _density;	
		
		return px;
	}
	
	public float px2dp(float px){
		float dp = px / _density;
		
		return dp;
	}
	
	/**
	 * Uses the platform converter on the same metrics; the cast truncates the result rather than
	 * rounding it.
	 */
	public int dpToPixel(int value){
		int dpTopx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, _outMetrics);
		
		return dpTopx;
	}
}
