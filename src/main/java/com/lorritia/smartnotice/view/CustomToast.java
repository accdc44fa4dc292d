/*
 * Shows a toast with a title and a description from an inflated layout, centered near the top of
 * the screen; the three-argument constructor builds and shows it at once, so callers need not call
 * show().
 */
package com.lorritia.smartnotice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.R;

// トーストを呼び出す自作クラス
public class CustomToast extends Toast {
	public CustomToast(Context context) {
		super(context);
	}

	/**
	 * The inflated view goes to the separate Toast made below, and that Toast is the one shown,
	 * not this instance.
	 */
	public CustomToast(Context context, String title, String desc) {
		super(context);

		// トースト作成
		LayoutInflater inflaterToast = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflaterToast.inflate(R.layout.toast_layout,  null );
		RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_toast_layout);
		relativeLayout.setLayoutParams(getLayoutParams());
		// Padding values are pixels, so the 8 does not scale with screen density.
		relativeLayout.setPadding(8, 8, 8, 8);
				
		TextView txtTitle = (TextView)layout.findViewById(R.id.tv_toast_title);
		TextView txtDesc = (TextView)layout.findViewById(R.id.tv_toast_desc);
		
		txtTitle.setText(title);
		txtDesc.setText(desc);
		
		Toast lToast = new Toast(context);		
		// Centered horizontally and placed 250 pixels down from the top edge.
		lToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 250);
		lToast.setDuration(100);
		lToast.setMargin(0, 0);
		lToast.setView(layout);
		lToast.show();
	}

	private RelativeLayout.LayoutParams getLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
}
