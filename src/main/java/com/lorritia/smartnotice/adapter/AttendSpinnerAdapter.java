package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Attend;

import java.util.ArrayList;

/**
 * Spinner adapter over attendance status codes. Each item shows cd_nm; getItem returns the Attend,
 * whose cd the caller reads from the selected item.
 */
public class AttendSpinnerAdapter extends SimpleSpinnerAdapter<Attend> {
	
	public AttendSpinnerAdapter(Activity activity, ArrayList<Attend> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Attend attend) {
		return attend.cd_nm;
	}
}
