package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Area;

import java.util.ArrayList;

/**
 * Spinner adapter over the areas of the course search. Each item shows area_nm; getItem returns
 * the Area.
 */
public class SNSpinnerAdapter extends SimpleSpinnerAdapter<Area> {
	
	public SNSpinnerAdapter(Activity activity, ArrayList<Area> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Area area) {
		return area.area_nm;
	}
}
