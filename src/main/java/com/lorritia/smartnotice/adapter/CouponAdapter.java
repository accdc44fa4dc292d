/*
 * Shows coupons from a JSON array, one row per coupon with a logo, a discount badge, company and
 * sale text, a coupon number and an expiry date. Each row is bound straight from the JSONObject at
 * its index, reading coupon_type, coupon_id and exp_date through JsonUtil. The coupon type picks
 * the logo, badge and both texts from resources, while the number and date are formatted from the
 * raw values.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CouponAdapter extends BaseAdapter {
	private Activity _activity;
	private JSONArray _jsonArray;
	
	public CouponAdapter(Activity activity, JSONArray arr) {
		_activity = activity;
		_jsonArray = arr;
	}

	@Override
	public int getCount() {
		return _jsonArray.size();
	}

	@Override
	public Object getItem(int index) {
		return _jsonArray.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		View v = view;
		
		// A recycled row already has its holder as a tag, so only a newly inflated row looks up
		// its six views.
		if(v == null){
			v = LayoutInflater.from(_activity).inflate(R.layout.my_coupon_item, parent,false);
			holder = new ViewHolder();
			
			holder.tvCompanyTitle = (TextView)v.findViewById(R.id.tv_coupon_company_title);
			holder.tvSaleText = (TextView)v.findViewById(R.id.tv_sale_text);
			holder.tvCouponId = (TextView)v.findViewById(R.id.tv_coupon_id);
			holder.tvExpDate = (TextView)v.findViewById(R.id.tv_exp_date);
			holder.imgLogo = (ImageView)v.findViewById(R.id.img_coupon);
			holder.imgSale = (ImageView)v.findViewById(R.id.img_sale_off);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		// Reads the same element getItem returns, cast to a JSONObject.
		JSONObject obj = (JSONObject)_jsonArray.get(index);
		
		String coupon_type = JsonUtil.getObject(obj, "coupon_type");
		String coupon_id = JsonUtil.getObject(obj, "coupon_id");
		String exp_date = JsonUtil.getObject(obj, "exp_date");
		
		// Types "01" and "02" each choose a matching set of logo, badge, title and sale text. Any
		// other type sets none of these four.
		if(coupon_type.equals("01")){
			holder.imgLogo.setBackgroundResource(R.drawable.coupon_tgi_logo);
			holder.imgSale.setBackgroundResource(R.drawable.ico_30off);
			holder.tvCompanyTitle.setText(_activity.getString(R.string.my_coupon_tgif_lorritia_text));
			holder.tvSaleText.setText(_activity.getString(R.string.my_coupon_tgif_sale_text));
		}else if(coupon_type.equals("02")){
			holder.imgLogo.setBackgroundResource(R.drawable.coupon_shoemarker_logo);
			holder.imgSale.setBackgroundResource(R.drawable.ico_20off);
			holder.tvCompanyTitle.setText(_activity.getString(R.string.my_coupon_shoe_lorritia_text));
			holder.tvSaleText.setText(_activity.getString(R.string.my_coupon_shoe_sale_text));
		}
		
		// For example, coupon_id "A12" shows as "NO.A12".
		holder.tvCouponId.setText("NO."+coupon_id);
		// The expiry date is formatted by DateUtil.getAcadFormatDate and followed by a Korean word
		// meaning "until".
		holder.tvExpDate.setText(DateUtil.getAcadFormatDate(exp_date)+" 까지");
		
		return v;
	}
	
	private class ViewHolder{
		private TextView tvCompanyTitle;
		private TextView tvSaleText;
		private TextView tvCouponId;
		private TextView tvExpDate;
		
		private ImageView imgLogo;
		private ImageView imgSale;
	}

}
