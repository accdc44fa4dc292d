package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Dept;

import java.util.ArrayList;

/**
 * Spinner adapter over the teacher's departments. Each item shows dept_fnm; getItem returns the Dept.
 */
public class AttendDeptSpinnerAdapter extends SimpleSpinnerAdapter<Dept> {
	
	public AttendDeptSpinnerAdapter(Activity activity, ArrayList<Dept> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Dept dept) {
		return dept.dept_fnm;
	}
}
