/*
 * Shows a web page inside the app in a WebView with JavaScript enabled, loaded once from onCreate;
 * the return button just finishes the activity.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cyroto.weizifu.R;
import com.umeng.analytics.MobclickAgent;

public class HanfuActivity extends Activity {

	private WebView mHanfuWebview = null;
	private ImageView mReturnImageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hanfu_layout);
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HanfuActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HanfuActivity");
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		mHanfuWebview = (WebView)findViewById(R.id.hanfu_webview_id);
		mReturnImageView = (ImageView)findViewById(R.id.return_btn_id);
		mHanfuWebview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to an
		// external browser.
		mHanfuWebview.setWebViewClient(new WebViewClient());
	}

	private void initListeners() {
		mReturnImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HanfuActivity.this.finish();
			}
		});
	}

	private void bindData() {
		// Called after initViews, so the JavaScript setting and the client are already in place
		// when the page loads.
		mHanfuWebview.loadUrl("http://store.example/");
	}
}
