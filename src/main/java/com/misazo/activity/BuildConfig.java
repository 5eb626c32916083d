package com.misazo.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misazo.dtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tvProduction";
  public static final int VERSION_CODE = 867;
  public static final String VERSION_NAME = "8.6.7";
  // Field from product flavor: environment
  public static final String FLAVOR_environment = "production";
  // Field from product flavor: type
  public static final String FLAVOR_type = "tv";
  public static final boolean is912 = false;
}
