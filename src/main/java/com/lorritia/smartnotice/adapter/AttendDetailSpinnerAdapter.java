package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.util.JsonUtil;
import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * Spinner adapter over the detail codes of one attendance status (entries of absn_detail_list).
 * Each item shows cd_nm; getItem returns the JSONObject, whose "cd" the caller reads.
 */
public class AttendDetailSpinnerAdapter extends SimpleSpinnerAdapter<JSONObject> {
	
	public AttendDetailSpinnerAdapter(Activity activity, ArrayList<JSONObject> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(JSONObject detail) {
		return JsonUtil.getObject(detail, "cd_nm");
	}
}
