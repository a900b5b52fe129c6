package com.platform.oms.oauth;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.platform.oms.oauth";
  public static final String BUILD_TYPE = "release";

  public static final String auth_version = "1.6.2";
  public static final int VERSION_CODE = 106000;
  public static final String VERSION_NAME = "1.6.2";
}
