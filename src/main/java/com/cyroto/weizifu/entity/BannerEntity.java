/*
 * Holds one banner's status, error text, image URL, title, description, resource type and extra
 * info as public fields.
 */
package com.cyroto.weizifu.entity;

public class BannerEntity {
	public int mStatus;
	public String mErrorMsg;
	
	public String mBannerImgURL;
	public String mBannerExtraInfo;
	public String mBannerTitle;
	public String mBannerDescription;
	public String mBannerResourceType;
}
