package com.talnobex.appsdkdex.utils;

/**
 * Names and versions of the ad module: where its update check is asked (a path on the host that the
 * setting wm_service_host names), the SDK version sent with it, and the files the module is kept in.
 */
public class ConstantDex {
    /** Version of this SDK, sent with the update check. */
    public static final String VERSION = "1.0.0";
    /** Path of the update check; its query follows. */
    public static final String URL = "/wmdex/check?";
    /** The downloaded module; a download is written to the same file. */
    public static final String FILE_APK_NAME = "wmdex.apk";
    public static final String FILE_APK_NAME_LOAD = FILE_APK_NAME;
    /** The copy of the module bundled with the app (res/raw/wmdex). */
    public static final String FILE_LOCAL_APK_NAME = "wmdex_local.apk";
    /** Version of the module in use ("" when none was downloaded). */
    public static String APK_VERSION = "";
    /** Version of SDK and module together, as it is logged and reported. */
    public static String DEX_VERSION = VERSION;

    public static void updateDexVersion() {
        DEX_VERSION = APK_VERSION == null || APK_VERSION.isEmpty() ? VERSION : VERSION + "_" + APK_VERSION;
    }
}
