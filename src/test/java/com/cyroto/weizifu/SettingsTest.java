package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.PureWebviewActivity;
import com.cyroto.activity.SettingsActivity;
import com.cyroto.weizifu.asynctask.AsyncDownloadTask;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * Clicks the home page's settings button and returns the SettingsActivity that this click is
	 * expected to start.
	 */
	private static SettingsActivity openSettings(HomepageActivity home) {
		click(home, R.id.settings_btn_id);
		return next(home, SettingsActivity.class);
	}

	/**
	 * The Robolectric shadow of the system notification service, so a test can read back what the
	 * app posted.
	 */
	private static ShadowNotificationManager notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void settingsShowVersionAboutPageAndReturn() {
		HomepageActivity home = startApp().get();
		SettingsActivity settings = openSettings(home);
		assertEquals("1.1.0", Utils.getInstance().mVersion);
		assertEquals("1.1.0", ((TextView) settings.findViewById(R.id.current_version_text_id)).getText().toString());

		click(settings, R.id.about_us_id);
		PureWebviewActivity about = next(settings, PureWebviewActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_id)).getText().toString());
		assertEquals(Constants.kAboutUSURL, shadowOf((WebView) about.findViewById(R.id.pure_webview_id)).getLastLoadedUrl());

		// signed in meanwhile: the user line follows once settings close
		Utils.getInstance().saveUserInfo("qq", "卫子夫", "10999", "", "openid", "token");
		// Robolectric does not deliver activity results on its own, so the test hands settings'
		// result code and intent back to home, with the intent home started it with.
		click(settings, R.id.return_btn_id);
		assertTrue(settings.isFinishing());
		shadowOf(home).receiveResult(nextAskedForResult(home).intent,
				shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// Lets the main looper run long enough for home to refresh its user line from the saved
		// user info.
		idleFor(10);
		assertEquals("卫子夫", ((TextView) home.findViewById(R.id.login_user_info_id)).getText().toString());
	}

	@Test
	public void updateCheckDownloadsButInstallsNothingUnsigned() {
		System.setProperty("backend.appVersion", "1.1.0");
		SettingsActivity settings = openSettings(startApp().get());
		click(settings, R.id.update_check_id);
		waitFor("the latest-version toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		System.clearProperty("backend.appVersion");
		click(settings, R.id.update_check_id);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The negative button only dismisses the dialog; the next check proves it is no longer
		// showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(10);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		click(settings, R.id.update_check_id);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Forgets earlier starts, so the final assertion sees only what accepting the update
		// started.
		shadowOf(settings).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// up to the download's start, before its answer is handled
		for (int task = 0; task < 100 && !"卫子夫正在下载".equals(ShadowToast.getTextOfLatestToast()); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("卫子夫正在下载", ShadowToast.getTextOfLatestToast());
		// The progress notification uses id 1 with the notification_upgrade layout; the same id
		// later carries the finished text.
		assertEquals(R.layout.notification_upgrade, notifications(settings).getNotification(1).contentView.getLayoutId());

		waitFor("the done notification", () -> "下载完成，点击安装".equals(
				notifications(settings).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The path is joined by plain concatenation, so mAppExternalStoragePath must end with a
		// separator.
		File apk = new File(Utils.getInstance().mAppExternalStoragePath + "download.apk");
		assertTrue(apk.length() > 0);
		// The download completed, yet no activity was started, so nothing was installed.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void failedDownloadDeletesFileAndSaysSo() throws Exception {
		SettingsActivity settings = openSettings(startApp().get());
		File apk = new File(Utils.getInstance().mAppExternalStoragePath + "download.apk");
		apk.getParentFile().mkdirs();
		// createNewFile returns false if the file is left over from an earlier test, so this also
		// guards against a stale file.
		assertTrue(apk.createNewFile());
		// A one-element array, because a lambda can only capture effectively final locals; it
		// records whether the success callback ran.
		boolean[] called = new boolean[1];
		new AsyncDownloadTask(settings, refusedURL("/app.apk"), () -> called[0] = true).execute();

		waitFor("the failure toast", () -> "卫子夫下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed download must remove the file it was writing to.
		assertFalse(apk.exists());
		assertFalse(called[0]);
	}
}
