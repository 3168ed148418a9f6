package com.galvivo.katesh;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galvivo.katesh";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "2.64.33";
}
