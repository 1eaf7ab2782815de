/*
 * Stand-in for the Weibo SDK's app registration (a sign-in service, not rebuilt): the app key,
 * redirect URL and scope that the authorise screen is asked with.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public final String mAppKey;
	public final String mRedirectUrl;
	public final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}
}
