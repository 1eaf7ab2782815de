package com.cyroto.weizifu;

import android.app.Application;

import com.cyroto.weizifu.misc.Utils;

/**
 * The app's start: sets up the shared Utils instance before any screen reads it.
 */
public class WeizifuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.getInstance().initUtils(this);
	}
}
