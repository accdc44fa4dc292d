package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.Bank;

import java.util.ArrayList;

/**
 * Spinner adapter over banks for the refund account. Each item shows bank_nm; getItem returns
 * the Bank.
 */
public class SNBankSpinnerAdapter extends SimpleSpinnerAdapter<Bank> {
	
	public SNBankSpinnerAdapter(Activity activity, ArrayList<Bank> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(Bank bank) {
		return bank.bank_nm;
	}
}
