package com.raldevan.lapiquera;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.raldevan.lapiquera";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.0.2";
    public static final int VERSION_CODE = 10;
}
