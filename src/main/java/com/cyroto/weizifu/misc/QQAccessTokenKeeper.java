/*
 * Stores and restores a QQAuth2AccessToken in a private preferences file, one key per field.
 * writeAccessToken and readAccessToken round-trip the openid, token and expiry time, and clear
 * removes every key, so the next read falls back to the defaults.
 */
package com.cyroto.weizifu.misc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the QQ token in SharedPreferences. With none stored, readAccessToken gives an empty token
 * that has already expired.
 */
public class QQAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_qq_sdk_android";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, QQAuth2AccessToken token) {
		// commit returns only once the values are written; its boolean result is dropped.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_OPENID, token.getOpenid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	public static QQAuth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The constructor takes the token before the openid, the reverse of the order in which
		// writeAccessToken puts them.
		return new QQAuth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), pref.getString(KEY_OPENID, ""),
				pref.getLong(KEY_EXPIRES_TIME, 0));
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
