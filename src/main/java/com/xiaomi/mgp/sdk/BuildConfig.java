package com.xiaomi.mgp.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.mgp.sdk";
  public static final boolean DEBUG = false;
  public static final String HTTP_BASE = "http://tw.account.example";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 107061;
  public static final String VERSION_NAME = "1.7.6.1";
  public static final String PF_APPID = "YOUR_PF_APPID";
  public static final String PF_AREA = "HKMOTW";
  public static final String Git_Branch = "master";
  public static final String Git_Commit_Number = "233";
  public static final String Build_Time = "107061_202111241428";
  public static final String BUILD_TYPE = "release";
}
