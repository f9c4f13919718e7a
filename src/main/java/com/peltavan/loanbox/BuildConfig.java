package com.peltavan.loanbox;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pinjama.mu.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 123;
    public static final String VERSION_NAME = "1.1.1";
    public static final String APP_KEY = "pinjamanmu";
    public static final int SCHEME_VERSION = 2;
    public static final String SOURCE_CODE_VALUE = "100";
    public static final String CHANNEL = "google";
}
