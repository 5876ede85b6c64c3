package com.dravizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dravizo.salem";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_com_dravizo_salem";
    public static final int VERSION_CODE = 722;
    public static final String VERSION_NAME = "5.46.0_722";
}
