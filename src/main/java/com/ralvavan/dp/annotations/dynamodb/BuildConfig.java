package com.ralvavan.dp.annotations.dynamodb;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ralvavan.dp.annotations.dynamodb";
    public static final String BUILD_TYPE = "release";
    public static final String COMMIT = "1948ae46f42b50a683b39614480da0b188acaf84";
    public static final String COMMIT_SHORT = "1948ae46f4";
    public static final String BRANCH = "feature/EMAGAZINE-7934";
}
