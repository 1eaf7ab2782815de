/*
 * Holds a status, an error message and a list of video items. Status starts at -1 and the message
 * empty, and the constructor creates an empty list ready for appending.
 */
package com.cyroto.weizifu.entity;

import java.util.ArrayList;

public class VideoListEntity {
	public int mStatus = -1;
	public String mErrorMsg = "";
	public ArrayList<VideoItemEntity> mVideoItems = null;
	
	public VideoListEntity() {
		mVideoItems = new ArrayList<VideoItemEntity>();
	}
	
	public static class VideoItemEntity {
		public String mVideoID;
		public String mVideoTitle;
		public String mVideoExternalURL;
		public String mVideoThumbURL;
		public String mVideoTS;
	}
}
