/*
 * Robolectric tests of the sticker flow, rendered with native graphics so that drawn pixels can be
 * read back. openSticker goes from the home screen to the sticker grid, waits for its three items
 * and opens the first one. One test checks that a camera result opens the result screen only with
 * a written photo, including after the screen is recreated. The other passes a gallery pick, moves
 * and pinches the photo with Gestures while checking pixels, then saves and checks the shared
 * file.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyroto.activity.DatoutieActivity;
import com.cyroto.activity.DatoutieGenerateActivity;
import com.cyroto.activity.DatoutieResultActivity;
import com.cyroto.activity.HomepageActivity;
import com.cyroto.weizifu.adapter.PictureAdapter;
import com.cyroto.weizifu.view.touchview.SandboxView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatoutieTest extends AppTestBase {

	/** A red photo, as the camera or the gallery would leave it. */
	private static void writePhoto(File file) throws IOException {
		// The DCIM/Camera folder under external storage may not exist yet, so it is created before
		// the photo is written.
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static DatoutieGenerateActivity openSticker(HomepageActivity home) {
		click(home, R.id.datoutie_control_id);
		DatoutieActivity stickers = next(home, DatoutieActivity.class);
		GridView grid = (GridView) stickers.findViewById(R.id.picture_grid_view_id);
		// waitFor keeps the looper running until the adapter has loaded its items.
		waitFor("the stickers", () -> grid.getCount() == 3);
		assertTrue(((PictureAdapter) grid.getAdapter()).getPictureListEntity().mPictureItems.get(0).mPictureURL
				.endsWith("/img/sticker.png"));
		// Clicks position 0 with a null view, which picks the first sticker, the one checked
		// above.
		grid.performItemClick(null, 0, 0);
		DatoutieGenerateActivity generate = next(stickers, DatoutieGenerateActivity.class);
		ImageView viewer = (ImageView) generate.findViewById(R.id.picture_viewer_id);
		waitFor("the sticker picture", () -> viewer.getDrawable() != null);
		return generate;
	}

	@Test
	public void cameraPhotoOpensResultOnlyWhenWritten() throws IOException {
		DatoutieGenerateActivity generate = openSticker(startApp().get());

		click(generate, R.id.use_camera_id);
		ShadowActivity.IntentForResult camera = nextAskedForResult(generate);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Plain starts are dropped first, so the assertNull below sees only what the cancelled
		// result would start.
		shadowOf(generate).clearNextStartedActivities();
		shadowOf(generate).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(generate).getNextStartedActivity());

		// A fresh controller on the same intent is used, so the screen can be recreated below with
		// recreate().
		ActivityController<DatoutieGenerateActivity> screen = Robolectric.buildActivity(DatoutieGenerateActivity.class,
				generate.getIntent()).setup();
		click(screen.get(), R.id.use_camera_id);
		camera = nextAskedForResult(screen.get());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), photo.getParentFile());
		writePhoto(photo);
		// the system recreates the screen while the camera is in front
		generate = screen.recreate().get();
		// The result is delivered to the recreated instance, so the camera's output path must
		// survive recreation; it reaches the result screen as the localimage extra.
		shadowOf(generate).receiveResult(camera.intent, Activity.RESULT_OK, null);
		DatoutieResultActivity result = next(generate, DatoutieResultActivity.class);
		assertEquals(output.toString(), result.getIntent().getStringExtra("localimage"));
	}

	@Test
	public void albumPhotoUnderStickerMovesScalesAndSaves() throws IOException {
		DatoutieGenerateActivity generate = openSticker(startApp().get());
		click(generate, R.id.use_album_id);
		ShadowActivity.IntentForResult album = nextAskedForResult(generate);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		File picked = new File(generate.getCacheDir(), "picked.png");
		writePhoto(picked);
		// The picked photo comes back as a file Uri in the result data, as a gallery would return
		// it.
		shadowOf(generate).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		DatoutieResultActivity result = next(generate, DatoutieResultActivity.class);
		// Advances the clock so layout and frames run and the layout gets its size.
		idleFor(100);

		ViewGroup layout = (ViewGroup) result.findViewById(R.id.datoutie_generate_layout_id);
		SandboxView photo = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof SandboxView) {
				photo = (SandboxView) layout.getChildAt(i);
			}
		}
		// the sticker picture is drawn above the photo
		assertEquals(R.id.picture_viewer_id, layout.getChildAt(layout.getChildCount() - 1).getId());
		// bottom is a row 6 pixels above the layout's lower edge; before any gesture the photo
		// covers both (5, 5) and (110, bottom).
		int bottom = layout.getHeight() - 6;
		assertEquals(Color.RED, pixel(layout, 5, 5));
		assertEquals(Color.RED, pixel(layout, 110, bottom));

		// moved by (100, 100): the top left corner shows through
		Gestures.drag(photo, 50, 50, 50, 50, 50, 50);
		// 0 means fully transparent: after the drag of two (50, 50) steps, nothing is drawn at the
		// top left corner.
		assertEquals(0, pixel(layout, 5, 5));
		assertEquals(Color.RED, pixel(layout, 110, bottom));

		// halved about the middle: its left edge moves right of x = 110
		Gestures.pinch(photo, layout.getWidth() / 2f, layout.getHeight() / 2f, 400, 440, 220);
		// With spans 400, 440 and 220, scaling starts from 440, so 220 gives a factor of 0.5 about
		// the layout's centre.
		assertEquals(0, pixel(layout, 110, bottom));
		assertEquals(Color.RED, pixel(layout, layout.getWidth() - 6, bottom));

		click(result, R.id.save_and_share_id);
		assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose EXTRA_STREAM is the saved file.
		Uri saved = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(saved.getPath());
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		try (FileInputStream in = new FileInputStream(file)) {
			// 0xFF 0xD8 is the start marker of every JPEG file, so the save is JPEG even though
			// the picked photo was a PNG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	/**
	 * Renders the whole view into a new bitmap on each call, so it sees the current photo matrix;
	 * the result is an ARGB int.
	 */
	private static int pixel(View view, int x, int y) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}
}
