package com.galroro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qtv.live";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20221112;
  public static final String VERSION_NAME = "20221112";
  public static final String APK_NAME = "qtv_live.apk";
  public static final String HOST = "http://api.live-service.example/api/wbtj5hmx";
  public static final String PROVIDER = "com.qtv.live.fileprovider";
  public static final String TEXT_IMG_TAG = "live";
}
