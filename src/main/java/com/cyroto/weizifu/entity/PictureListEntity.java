/*
 * Holds a status, an error message and a list of picture items. Status starts at -1 and the
 * message empty, and the constructor creates an empty list so callers can append without a null
 * check.
 */
package com.cyroto.weizifu.entity;

import java.util.ArrayList;

public class PictureListEntity {
	public int mStatus = -1;
	public String mErrorMsg = "";
	public ArrayList<PictureItemEntity> mPictureItems = null;
	
	public PictureListEntity() {
		mPictureItems = new ArrayList<PictureItemEntity>();
	}
	
	public static class PictureItemEntity {
		public String mPictureID;
		public String mPictureURL;
		public String mPictureTitle;
		public String mPictureThumbURL;
		public String mPictureTS;
	}
}
