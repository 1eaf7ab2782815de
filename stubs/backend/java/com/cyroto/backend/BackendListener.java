/*
 * Starts the stand-in backend (BackendServer) once for the test JVM, before the first test, and
 * points the app's address settings weizifu.backend, weibo.api and qq.api at it.
 */
package com.cyroto.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		String baseURL = new BackendServer().getBaseURL();
		System.setProperty("weizifu.backend", baseURL);
		System.setProperty("weibo.api", baseURL);
		System.setProperty("qq.api", baseURL);
	}
}
