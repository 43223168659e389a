/*
 * Static build details for the base APK: Tinker id, platform, message, version code and name, and
 * a debug flag.
 */
package com.renmelio.common.fastread.doudou.common.hotfix.tinker;

public class BuildInfo {
    public static String TINKER_ID = "1.0.4";
    public static String PLATFORM = "all";
    public static String MESSAGE = "I am the base apk";
    public static int VERSION_CODE = 5;
    public static String VERSION_NAME = "1.0.4";
    public static boolean DEBUG = false;
}
