/*
 * Robolectric tests of smaller screens and of the share dialog. They check that the shop page
 * loads its store URL and closes on return, that QianglouActivity is declared and closes, and that
 * each of the five share targets sends the title, subtitle and link. The first four go to fixed
 * app components as ACTION_SEND, and the fifth as an SMS.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyroto.activity.HanfuActivity;
import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.QianglouActivity;
import com.cyroto.weizifu.dialog.ShareDialog;

import org.junit.Test;

public class ScreensTest extends AppTestBase {

	@Test
	public void shopPageLoadsStoreAndCloses() {
		HomepageActivity home = startApp().get();
		click(home, R.id.hanfu_control_id);
		HanfuActivity shop = next(home, HanfuActivity.class);
		// The shop's web view must have loaded this store address.
		assertEquals("http://store.example/", shadowOf((WebView) shop.findViewById(R.id.hanfu_webview_id)).getLastLoadedUrl());
		click(shop, R.id.return_btn_id);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void qianglouIsDeclaredOpensAndCloses() throws PackageManager.NameNotFoundException {
		HomepageActivity home = startApp().get();
		// getActivityInfo throws NameNotFoundException when the activity is missing from the
		// manifest, so the call itself is the check.
		home.getPackageManager().getActivityInfo(new ComponentName(home, QianglouActivity.class), 0);
		QianglouActivity qianglou = launch(QianglouActivity.class, new Intent());
		click(qianglou, R.id.return_btn_id);
		assertTrue(qianglou.isFinishing());
	}

	@Test
	public void shareDialogSendsToEachTarget() {
		HomepageActivity home = startApp().get();
		ShareDialog dialog = new ShareDialog(home, android.R.style.Theme_Dialog);
		dialog.initShareDialog("卫子夫", "第1集", null, "http://v.example/1");
		// The shared text joins title, subtitle and URL with newlines; the null image argument
		// adds nothing.
		String text = "卫子夫\n第1集\nhttp://v.example/1";
		// The expected components, in list order, for positions 0 to 3.
		String[] targets = { "com.tencent.mm/.ui.tools.ShareImgUI", "com.tencent.mm/.ui.tools.ShareToTimeLineUI",
				"com.tencent.mobileqq/.activity.JumpActivity", "com.sina.weibo/.composerinde.ComposerDispatchActivity" };

		for (int position = 0; position < 5; position++) {
			// The dialog hides after each choice, so it is shown again for every position.
			dialog.show();
			ListView list = (ListView) dialog.findViewById(R.id.share_listview_id);
			assertEquals(5, list.getAdapter().getCount());
			list.performItemClick(null, position, position);
			assertFalse(dialog.isShowing());

			Intent sent = shadowOf(home).getNextStartedActivity();
			// Positions 0 to 3 send to a named app component; position 4 opens an SMS to no
			// number, with the text in sms_body.
			if (position < 4) {
				assertEquals(Intent.ACTION_SEND, sent.getAction());
				assertEquals(targets[position], sent.getComponent().flattenToShortString());
				assertEquals("卫子夫", sent.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
			} else {
				assertEquals(Intent.ACTION_SENDTO, sent.getAction());
				assertEquals("smsto:", sent.getDataString());
				assertEquals(text, sent.getStringExtra("sms_body"));
			}
		}
	}
}
