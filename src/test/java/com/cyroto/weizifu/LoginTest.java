/*
 * Robolectric tests of sign-in through Weibo and QQ, driven from the home screen's login label.
 * Each test opens LoginActivity, taps a provider, and then either answers the provider's
 * authorisation intent the way Android returns an activity result, or stores a valid token
 * beforehand so that no authorisation is asked. The tests check the stored tokens, the shared
 * Utils user and login state, the toasts, and the home label after a pause and resume. The logout
 * test goes through SettingsActivity and checks that the QQ session, both stored tokens and the
 * Weibo token's use against the user-info API are all cleared.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.LoginActivity;
import com.cyroto.activity.PureWebviewActivity;
import com.cyroto.activity.SettingsActivity;
import com.cyroto.weizifu.entity.WeiboUserInfoEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.QQAccessTokenKeeper;
import com.cyroto.weizifu.misc.QQAuth2AccessToken;
import com.cyroto.weizifu.misc.UserInfo;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.misc.WeiboAccessTokenKeeper;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpRequest;
import com.cyroto.weizifu.parser.HttpParser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Tapping the login label while signed out must start LoginActivity, which next returns.
	 */
	private static LoginActivity openLogin(HomepageActivity home) {
		click(home, R.id.login_user_info_id);
		return next(home, LoginActivity.class);
	}

	/** The other app's answer, delivered to LoginActivity as Android delivers an activity result. */
	private static void answerAuthorisation(LoginActivity login, String app, int resultCode, Intent answer) {
		// The authorisation must have been started for a result and must target the given app
		// package; the result is then fed back through the same intent.
		ShadowActivity.IntentForResult asked = nextAskedForResult(login);
		assertEquals(app, asked.intent.getComponent().getPackageName());
		shadowOf(login).receiveResult(asked.intent, resultCode, answer);
	}

	private static Intent weiboAnswer(String token, String uid) {
		// Builds the extras a Weibo authorisation returns; expires_in is given as text in seconds.
		return new Intent().putExtra("access_token", token).putExtra("expires_in", "3600").putExtra("uid", uid);
	}

	/** A Weibo token valid for another hour, stored as an earlier sign-in left it. */
	private static void storeValidWeiboToken(Context context, String token, String uid) {
		Oauth2AccessToken weibo = new Oauth2AccessToken();
		weibo.setToken(token);
		weibo.setUid(uid);
		// 3600000 ms is one hour from now, so the token still counts as valid when the login
		// screen checks it.
		weibo.setExpiresTime(System.currentTimeMillis() + 3600000);
		WeiboAccessTokenKeeper.writeAccessToken(context, weibo);
	}

	/**
	 * After the QQ answer the sign-in runs in the background; LoginActivity finishing marks its
	 * success.
	 */
	private static void signInWithQQ(HomepageActivity home, String openid, String token) {
		LoginActivity login = openLogin(home);
		click(login, R.id.qq_login_layout);
		answerAuthorisation(login, "com.tencent.mobileqq", Activity.RESULT_OK, new Intent().putExtra("key_response",
				"{\"ret\":0,\"openid\":\"" + openid + "\",\"access_token\":\"" + token + "\",\"expires_in\":7776000}"));
		waitFor("QQ sign-in", login::isFinishing);
	}

	@Test
	public void weiboSignInStoresTokenAndUser() {
		ActivityController<HomepageActivity> app = startApp();
		LoginActivity login = openLogin(app.get());
		click(login, R.id.weibo_login_layout);
		answerAuthorisation(login, "com.sina.weibo", Activity.RESULT_OK, weiboAnswer("wb-token-1", "2001"));

		// The sign-in continues after the result arrives, so the checks wait until LoginActivity
		// finishes.
		waitFor("Weibo sign-in", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("wb-token-1", WeiboAccessTokenKeeper.readAccessToken(login).getToken());
		UserInfo user = Utils.getInstance().mUserInfo;
		// The signed-in user records its provider as "sina" and the Weibo uid as its external id.
		assertEquals("sina", user.mUserFrom);
		assertEquals("2001", user.mUserExternalUID);
		assertTrue(Utils.getInstance().checkLogin());

		// The home label and user icon are refreshed on resume, so pausing and resuming shows the
		// new user.
		app.pause().resume();
		// The nickname expected for uid 2001.
		assertEquals("平阳公主", ((TextView) app.get().findViewById(R.id.login_user_info_id)).getText().toString());
		View icon = app.get().findViewById(R.id.user_icon_btn_id);
		assertEquals(View.VISIBLE, icon.getVisibility());
		waitFor("the user icon", () -> ((android.widget.ImageView) icon).getDrawable() != null);
	}

	@Test
	public void qqSignInStoresTokenAndUser() {
		ActivityController<HomepageActivity> app = startApp();
		signInWithQQ(app.get(), "QQOPENID0001", "qq-token-1");

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		QQAuth2AccessToken stored = QQAccessTokenKeeper.readAccessToken(app.get());
		assertEquals("qq-token-1", stored.getToken());
		// A positive expiry time shows that the expires_in of the answer was stored.
		assertTrue(stored.getCurExpiresTime() > 0);
		assertEquals("qq", Utils.getInstance().mUserInfo.mUserFrom);
		assertEquals("QQOPENID0001", Utils.getInstance().mUserInfo.mUserExternalUID);

		app.pause().resume();
		// The nickname expected for this QQ openid.
		assertEquals("卫子夫", ((TextView) app.get().findViewById(R.id.login_user_info_id)).getText().toString());
	}

	@Test
	public void unknownTokenOrCancelSignsNobodyIn() {
		HomepageActivity home = startApp().get();
		LoginActivity login = openLogin(home);
		click(login, R.id.weibo_login_layout);
		// A token unknown to the Weibo user lookup must end in the failure toast, with
		// LoginActivity left open and nobody signed in.
		answerAuthorisation(login, "com.sina.weibo", Activity.RESULT_OK, weiboAnswer("no-such-token", "2001"));
		waitFor("the failure toast", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(Utils.getInstance().checkLogin());

		// Clears the earlier toast, so the next wait sees only a new failure.
		ShadowToast.reset();
		// A valid stored token skips authorisation; uid 2004 is expected to be refused when
		// registering, which again gives the failure toast.
		storeValidWeiboToken(login, "wb-token-4", "2004");
		click(login, R.id.weibo_login_layout);
		waitFor("the refused registration's toast", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(Utils.getInstance().checkLogin());

		click(login, R.id.qq_login_layout);
		answerAuthorisation(login, "com.tencent.mobileqq", Activity.RESULT_CANCELED, null);
		// The cancel toast text ends with a space, and the comparison is exact.
		assertEquals("授权被取消 ", ShadowToast.getTextOfLatestToast());
		assertFalse(Utils.getInstance().checkLogin());
	}

	@Test
	public void storedValidTokensSkipAuthorisation() {
		HomepageActivity home = startApp().get();
		// Both tokens are stored before the login screen opens, so neither provider needs to
		// authorise.
		storeValidWeiboToken(home, "wb-token-2", "2002");
		QQAccessTokenKeeper.writeAccessToken(home,
				new QQAuth2AccessToken("qq-token-2", "QQOPENID0002", System.currentTimeMillis() + 3600000));

		LoginActivity login = openLogin(home);
		click(login, R.id.weibo_login_layout);
		// No authorisation request is expected: the stored token is used directly.
		assertNull(nextAskedForResult(login));
		waitFor("Weibo sign-in", login::isFinishing);
		// The nickname expected for uid 2002 through the stored token.
		assertEquals("卫青", Utils.getInstance().mUserInfo.mUserNickname);

		login = openLogin(home);
		click(login, R.id.qq_login_layout);
		assertNull(nextAskedForResult(login));
		waitFor("QQ sign-in", login::isFinishing);
		// The QQ sign-in replaces the current user; the nickname is the one expected for
		// QQOPENID0002.
		assertEquals("霍去病", Utils.getInstance().mUserInfo.mUserNickname);
	}

	@Test
	public void agreementLinkOpensAgreementPage() {
		LoginActivity login = openLogin(startApp().get());
		click(login, R.id.login_protocol_id);
		PureWebviewActivity page = next(login, PureWebviewActivity.class);

		assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_id)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.pure_webview_id);
		assertEquals(Constants.kAgreementURL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logoutClearsSignInEverywhere() {
		ActivityController<HomepageActivity> app = startApp();
		HomepageActivity home = app.get();
		signInWithQQ(home, "QQOPENID0001", "qq-token-1");
		app.pause().resume();
		assertEquals("卫子夫", ((TextView) home.findViewById(R.id.login_user_info_id)).getText().toString());
		// A Weibo token is stored as well, so that logout is shown to clear it too.
		storeValidWeiboToken(home, "wb-token-3", "2003");
		assertTrue(Utils.getInstance().mTencent.isSessionValid());

		// Settings is opened for a result, and the home screen acts on the logout only when that
		// result reaches it.
		click(home, R.id.settings_btn_id);
		SettingsActivity settings = next(home, SettingsActivity.class);
		click(settings, R.id.logout_textview_id);
		assertTrue(settings.isFinishing());
		ShadowActivity.IntentForResult asked = nextAskedForResult(home);
		// Robolectric does not pass the result back by itself, so the code and intent that
		// settings set are delivered to the home screen by hand.
		shadowOf(home).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// Lets the queued work after the result run before the state is checked.
		idleFor(10);

		assertFalse(Utils.getInstance().checkLogin());
		// After logout the stored QQ token reads as the empty string.
		assertEquals("", QQAccessTokenKeeper.readAccessToken(home).getToken());
		assertFalse(Utils.getInstance().mTencent.isSessionValid());
		// Revoking the Weibo token finishes later than the rest, so the test waits until the
		// stored token is empty.
		waitFor("the Weibo token to be revoked and cleared",
				() -> WeiboAccessTokenKeeper.readAccessToken(home).getToken().isEmpty());
		HttpParams userInfo = new HttpParams();
		// Asks the user-info API with the revoked token; the parse must give no screen name, which
		// shows the token no longer works.
		userInfo.setActionUrl(Constants.kWeiboGetUserInfoAPI + "access_token=wb-token-3&uid=2003");
		WeiboUserInfoEntity entity = (WeiboUserInfoEntity) new HttpParser().parseData(
				HttpActionID.REQUEST_WEIBO_USER_INFO_ACTION_ID, HttpRequest.doGet(userInfo)[1]);
		assertNull(entity.mUserScreenName);
		assertEquals("登录", ((TextView) home.findViewById(R.id.login_user_info_id)).getText().toString());

		// Signed out, the scratch-card entry shows the sign-in prompt and opens LoginActivity.
		click(home, R.id.guaguale_control_id);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(home, LoginActivity.class);
	}
}
