package com.cyroto.weizifu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
