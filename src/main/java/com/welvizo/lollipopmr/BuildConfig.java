package com.welvizo.lollipopmr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvizo.lollipopmr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Xiaomi";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.3";
}
