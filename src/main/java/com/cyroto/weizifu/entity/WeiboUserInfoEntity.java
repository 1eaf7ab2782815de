/*
 * Holds a screen name and a profile image URL as public fields.
 */
package com.cyroto.weizifu.entity;

public class WeiboUserInfoEntity {
	public String mUserScreenName;
	public String mProfileImageUrl;
}
