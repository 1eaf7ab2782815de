/*
 * Stand-in for the Weibo SDK's sign-out call (a sign-in service, not rebuilt): it revokes the
 * token at oauth2/revokeoauth2 under the Weibo API base (Java system property weibo.api), off the
 * main thread, and hands the answer's body to onComplete or the failure to onIOException.
 */
package com.sina.weibo.sdk.openapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
	private Oauth2AccessToken mAccessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void logout(final RequestListener listener) {
		final String url = System.getProperty("weibo.api", "https://api.weibo.com/")
				+ "oauth2/revokeoauth2?access_token=" + URLEncoder.encode(mAccessToken.getToken());
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = new URL(url).openStream();
					byte[] buffer = new byte[1024];
					for (int len; (len = in.read(buffer)) != -1;) {
						body.write(buffer, 0, len);
					}
					in.close();
					listener.onComplete(body.toString("UTF-8"));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
