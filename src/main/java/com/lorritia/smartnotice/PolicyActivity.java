/*
 * Shows the policy layout and finishes the activity when its header back button is pressed,
 * returning to the screen that started it.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

public class PolicyActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_policy);
		DisplayMetrics md = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(md);
		 
		 Button prevBtn = (Button) findViewById(R.id.prevBtn);
		 prevBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
