/*
 * Holds the file name, form parameter name, content type and content of one uploaded file. The
 * constructor that is used decides whether getData or getInStream returns the content; the other
 * getter stays null.
 */
package com.cyroto.weizifu.net;

import java.io.InputStream;

/**
 * A file part of a multipart upload, its bytes given either whole or as a stream.
 */
public class HttpFormFile {
	private String mFilname;
	private String mParameterName;
	private String mContentType;
	private byte[] mData;
	private InputStream mInStream;

	public HttpFormFile(String filname, byte[] data, String parameterName, String contentType) {
		mFilname = filname;
		mData = data;
		mParameterName = parameterName;
		mContentType = contentType;
	}

	/**
	 * This constructor leaves mData null, so a reader has to check which of the two sources is
	 * set.
	 */
	public HttpFormFile(String filname, InputStream inStream, String parameterName, String contentType) {
		mFilname = filname;
		mInStream = inStream;
		mParameterName = parameterName;
		mContentType = contentType;
	}

	public String getFilname() {
		return mFilname;
	}

	public String getParameterName() {
		return mParameterName;
	}

	public String getContentType() {
		return mContentType;
	}

	public byte[] getData() {
		return mData;
	}

	public InputStream getInStream() {
		return mInStream;
	}
}
