package com.netease.epay.sdk.base0;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.epay.sdk.base0";
  public static final String BUILD_TYPE = "release";

  public static final boolean LOG_DEBUG = false;

  public static final String EX_HOST_URL = "pay-test.example";

  public static final String HOST_URL = "pay.example";

  public static final String urlPrefix = "https://pay.example/sdk_api/v1/";
  public static final int VERSION_CODE = 12408;
  public static final String VERSION_NAME = "android" + "7.13.5";
  public static final String ARTIFACT_VERSION = "7.13.5.0";
  public static final String GIT_COMMIT = "6d462938d1cf391373fd33c4ff075da55f46b6bc";
  public static final String CI_BUILD_NUMBER = "1774";
}
