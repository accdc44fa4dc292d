package com.lorritia.smartnotice.adapter;

import android.app.Activity;

import com.lorritia.smartnotice.bean.EmailDomain;

import java.util.ArrayList;

/**
 * Spinner adapter over e-mail domains. Each item shows domain_nm; getItem returns the
 * EmailDomain.
 */
public class SNEmailSpinnerAdapter extends SimpleSpinnerAdapter<EmailDomain> {
	
	public SNEmailSpinnerAdapter(Activity activity, ArrayList<EmailDomain> arrList) {
		super(activity, arrList);
	}
	
	@Override
	protected String getText(EmailDomain domain) {
		return domain.domain_nm;
	}
}
