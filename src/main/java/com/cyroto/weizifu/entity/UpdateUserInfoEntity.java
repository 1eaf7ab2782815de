/*
 * Holds only a status code and an error message as public fields.
 */
package com.cyroto.weizifu.entity;

public class UpdateUserInfoEntity {
	public int mStatus;
	public String mErrorMsg;
}
