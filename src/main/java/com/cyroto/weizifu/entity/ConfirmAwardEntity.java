/*
 * Holds only a status code and an error message as public fields, with no behavior.
 */
package com.cyroto.weizifu.entity;

public class ConfirmAwardEntity {
	public int mStatus;
	public String mErrorMsg;
}
