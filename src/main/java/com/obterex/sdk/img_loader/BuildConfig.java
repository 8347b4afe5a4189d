package com.obterex.sdk.img_loader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "0.0.3";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.img_loader";
  public static final String BUILD_TIME = "2021.12.17-17:25:56";
  public static final boolean DEBUG = false;
}
