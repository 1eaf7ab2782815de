/*
 * Shows one web page inside the app under a title bar; the url and the title come from the extras
 * of the launching Intent, and the back button finishes the activity. JavaScript is enabled, and
 * MobclickAgent records each visit in onResume and onPause.
 */
package com.cyroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.weizifu.R;
import com.umeng.analytics.MobclickAgent;

public class PureWebviewActivity extends Activity {

	private ImageView mReturnBtn = null;
	private TextView mTitleTextView = null;
	
	private WebView mWebview = null;
	
	private String mURL = null;
	private String mTitleText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_purewebview_layout);
		
		// The extras must be present; SettingsActivity supplies the url and title keys for its
		// about-us entry.
		Bundle b = getIntent().getExtras();
		mURL = b.getString("url");
		mTitleText = b.getString("title");
		
		initViews();
		initListeners();
		
		bindData();
	}

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("PureWebviewActivity"); //statistic activity start
        MobclickAgent.onResume(this); //statistic time duration
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("PureWebviewActivity"); //end statistic activity
        MobclickAgent.onPause(this);
    }
	
	private void initViews() {
		
		mReturnBtn = (ImageView) findViewById(R.id.return_btn_id);
		mTitleTextView = (TextView) findViewById(R.id.title_id);
		
		mWebview = (WebView) findViewById(R.id.pure_webview_id);
		mWebview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links followed inside the page load in this WebView instead
		// of being handed to another app.
		mWebview.setWebViewClient(new WebViewClient());
	}

	private void initListeners() {

		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PureWebviewActivity.this.finish();
			}
		});
	}
	
	private void bindData() {
		
		mTitleTextView.setText(mTitleText);
		// The page is loaded after the title is set; both values are used exactly as they came in
		// the extras.
		mWebview.loadUrl(mURL);
	}
}
