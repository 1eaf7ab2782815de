/*
 * Holds a resource id, a display name and a share code as public fields.
 */
package com.cyroto.weizifu.entity;

public class ShareEntity {
	public int mShareResourceID;
	public String mShareName;
	public int mShareTo;
}
