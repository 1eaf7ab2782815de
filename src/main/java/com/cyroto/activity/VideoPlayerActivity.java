/*
 * Plays a video by loading the "url" intent extra into a JavaScript-enabled WebView, but only if
 * it parses with an http or https scheme. onResume and onPause report page start, page end, resume
 * and pause to MobclickAgent analytics. The back button and the back key both go through wrapUp,
 * which detaches and destroys the WebView before finishing, and onDestroy covers a destroy by the
 * system.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cyroto.weizifu.R;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayerActivity extends Activity {
	
	private WebView					mVideoPlayerWebView				= null;
	private ImageView				mBackBtn						= null;
	
	private	String					mVideoURL						= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_videoplayer_layout);
		
		initViews();
		initListeners();
		initData();
		
		requestData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VideoPlayerActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoPlayerActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// wrapUp has already destroyed the WebView when the user left; a destroy by the system has not.
		if (!isFinishing()) {
			mVideoPlayerWebView.destroy();
		}
		super.onDestroy();
	}
	
	private void initViews() {
		mVideoPlayerWebView		= (WebView) findViewById(R.id.videoplayer_webview_id);
        // 启用javascript
		mVideoPlayerWebView.getSettings().setJavaScriptEnabled(true);
		
        // 从当页窗口加载url
		mVideoPlayerWebView.setWebViewClient(new WebViewClient());
        
        mBackBtn			= (ImageView) findViewById(R.id.return_btn_id);
	}
	
	private void initListeners(){
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoPlayerActivity.this.wrapUp();
			}
		});
	}
	
	private void initData() {
		Bundle		b			= getIntent().getExtras();
		mVideoURL				= b.getString("url");
	}
	
	private void requestData() {
		// A null URL, or one with another scheme such as file or javascript, leaves the WebView
		// blank.
		if(mVideoURL != null && isWebUrl(mVideoURL)) {
			mVideoPlayerWebView.loadUrl(mVideoURL);
		}
	}
	
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	private void wrapUp() {            
		// The WebView is taken out of the view hierarchy before destroy, as WebView requires.
		ViewGroup parent = (ViewGroup) mVideoPlayerWebView.getParent();
		if (parent != null) {
	        parent.removeView(mVideoPlayerWebView);
		}
		mVideoPlayerWebView.removeAllViews();
		mVideoPlayerWebView.destroy();
		
		finish();
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back always ends through wrapUp. Returning true marks every key-up as handled, including
		// keys passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			wrapUp();
		}
		else {
			super.onKeyUp(keyCode, event);
		}
		
		return true;
	}
}
