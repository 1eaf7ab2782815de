/*
 * Holds a status, an error message, a version string and a URL as public fields.
 */
package com.cyroto.weizifu.entity;

public class UpdateAppEntity {
	public int mStatus;
	public String mErrorMsg;
	public String mVersion;
	public String mURL;
}
