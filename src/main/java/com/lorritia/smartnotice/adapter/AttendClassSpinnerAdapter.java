package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Attend_Schedule;

import java.util.ArrayList;

/**
 * Spinner adapter over a department's schedules. Each item shows schd_nm; getItem returns the
 * Attend_Schedule.
 */
public class AttendClassSpinnerAdapter extends SimpleSpinnerAdapter<Attend_Schedule> {
	
	public AttendClassSpinnerAdapter(Activity activity, ArrayList<Attend_Schedule> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Attend_Schedule schedule) {
		return schedule.schd_nm;
	}
}
