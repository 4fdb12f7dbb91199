package com.syvotia.playfun.us.gg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvotia.playfun.us.gg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 260611053;
  public static final String VERSION_NAME = "26061153";
}
