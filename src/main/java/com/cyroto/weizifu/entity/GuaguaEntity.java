/*
 * Holds a status and error message, a win flag stored as an int, and a prize's id, paths and name.
 */
package com.cyroto.weizifu.entity;

public class GuaguaEntity {
	public int mStatus;
	public String mErrorMsg;
	
	public int mIsWin;
	public int mPrizeID;
	public String mPrizePath;
	public String mPrizeThumbPath;
	public String mPrizeName;
}
