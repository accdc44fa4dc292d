/*
 * Full-screen display of a single coupon, marked FLAG_SECURE so it cannot be captured. onCreate
 * reads the coupon_id and coupon_type extras, picks a background image by type and writes "NO."
 * plus the id into a text view. setLayout then places that text by screen proportions and sizes it
 * by density. The close button and Back both just finish the activity.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;

public class MyCouponViewer extends Activity {
    private ImageView _img_detail_coupon;
    private Button _btn_close;
    private TextView _tv_coupon_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE) ;
        setContentView(R.layout.my_coupon_image_view);

        _img_detail_coupon = (ImageView) findViewById(R.id.img_detail_coupon);
        _btn_close   = (Button)     findViewById(R.id.btn_close);
        _tv_coupon_id= (TextView)   findViewById(R.id.tv_coupon_id);

        Intent intent = getIntent();
        final String coupon_id = CommonUtil.getStringExtra(intent, "coupon_id");
        final String coupon_type = CommonUtil.getStringExtra(intent, "coupon_type");
        CommonUtil.getStringExtra(intent, "exp_date");
        // Only types "01" and "02" set a background here; any other type leaves the image view as
        // the layout defines it.
        if(coupon_type.equals("01")){
            _img_detail_coupon.setBackgroundResource(R.drawable.tgi_coupon);
        } else if(coupon_type.equals("02")){
            _img_detail_coupon.setBackgroundResource(R.drawable.shoe_coupon);
        }

        // The id prefixed with "NO." is the only text drawn over the coupon image.
        _tv_coupon_id.setText("NO."+coupon_id);
        _btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the views are bound, since it resizes and repositions _tv_coupon_id.
        setLayout();
    }

    private void setLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DPUtil dpUtil = DPUtil.getInstance(this);

        float density = dpUtil.getDensityDpi();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Margins scale with screen size: on a 1080x1920 screen the left margin is
        // (int)(1080*0.24)=259 px and the top (int)(1920*0.3)=576 px.
        int left_margin = (int) (width * 0.24F) ;
        int top_margin  = (int) (height * 0.3F);

        float font_size = 20;
        // Screens reporting 240 dpi or less get 18sp text, and all others 20sp.
        if(density <= 240) font_size = 18;

        _tv_coupon_id.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);

        // Fresh params (full width, wrapped height) replace those from the layout, so only the
        // margins set here apply.
        FrameLayout.LayoutParams std_no_params = getLayoutParams();
        std_no_params.setMargins(left_margin, top_margin,0,0);
        _tv_coupon_id.setLayoutParams(std_no_params);
    }

    private FrameLayout.LayoutParams getLayoutParams(){
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
