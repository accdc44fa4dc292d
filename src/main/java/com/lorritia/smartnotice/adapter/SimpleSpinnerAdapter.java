package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of beans, one line of text a bean; getItem returns the bean, which
 * the callers cast back. Subclasses say which text a bean shows.
 */
public abstract class SimpleSpinnerAdapter<T> extends BaseAdapter {
	private Activity _activity;
	private ArrayList<T> _arrList;
	
	public SimpleSpinnerAdapter(Activity activity, ArrayList<T> arrList) {
		_activity = activity;
		_arrList = arrList;
	}
	
	protected abstract String getText(T item);
	
	@Override
	public int getCount() {
		return _arrList.size();
	}

	@Override
	public Object getItem(int index) {
		return _arrList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
	    View v = view;
	    
	    if (v == null) {
	    	v = LayoutInflater.from(_activity).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	    }

	    ((TextView)v.findViewById(android.R.id.text1)).setText(getText(_arrList.get(index)));

	    return v;
	}
}
