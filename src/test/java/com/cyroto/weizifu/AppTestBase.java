package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyroto.activity.HomepageActivity;
import com.cyroto.weizifu.misc.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared steps of the app's tests. The stand-in backend runs for the whole test JVM (see
 * BackendListener); the Application from the manifest has already run Utils.initUtils.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Runs the main looper, with background work going on, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idleFor(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app's start: the activity that the manifest names MAIN/LAUNCHER. */
	protected static ActivityController<HomepageActivity> startApp() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomepageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomepageActivity.class, intent).setup();
	}

	/** Runs the main looper with its clock moved on, as frames and animations need. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the last click of `from` started, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** The last screen started for a result, skipping plain starts; null when there is none. */
	protected static ShadowActivity.IntentForResult nextAskedForResult(Activity activity) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(activity).getNextStartedActivityForResult();
		} while (asked != null && asked.requestCode < 0);
		return asked;
	}

	/** An address on loopback where nothing listens, so a connection is refused. */
	protected static String refusedURL(String path) throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void resetSharedState() {
		ImageLoader.getInstance().destroy();
		Utils utils = Utils.getInstance();
		utils.mHttpTask = null;
		utils.mWeiboAccessToken = null;
		utils.mQQAccessToken = null;
		utils.mSsoHandler = null;
		utils.mTencent = null;
		utils.mPictureListEntity = null;
		utils.mCacheBitmap = null;
		System.clearProperty("backend.banner");
		System.clearProperty("backend.winChance");
		System.clearProperty("backend.appVersion");
	}
}
