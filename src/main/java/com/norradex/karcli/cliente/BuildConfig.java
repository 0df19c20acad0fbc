package com.norradex.karcli.cliente;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norradex.karcli.karbooking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "karbooking";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "4.1";
  public static final int AGENCY_ID = 0;
}
