/*
 * Robolectric tests of the home screen, each started through startApp. The first checks that the
 * five entries are visible, that the sign-in label shows the signed-out text, and that a loaded
 * banner starts no activity. The second sets the backend.banner system property before starting,
 * so the banner links to a page. It checks that only a tap opens PureWebviewActivity, with the
 * expected url and title extras.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.PureWebviewActivity;
import com.cyroto.weizifu.misc.Constants;

import org.junit.Test;

public class HomepageTest extends AppTestBase {

	@Test
	public void startShowsEntriesLoginPromptAndBanner() {
		HomepageActivity home = startApp().get();

		// Each entry id must be VISIBLE right after start, before any network answer.
		for (int id : new int[] { R.id.video_control_id, R.id.picture_control_id, R.id.guaguale_control_id,
				R.id.datoutie_control_id, R.id.hanfu_control_id }) {
			assertEquals(android.view.View.VISIBLE, home.findViewById(id).getVisibility());
		}
		assertEquals("登录", ((TextView) home.findViewById(R.id.login_user_info_id)).getText().toString());

		ImageView banner = (ImageView) home.findViewById(R.id.banner_img);
		// The banner image is set some time after start, so the check for a started activity runs
		// only once it is shown; checked earlier, it could pass before the banner was handled.
		waitFor("the banner image", () -> banner.getDrawable() != null);
		// a static banner opens nothing
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void urlBannerOpensItsPage() {
		// The property must be set before startApp, because the banner is requested while the app
		// starts.
		System.setProperty("backend.banner", "1");
		HomepageActivity home = startApp().get();
		ImageView banner = (ImageView) home.findViewById(R.id.banner_img);
		waitFor("the banner image", () -> banner.getDrawable() != null);
		// the page opens on a tap, not by itself
		assertNull(shadowOf(home).getNextStartedActivity());

		click(home, R.id.banner_img);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(PureWebviewActivity.class.getName(), page.getComponent().getClassName());
		// The page URL is the base URL with html/wzf_aboutus.html appended.
		assertEquals(Constants.kCyrotoBaseURL + "html/wzf_aboutus.html", page.getStringExtra("url"));
		assertEquals("关于卫子夫", page.getStringExtra("title"));
	}
}
