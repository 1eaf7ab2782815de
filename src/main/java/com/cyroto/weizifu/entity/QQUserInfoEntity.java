/*
 * Holds a return code, a user name and an icon URL as public fields.
 */
package com.cyroto.weizifu.entity;

public class QQUserInfoEntity {
	public int mRet;
	public String mUsername;
	public String mUserIconURL;
}
