package com.dralarix.adxsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 广告请求体：广告位、应用和设备信息，构造时采集一次
 */
public class DeviceInfo {

    public String appId;
    public String adSlotId;
    public String channel;
    public String packageName;
    public String appVersion;
    public int osType = 1;
    public String osVersion = Build.VERSION.RELEASE;
    public String model = Build.MODEL;
    public String vendor = Build.MANUFACTURER;
    public String brand = Build.BRAND;
    public String androidId;
    public int screenWidth;
    public int screenHeight;
    public float screenDensity;
    /** 0 未知，1 WiFi，2 移动网络 */
    public int connectionType;
    public String language = Locale.getDefault().getLanguage();

    public DeviceInfo(Context context, String appId, String adSlotId, String channel) {
        this.appId = appId;
        this.adSlotId = adSlotId;
        this.channel = channel;
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (Exception ignored) {
        }
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                connectionType = network.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
            }
        } catch (Exception ignored) {
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("adSlotId", adSlotId);
            json.put("channel", channel);
            json.put("packageName", packageName);
            json.put("appVersion", appVersion);
            json.put("osType", osType);
            json.put("osVersion", osVersion);
            json.put("model", model);
            json.put("vendor", vendor);
            json.put("brand", brand);
            json.put("androidId", androidId);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("screenDensity", (double) screenDensity);
            json.put("connectionType", connectionType);
            json.put("language", language);
        } catch (Exception ignored) {
        }
        return json;
    }
}
