/*
 * Shows a single image full screen in a zoomable view, loading the URL from the "photo_url" extra
 * through Universal Image Loader. Tapping the image toggles a top bar with close buttons, sliding
 * it in or out with an animation. Both buttons and the back key simply finish the activity.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.view.TouchImageView;

public class NoticeImageView extends Activity {

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Button _prevBtn;
	private Button _btnClose;
	private RelativeLayout _rl_close_area;
	private TouchImageView _touchImageView;

	/**
	 * Tracks whether the close bar is showing; it starts false, so the first tap reveals the bar.
	 */
	private Boolean _isVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_image_view);
		
		_isVisible = false;
        
		_touchImageView = (TouchImageView) findViewById(R.id.touchImageView);
		_rl_close_area = (RelativeLayout) findViewById(R.id.rl_close_area);
		_prevBtn = (Button) findViewById(R.id.prevBtn);
		_btnClose = (Button) findViewById(R.id.btnClose);
		
		initDisplayImageOptions();
		String photo_url = getIntent().getStringExtra("photo_url");

		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이미지 크게 보여주는 것 닫는 부분
				finish();
			}
		});
		
		_prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이미지 크게 보여주는 것 닫는 부분
				finish();
			}
		});
		
		_touchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이미지 크게 보여주는 것중 터치 이미지뷰 눌러서 화면(RelativeLayout)을 날리거나, 다시 띄우게 하는... 부분.
				if(_isVisible){
					// The hide animation is started and the view is set to GONE right away.
					BottomToTopAnimation();
					_rl_close_area.setVisibility(View.GONE);
					_isVisible = false;

				}else{
					// The bar is made visible before its enter animation starts, so the animation
					// is drawn.
					_rl_close_area.setVisibility(View.VISIBLE);
					TopToBottomAnimation();
					_isVisible = true;

				}
			}
		});

		// 터치스크린에서 크게 보여주는 부분
		if(!photo_url.isEmpty()){
			// With an empty URL no load is attempted and the view stays blank.
			imageLoader.displayImage(photo_url, _touchImageView, options);
		}
	}
    private void initDisplayImageOptions(){
		// Images are cached in memory and on disk, rotated per EXIF data, and decoded as RGB_565,
		// which uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
    
    // 아래에서 위로 상단 버튼 날림
    private void BottomToTopAnimation(){
    	Animation hide = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
    	_rl_close_area.startAnimation(hide);
    }
    
    // 위에서 아래로 상단 버튼 보임
    private void TopToBottomAnimation(){
    	Animation visible = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
    	_rl_close_area.startAnimation(visible);
    }
    
    @Override
	public void onBackPressed() {
		// Back closes the viewer directly, exactly like the two buttons.
		finish();
	}

	@Override
	protected void onDestroy() {
		LogUtil.e(Global.TAG, "NoticeImageView onDestroy");
		super.onDestroy();
	}
    
}
