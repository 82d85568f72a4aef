package com.telraria.huntsman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telraria.huntsman";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huntsman";
  public static final int VERSION_CODE = 1011;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  // Fields from product flavor: huntsman
  public static final String CLIENT_FLAVOR = "huntsman";
}
