package com.cyroto.weizifu.misc;

import org.json.JSONObject;

/**
 * A QQ sign-in token: the token, the user's openid and the time it expires, in milliseconds.
 */
public class QQAuth2AccessToken {
	private String mToken;
	private String mOpenid;
	private long mExpiresTime;

	public QQAuth2AccessToken(String token, String openid, long expiresTime) {
		mToken = token;
		mOpenid = openid;
		mExpiresTime = expiresTime;
	}

	/**
	 * Reads access_token, openid and expires_in, which counts seconds from now.
	 */
	public static QQAuth2AccessToken parseAccessToken(JSONObject values) {
		return new QQAuth2AccessToken(values.optString("access_token"), values.optString("openid"),
				System.currentTimeMillis() + values.optLong("expires_in") * 1000);
	}

	public String getToken() {
		return mToken;
	}

	public String getOpenid() {
		return mOpenid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	/**
	 * The time left before the token expires; zero or less once it has.
	 */
	public long getCurExpiresTime() {
		return mExpiresTime - System.currentTimeMillis();
	}
}
