package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.bean.Bank;

import java.util.ArrayList;

/**
 * Spinner adapter over banks for the refund account. Each item shows bank_nm; getItem returns
 * the Bank.
 */
public class SNBankSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Bank> _arrList;
	
	public SNBankSpinnerAdapter(Activity activity, ArrayList<Bank> arrList) {
		_activity = activity;
		_arrList = arrList;
	}
	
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
	    ViewHolder holder;
	    View v = view;
	    
	    if (v == null) {
	        holder = new ViewHolder();
	    	v = LayoutInflater.from(_activity).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	    	
	    	holder.tv = (TextView)v.findViewById(android.R.id.text1);
	        
	        v.setTag(holder);
	    }else{
	    	holder = (ViewHolder)v.getTag();
	    }

	    Bank bank = (Bank)getItem(index);
	    holder.tv.setText(bank.bank_nm);

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
