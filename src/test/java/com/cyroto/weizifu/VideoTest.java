/*
 * Robolectric tests of the video list and the player. The list is opened from the home page and
 * checked on the first page and on tab switches. Pulling down from the top reloads the first page,
 * and pulling up from near the end appends the next page. Tapping an item opens the player on the
 * item's page. The player loads only web addresses and takes its WebView out of the layout when it
 * closes, by the return button or the back key.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyroto.activity.HomepageActivity;
import com.cyroto.activity.VideoActivity;
import com.cyroto.activity.VideoPlayerActivity;
import com.cyroto.weizifu.adapter.VideoAdapter;
import com.cyroto.weizifu.misc.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class VideoTest extends AppTestBase {

	/**
	 * PullToRefreshListView's list carries header views, so its adapter is a HeaderViewListAdapter
	 * around the app's VideoAdapter.
	 */
	private static VideoAdapter adapterOf(ListView list) {
		return (VideoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String titleAt(VideoAdapter adapter, int index) {
		return adapter.getVideoItemEntity(index).mVideoTitle;
	}

	@Test
	public void listTabsPullsAndPlay() {
		HomepageActivity home = startApp().get();
		click(home, R.id.video_control_id);
		VideoActivity videos = next(home, VideoActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) videos.findViewById(R.id.video_listview_id);
		ListView list = pull.getRefreshableView();

		waitFor("the first page", () -> adapterOf(list).getCount() == 10);
		assertEquals("第1集", titleAt(adapterOf(list), 0));

		click(videos, R.id.huaxu_btn_id);
		waitFor("the second tab", () -> adapterOf(list).getCount() == 3 && "花絮1".equals(titleAt(adapterOf(list), 0)));
		click(videos, R.id.juji_btn_id);
		waitFor("the first tab", () -> adapterOf(list).getCount() == 10 && "第1集".equals(titleAt(adapterOf(list), 0)));

		// Kept by identity: a reload puts new item objects in the list, so the first item stops
		// being this one.
		Object firstItem = adapterOf(list).getItem(0);
		Gestures.drag(pull, 100, 20, 0, 30, 0, 30, 0, 400);
		waitFor("the reloaded first page", () -> adapterOf(list).getItem(0) != firstItem);
		assertEquals(10, adapterOf(list).getCount());

		// Selecting the second-last row and idling scrolls the list to its end, so the upward drag
		// that follows loads more instead of refreshing.
		list.setSelection(list.getCount() - 2);
		idleFor(100);
		Gestures.drag(pull, 100, 300, 0, -30, 0, -30, 0, -250);
		waitFor("the next page", () -> adapterOf(list).getCount() > 10);
		// Twelve means the second page added only two items, 第11集 and 第12集.
		assertEquals(12, adapterOf(list).getCount());
		assertEquals("第11集", titleAt(adapterOf(list), 10));
		assertEquals("第12集", titleAt(adapterOf(list), 11));

		// Position 4 is adapter index 3, one past the list's header view; that item's page has id
		// 103.
		list.performItemClick(null, 3 + 1, 3);
		VideoPlayerActivity player = next(videos, VideoPlayerActivity.class);
		WebView web = (WebView) player.findViewById(R.id.videoplayer_webview_id);
		assertEquals(Constants.kCyrotoBaseURL + "html/video.html?id=103", shadowOf(web).getLastLoadedUrl());

		click(videos, R.id.huaxu_btn_id);
		// After paging the first tab, switching back to 花絮 must show its first page only, 3 items,
		// not anything appended from the other tab.
		waitFor("the second tab's first page alone", () -> adapterOf(list).getCount() == 3 && "花絮1".equals(titleAt(adapterOf(list), 0)));
	}

	@Test
	public void playerLoadsOnlyWebUrlsAndTearsDown() {
		VideoPlayerActivity player = launch(VideoPlayerActivity.class,
				new Intent().putExtra("url", "file:///sdcard/video.html"));
		WebView web = (WebView) player.findViewById(R.id.videoplayer_webview_id);
		// A file: address is refused, so the WebView loads nothing.
		assertNull(shadowOf(web).getLastLoadedUrl());
		click(player, R.id.return_btn_id);
		assertTrue(player.isFinishing());
		// Closing the player takes the WebView out of its parent.
		assertNull(web.getParent());

		player = launch(VideoPlayerActivity.class, new Intent().putExtra("url", "https://v.example/1"));
		web = (WebView) player.findViewById(R.id.videoplayer_webview_id);
		assertEquals("https://v.example/1", shadowOf(web).getLastLoadedUrl());
		// The back key closes the player the same way the return button does.
		player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertNull(web.getParent());
	}
}
