package com.veldato.signals;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.veldato.signals";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "signals";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.1.2";
  public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
  public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
  public static final String DFP_BANNER_ID = "YOUR_DFP_BANNER_ID";
  public static final int APPTYPE = 1;
  public static final boolean PREMIUM = false;
  public static final String FB_TRACKING = "YOUR_FB_TRACKING_ID";
}
