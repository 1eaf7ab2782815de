/*
 * Holds the user's own and external ids, external token, source, nickname, icon URL, and the day
 * and outcome of the last guagua draw as plain fields.
 */
package com.cyroto.weizifu.misc;

public class UserInfo {
	public String mUserUID;
	public String mUserExternalUID;
	public String mUserExternalToken;
	public String mUserFrom;
	public String mUserNickname;
	public String mUserIconURL;
	public int mLastGuaguaDay;
	public boolean mLastGuaguaWin;
}
