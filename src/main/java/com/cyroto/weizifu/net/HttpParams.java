package com.cyroto.weizifu.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for HttpTask and HttpRequest: which action it is, where it goes and what it sends.
 * Callers put their arguments into the URL's query, so the submit method defaults to "get" and
 * the parameter map starts empty, never null.
 */
public class HttpParams {
	private int mActionId;
	private String mActionUrl;
	private String mActionParam;
	private String mSubmit = "get";
	private Map<String, String> mParam = new HashMap<String, String>();
	private HttpFormFile[] mFormFiles;

	public int getActionId() {
		return mActionId;
	}

	public void setActionId(int actionId) {
		mActionId = actionId;
	}

	public String getActionUrl() {
		return mActionUrl;
	}

	public void setActionUrl(String actionUrl) {
		mActionUrl = actionUrl;
	}

	public String getActionParam() {
		return mActionParam;
	}

	public String getSubmit() {
		return mSubmit;
	}

	public Map<String, String> getParam() {
		return mParam;
	}

	public HttpFormFile[] getFormFiles() {
		return mFormFiles;
	}

	public void setFormFiles(HttpFormFile[] formFiles) {
		mFormFiles = formFiles;
	}
}
