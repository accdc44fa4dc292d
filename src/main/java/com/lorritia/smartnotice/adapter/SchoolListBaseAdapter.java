/*
 * Binds a list of School beans to single-line rows, each showing the school name in square
 * brackets followed by its address. A row layout is inflated only when no recycled view is
 * supplied.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.School;

import java.util.ArrayList;

public class SchoolListBaseAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<School> _arr;

	public SchoolListBaseAdapter() {
	}

	public SchoolListBaseAdapter(Activity activity, ArrayList<School> arr) {
		_activity = activity;
		_arr = arr;
	}

	public int getCount() {
		return _arr.size();
	}

	public Object getItem(int position) {
		return _arr.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The holder is created and attached only when inflating. Recycled views already carry
		// one, which is read back below.
		if (v == null) {
			v = LayoutInflater.from(_activity).inflate(R.layout.dialog_school_item,
					parent, false);
			ViewHolder holder = new ViewHolder();
			
			holder.tvSchool = (TextView) v.findViewById(R.id.text);

			v.setTag(holder);
		}

		School sch = _arr.get(position);

		ViewHolder holder = (ViewHolder) v.getTag();
		
		// A school with name X and address Y shows as "[X] Y".
		holder.tvSchool.setText("[" + sch.sch_nm + "] " + sch.sch_addr);
		
		return v;
	}

	private class ViewHolder {

		private TextView tvSchool;
		
	}
}
