package com.example.he.lookyi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.he.lookyi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tengxun";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1.1";
}
