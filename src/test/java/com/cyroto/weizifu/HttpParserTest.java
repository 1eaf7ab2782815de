/*
 * Tests HttpParser.parseData, which maps an action id and a response body to that action's entity.
 * The cases cover the empty body of a failed request, a refusal with non-zero status, a reply
 * without data, a malformed list and an unknown action id.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyroto.weizifu.entity.BannerEntity;
import com.cyroto.weizifu.entity.GuaguaEntity;
import com.cyroto.weizifu.entity.VideoListEntity;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.parser.HttpParser;

import org.junit.Test;

public class HttpParserTest {

	@Test
	public void failuresAndRefusalsFillNothing() {
		HttpParser parser = new HttpParser();
		// HttpTask parses the empty body of a failed request as well
		BannerEntity banner = (BannerEntity) parser.parseData(HttpActionID.REQUEST_APP_BANNER_ACTION_ID, "");
		// An empty body still gives a BannerEntity, but with no image URL.
		assertNull(banner.mBannerImgURL);

		GuaguaEntity refused = (GuaguaEntity) parser.parseData(HttpActionID.REQUEST_GUAGUALE_ACTION_ID,
				"{\"status\":2,\"error_msg\":\"unknown user\",\"data\":{\"iswin\":1}}");
		assertEquals(2, refused.mStatus);
		assertEquals("unknown user", refused.mErrorMsg);
		// The body says iswin 1, yet 0 is expected, so under status 2 the data object must be left
		// unread.
		assertEquals(0, refused.mIsWin);

		// Without a data field the video list exists but is empty, not null.
		VideoListEntity noData = (VideoListEntity) parser.parseData(HttpActionID.REQUEST_VIDEO_LIST_ACTION_ID, "{\"status\":0}");
		assertEquals(0, noData.mVideoItems.size());

		// A data array holding a number instead of an object makes the whole picture parse return
		// null, as does the unknown action id 99.
		assertNull(parser.parseData(HttpActionID.REQUEST_PICTURE_LIST_ACTION_ID, "{\"status\":0,\"data\":[1]}"));
		assertNull(parser.parseData(99, "{}"));
	}
}
