/*
 * Robolectric tests of the picture screens. One test switches the grid between stills (four) and
 * posters (three), opens the full-screen pager on a tapped item and swipes it. It then saves the
 * current picture, which must trigger a media-scan broadcast, and shares that saved file through a
 * chooser. Another test reads the image matrix of a ScaleImageView to check its double-tap steps
 * and pinch zoom against the fitted scale. The last one reopens the video, picture and poster
 * screens until their yuanbao shows, and checks that a tap opens the scratch card with from_yb
 * set.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyroto.activity.DatoutieActivity;
import com.cyroto.activity.GuagualeActivity;
import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.PictureActivity;
import com.cyroto.activity.PictureFullScreenActivity;
import com.cyroto.activity.VideoActivity;
import com.cyroto.weizifu.adapter.PictureAdapter;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.view.scaleview.ScaleImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PictureTest extends AppTestBase {

	/** Home, then the picture entry, with the stills loaded. */
	private static PictureActivity openPictures() {
		HomepageActivity home = startApp().get();
		click(home, R.id.picture_control_id);
		PictureActivity pictures = next(home, PictureActivity.class);
		GridView grid = (GridView) pictures.findViewById(R.id.picture_grid_view_id);
		// The stills load after the screen opens; four items mark them as loaded.
		waitFor("the stills", () -> grid.getCount() == 4);
		return pictures;
	}

	private static String pictureAt(GridView grid, int index) {
		// Reads a URL from the adapter's entity, so the test can tell which list the grid shows.
		return ((PictureAdapter) grid.getAdapter()).getPictureListEntity().mPictureItems.get(index).mPictureURL;
	}

	private static float scaleOf(ScaleImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The matrix's x scale is the zoom, since scaling keeps width and height in step.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void gridTabsAndFullScreenViewer() {
		PictureActivity pictures = openPictures();
		GridView grid = (GridView) pictures.findViewById(R.id.picture_grid_view_id);
		assertTrue(pictureAt(grid, 0).endsWith("/img/still1.png"));
		click(pictures, R.id.haibao_btn_id);
		// The poster list has three items, and the first URL confirms the switch went through, not
		// just the count.
		waitFor("the posters", () -> grid.getCount() == 3 && pictureAt(grid, 0).endsWith("/img/poster.png"));
		click(pictures, R.id.juzhao_btn_id);
		waitFor("the stills again", () -> grid.getCount() == 4 && pictureAt(grid, 0).endsWith("/img/still1.png"));

		// Tapping position 1 must open the viewer on that same index of the four stills.
		grid.performItemClick(null, 1, 1);
		PictureFullScreenActivity viewer = next(pictures, PictureFullScreenActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.picture_viewpager_id);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// A leftward drag across the pager turns one page, from index 1 to index 2.
		Gestures.drag(pager, 250, 200, -60, 0, -60, 0, -60, 0);
		// Lets the pager's settling scroll finish before its page is read.
		idleFor(1000);
		assertEquals(2, pager.getCurrentItem());

		click(viewer, R.id.download_to_local_id);
		waitFor("the saved toast", () -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
		// Index 2 is the third still, so the file is saved under its own name, still3.png.
		File saved = new File(Utils.getInstance().mAppExternalStoragePath + "still3.png");
		assertTrue(saved.length() > 0);
		// Saving must announce the file to the media scanner through a broadcast with the file's
		// URI.
		Intent scan = shadowOf(viewer.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		click(viewer, R.id.share_btn_id);
		waitFor("the share chooser", () -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose stream is the file just saved.
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void pictureZoomsWithinItsDefaultScales() {
		// a poster is less tall than the screen, so its width is what fills it at the middle scale
		PictureActivity pictures = openPictures();
		GridView grid = (GridView) pictures.findViewById(R.id.picture_grid_view_id);
		click(pictures, R.id.haibao_btn_id);
		waitFor("the posters", () -> grid.getCount() == 3);
		grid.performItemClick(null, 0, 0);
		ViewPager pager = (ViewPager) next(pictures, PictureFullScreenActivity.class).findViewById(R.id.picture_viewpager_id);

		// A one-element array lets the lambda hand the found view back out.
		ScaleImageView[] image = new ScaleImageView[1];
		waitFor("a picture", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Each pager page is a group whose first child is the ScaleImageView; only pages
				// with a loaded drawable are taken.
				View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
				if (((ScaleImageView) page).getDrawable() != null) {
					image[0] = (ScaleImageView) page;
				}
			}
			return image[0] != null;
		});
		ScaleImageView view = image[0];
		// The fitted scale is the base, so each later scale is compared as a ratio of it.
		float fit = scaleOf(view);

		// Double taps cycle through three scales: fit, a middle scale above 1, then the middle
		// plus 0.5, then fit again.
		Gestures.doubleTap(view, 100, 100);
		float mid = scaleOf(view) / fit;
		assertTrue(mid > 1);
		Gestures.doubleTap(view, 100, 100);
		assertEquals(mid + 0.5f, scaleOf(view) / fit, 0.01f);
		Gestures.doubleTap(view, 100, 100);
		assertEquals(1, scaleOf(view) / fit, 0.01f);

		// Side by side through the pager, which would take the first finger's move as a swipe.
		Gestures.pinch(pager, 160, 200, 200, 240, 2400);
		assertEquals(mid + 0.5f, scaleOf(view) / fit, 0.01f);
		assertEquals(0, pager.getCurrentItem());
		// Pinched on the image itself, the zoom falls back to the fitted scale and not below it.
		Gestures.pinch(view, 160, 200, 1000, 950, 200);
		assertEquals(1, scaleOf(view) / fit, 0.01f);
	}

	/** Opens the screen until its yuanbao shows (about one opening in two), then taps it. */
	private static void tapYuanbao(HomepageActivity home, int entry, Class<? extends Activity> type) {
		// Up to 40 openings; each try that finds no yuanbao finishes the screen before the next.
		for (int attempt = 0; attempt < 40; attempt++) {
			click(home, entry);
			Activity screen = next(home, type);
			View yuanbao = screen.findViewById(R.id.yuanbao_section_id);
			if (yuanbao.getVisibility() == View.VISIBLE) {
				click(screen, R.id.yuanbao_target_pos_id);
				// The tap hides the yuanbao and starts GuagualeActivity with from_yb set to true.
				assertEquals(View.GONE, yuanbao.getVisibility());
				Intent card = shadowOf(screen).getNextStartedActivity();
				assertEquals(GuagualeActivity.class.getName(), card.getComponent().getClassName());
				assertTrue(card.getBooleanExtra("from_yb", false));
				return;
			}
			screen.finish();
		}
		throw new AssertionError("the yuanbao never showed on " + type.getSimpleName());
	}

	@Test
	public void yuanbaoOpensTheScratchCard() {
		HomepageActivity home = startApp().get();
		tapYuanbao(home, R.id.video_control_id, VideoActivity.class);
		tapYuanbao(home, R.id.picture_control_id, PictureActivity.class);
		tapYuanbao(home, R.id.datoutie_control_id, DatoutieActivity.class);
	}
}
