package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Grade;

import java.util.ArrayList;

/**
 * Spinner adapter over school grades. Each item shows grd_nm; getItem returns the Grade.
 */
public class SNGradeSpinnerAdapter extends SimpleSpinnerAdapter<Grade> {
	
	public SNGradeSpinnerAdapter(Activity activity, ArrayList<Grade> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Grade grade) {
		return grade.grd_nm;
	}
}
