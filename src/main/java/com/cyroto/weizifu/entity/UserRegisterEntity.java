/*
 * Holds a status, error message, source, type, uid, icon URL and nickname as public fields.
 */
package com.cyroto.weizifu.entity;

public class UserRegisterEntity {
	public int mStatus;
	public String mUserFrom;
	public int mType;
	public String mUID;
	public String mUserIcon;
	public String mUserNickname;
	public String mErrorMsg;
}
