package com.renmelio.ksgb.fastread.doudou.mfxsj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmelio.ksgb.fastread.doudou.mfxsj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mfxsj_9000001";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String MESSAGE = "I am the base apk";
  public static final String TINKER_ID = "1.0.1";
  public static final boolean LOG_DEBUG = false;
  public static final String MAIN_HOST = "";
  public static final String PARTNER_LOGO = "channel_logo_url.png";
  public static final String PLATFORM = "all";
}
