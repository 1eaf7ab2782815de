/*
 * Stand-in for the QQ SDK's sign-in (a sign-in service, not rebuilt): login starts the QQ app's
 * authorise screen for a result; onActivityResult reads that app's JSON answer (extra
 * key_response), keeps its token, openid and expiry as the session and tells the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String QQ_AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";
	public static final String KEY_RESPONSE = "key_response";

	private String mAppId;
	private IUiListener mListener;
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresTime;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/**
	 * This stub gives a new instance on each call and ignores the context, while the QQ SDK keeps
	 * one instance for the same appId.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		mListener = listener;
		Intent intent = new Intent();
		intent.setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY);
		intent.putExtra("client_id", mAppId);
		intent.putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LOGIN || mListener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			mListener.onCancel();
			return;
		}
		try {
			String answer = data.getStringExtra(KEY_RESPONSE);
			JSONObject response = new JSONObject(answer == null ? "" : answer);
			if (response.optInt("ret", -1) != 0) {
				mListener.onError(new UiError(response.optInt("ret", -1), response.optString("msg"), response.toString()));
				return;
			}
			mAccessToken = response.getString("access_token");
			mOpenId = response.getString("openid");
			mExpiresTime = System.currentTimeMillis() + response.getLong("expires_in") * 1000;
			mListener.onComplete(response);
		} catch (JSONException e) {
			mListener.onError(new UiError(-1, "bad answer", e.getMessage()));
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& mExpiresTime > System.currentTimeMillis();
	}

	public void logout(Context context) {
		mAccessToken = null;
		mOpenId = null;
		mExpiresTime = 0;
	}
}
