package com.belsaro.smartcrm.android.gui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
