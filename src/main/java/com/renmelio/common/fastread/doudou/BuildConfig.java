package com.renmelio.common.fastread.doudou;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmelio.common.fastread.doudou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String MESSAGE = "I am the base apk";
  public static final String TINKER_ID = "1.0.1";
  public static final String PLATFORM = "all";
}
