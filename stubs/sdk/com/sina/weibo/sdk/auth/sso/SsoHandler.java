/*
 * Stand-in for the Weibo SDK's single sign-on (a sign-in service, not rebuilt): authorize starts
 * the Weibo app's authorise screen for a result, and authorizeCallBack hands that app's answer to
 * the listener.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

	private Activity mActivity;
	private WeiboAuth mWeiboAuth;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent();
		intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
		intent.putExtra("appKey", mWeiboAuth.mAppKey);
		intent.putExtra("redirectUri", mWeiboAuth.mRedirectUrl);
		intent.putExtra("scope", mWeiboAuth.mScope);
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}
