package com.belsaro.android.lib;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
