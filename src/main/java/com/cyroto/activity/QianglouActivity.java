/*
 * Shows a fixed screen from its layout whose only wired control, the back button, closes the
 * activity.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyroto.weizifu.R;

public class QianglouActivity extends Activity {

	private ImageView mReturnImageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qianglou_layout);
		
		initViews();
		initListeners();
	}

	private void initViews() {
		
		mReturnImageView = (ImageView) findViewById(R.id.return_btn_id);
	}

	private void initListeners() {
	
		// Finishing returns to whichever screen started this one.
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				QianglouActivity.this.finish();
			}
		});
	}
}
