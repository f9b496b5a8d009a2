/*
 * Collects a one-time picture of the device, its network, location, battery and the host app into
 * public fields, and turns it into a JSON object. The constructor runs every probe in a fixed
 * order. Each probe fills a local variable and then copies it to its field. Most probes sit in
 * their own try/catch, so one failure leaves only that field at its fallback value. Several values
 * come from DeviceInfo helpers, and the IMSI is read three times. toJson only reads the fields, so
 * it can be called any number of times after construction.
 */
package com.dralarix.fusionsdk;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Snapshot of device, network and app state, gathered once in the constructor and serialized by
 * toJson. Each probe that can fail is wrapped. A missing permission or service leaves that field
 * null or at its default instead of aborting the whole snapshot.
 */
public class DeviceSnapshot {

    /**
     * Every field is public and mutable and is set once by the constructor. A caller who later
     * writes null to a field drops that key from toJson's output.
     */
    public String channel;
    public String appVersion;
    /**
     * Always set to the fixed value 215 in the constructor.
     */
    public Integer pushVersion;
    public Integer deviceType;
    /**
     * Always 1 in the constructor. The idfa field is always null, so it never reaches the JSON.
     */
    public Integer osType;
    public String osVersion;
    public String udid;
    public String idfa;
    public String imei;
    public String imsi;
    public String mac;
    public String androidId;
    public String model;
    public String vendor;
    public Integer screenWidth;
    public Integer screenHeight;
    /**
     * Holds the 0/1/2 orientation code from the constructor. toJson writes it under "screenType".
     */
    public Integer screenTypeCode;
    public String brand;
    public String userAgent;
    public String screenDensity;
    public String screenSize;
    public String ip;
    public Integer connectionType;
    public Integer operatorType;
    public Integer coordinateType;
    public String lng;
    public String lat;

    /**
     * Despite its name, this holds the gsm.version.baseband system property, not a build increment
     * string.
     */
    public String incremental;
    public String iccid;
    public Integer screenBrightness;
    public String hardware;
    public Integer battery;
    public String bssid;
    public String mno;
    /**
     * Filled from Build.SERIAL and written to JSON under "seriaIno".
     */
    public String serialNo;
    public Boolean isProxy;
    public Integer chargeType;
    public String locale;
    public String board;
    public String cpuAbi;
    public String buildId;
    public String permissions;
    public Boolean isScreenOn;
    /**
     * The inverse of KeyguardManager's restricted-input flag. It is true when that lookup fails.
     */
    public Boolean isUnlock;

    public String uuid;
    public String installPkg;

    /**
     * Probe failures inside try blocks are swallowed. The battery reads, the proxy port parse and
     * the cpuAbi step run outside any try block. mChannel is stored as given, with no null check.
     */
    public DeviceSnapshot(Context context, String mChannel) {
// 	"channel", "appVersion", "pushVersion", "deviceType", "osType", "osVersion", "udid", "idfa", "imei",
        channel = mChannel;
        String appVersion = null;
        try {
            // Flag 0 asks only for basic package info. versionName may itself be null, and any
            // lookup exception also leaves appVersion null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        this.appVersion = appVersion;
        this.pushVersion = 215;
        // 2 for large and xlarge screen layouts, 1 for small and normal.
        this.deviceType = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE? 2 : 1;
        this.osType = 1;
        this.osVersion = Build.VERSION.RELEASE;
        // Read once and copied into both udid and imei, so the two JSON keys can never differ.
        String imei = DeviceInfo.getImei(context);
        // udid and imei always carry the same value.
        this.udid = imei;
        this.idfa = null;
        this.imei = imei;
//	"imsi", "mac", "androidId", "model", "vendor", "screenWidth", "screenHeight", "screenType", "brand",
        this.imsi = DeviceInfo.getImsi(context);
        String macAddress = null;
        try {
            // Read only when Wi-Fi state permission is granted and Wi-Fi is on; otherwise null.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PERMISSION_GRANTED) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    // A null WifiInfo throws here, and the catch below turns that into a null mac.
                    macAddress = wifiinfo.getMacAddress();
                }
            }
        } catch (Exception e) {
        }
        this.mac = macAddress;
        String androidId = null;
        try {
            // Any exception from the content resolver leaves androidId null.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        this.androidId = androidId;
        this.model = Build.MODEL;
        this.vendor = Build.MANUFACTURER;
        // These are the resource metrics, which follow the current orientation and can leave out
        // system bars. They can therefore differ from the raw panel size used for screenSize
        // below.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Configuration orientation 2 (landscape) stays 2 and 1 (portrait) stays 1. Anything else,
        // including undefined, gives 0.
        Integer screenTypeCode = 0;
        try {
            int screenType = context.getResources().getConfiguration().orientation;
            if (screenType == Configuration.ORIENTATION_LANDSCAPE) {
                screenTypeCode = 2;
            } else if (screenType == Configuration.ORIENTATION_PORTRAIT) {
                screenTypeCode = 1;
            }
        } catch (Exception e) {
        }
        this.screenTypeCode = screenTypeCode;
        this.brand = Build.BRAND;
//	"userAgent", "screenDensity", "screenSize", "ip", "connectionType", "operatorType", "coordinateType", "lng", "lat",
        this.userAgent = DeviceInfo.getCachedUserAgent(context);
        // densityDpi as a decimal string, for example "480".
        this.screenDensity = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
        String screenSize = null;
        try {
            WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            int width = 0, height = 0;
            float xdpi, ydpi;
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                xdpi = dm.xdpi;
                ydpi = dm.ydpi;
                // API 17 and up report the full panel size including system bars. Older releases
                // try the raw size getters through reflection and fall back to the metrics size if
                // those fail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point size = new Point();
                    display.getRealSize(size);
                    width = size.x;
                    height = size.y;
                } else {
                    try {
                        // Display declares no public raw-size methods on these older releases, so
                        // they are looked up by name. A missing method throws, and the catch falls
                        // back to the metrics size.
                        Method mGetRawW = Display.class.getMethod("getRawWidth");
                        Method mGetRawH = Display.class.getMethod("getRawHeight");
                        width = (Integer) mGetRawW.invoke(display);
                        height = (Integer) mGetRawH.invoke(display);
                    } catch (Exception e) {
                        width = dm.widthPixels;
                        height = dm.heightPixels;
                    }
                }
            } else {
                // Without a WindowManager, the resource metrics provide both the size and the dpi.
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                width = dm.widthPixels;
                height = dm.heightPixels;
                xdpi = dm.xdpi;
                ydpi = dm.ydpi;
            }
            // Physical diagonal in inches from pixel size and per-axis dpi, formatted with two
            // decimals in the default locale. Example: 1080 x 1920 px at 480 dpi gives 2.25 and
            // 4.0 inches, so sqrt(5.0625 + 16) = 4.589, sent as "4.59".
            double x = Math.pow(width / (double) xdpi, 2);
            double y = Math.pow(height / (double) ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            screenSize = String.format("%.2f", screenInches);
        } catch (Exception e) {
        }
        this.screenSize = screenSize;
        String localIp = null;
        try {
            // Uses the same ACCESS_WIFI_STATE gate as the MAC probe. When Wi-Fi is off or the
            // permission is missing, DeviceInfo.getLocalIpAddress supplies the address.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PERMISSION_GRANTED) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    int ipaddres = wifiinfo.getIpAddress();
                    localIp = (ipaddres & 0xFF) + "." + ((ipaddres >> 8) & 0xFF) + "." + ((ipaddres >> 16) & 0xFF) + "." + (ipaddres >> 24 & 0xFF);
                } else {
                    localIp = DeviceInfo.getLocalIpAddress();
                }
            } else {
                localIp = DeviceInfo.getLocalIpAddress();
            }
        } catch (Exception e) {
        }
        this.ip = localIp;
        // 100 for Wi-Fi; 2, 3 and 4 for 2G, 3G and LTE mobile subtypes; 1 for any other mobile
        // subtype. 0 means no connection, another network type, or ACCESS_WIFI_STATE not granted.
        Integer connectionType = 0;
        try {
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PERMISSION_GRANTED) {
                ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null ConnectivityManager throws here, and the catch leaves connectionType at
                // 0.
                NetworkInfo localNetworkInfo = conManager.getActiveNetworkInfo();
                if (localNetworkInfo != null && localNetworkInfo.isConnected()) {
                    if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        connectionType = 100;
                    } else if (localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        switch (localNetworkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_1xRTT: //1xRTT
                                connectionType = 2;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0: //EVDO_0
                            case TelephonyManager.NETWORK_TYPE_EVDO_A: //EVDO_A
                            case TelephonyManager.NETWORK_TYPE_HSDPA: //HSDPA
                            case TelephonyManager.NETWORK_TYPE_HSUPA: //HSUPA
                            case TelephonyManager.NETWORK_TYPE_HSPA: //HSPA
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                connectionType = 3;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                connectionType = 4;
                                break;
                            default:
                                connectionType = 1;
                                break;
                        }
                    } else {
                        // A connected network that is neither Wi-Fi nor mobile, for example
                        // Ethernet, also gives 0.
                        connectionType = 0;
                    }
                }
            }

        } catch (Exception e) {
        }
        this.connectionType = connectionType;
        // 46000 and 46002 give 3, 46001 gives 1, 46003 gives 2. Any other prefix or a null IMSI
        // gives 0.
        Integer operatorType = 0;
        // A fresh IMSI lookup. The value from the earlier imsi field is not reused.
        String imsi = DeviceInfo.getImsi(context);
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                //中国移动
                operatorType = 3;
            } else if (imsi.startsWith("46001")) {
                //中国联通
                operatorType = 1;
            } else if (imsi.startsWith("46003")) {
                //中国电信
                operatorType = 2;
            }
        }
        this.operatorType = operatorType;
        // Always set to the fixed value 1.
        this.coordinateType = 1;
        // Both location permissions are required. Only the GPS provider's last known fix is read,
        // with no new request, so lng and lat stay null when there is none.
        String[] fixedLoc = new String[2];
        try {
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PERMISSION_GRANTED && context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PERMISSION_GRANTED) {
                String locationProvider = LocationManager.GPS_PROVIDER;
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    // Converts the double by concatenation, so the full precision is kept, for
                    // example "116.3974".
                    fixedLoc[0] = location.getLongitude() + "";
                    fixedLoc[1] = location.getLatitude() + "";
                }
            }
        } catch (Exception e) {
        }
        this.lng = fixedLoc[0];
        this.lat = fixedLoc[1];
        // SystemProperties is reached by reflection. "no message" comes back when the baseband
        // property is unset, and null when reflection fails.
        String baseVersion = null;
        try {
            Class<?> SystemPropertiesCls = Class.forName("android.os.SystemProperties");
            Method mget = SystemPropertiesCls.getMethod("get", new Class[]{String.class, String.class});
            // Passing null as the target calls the static get(key, default). The second argument
            // is the value returned when the key is unset.
            baseVersion = (String) mget.invoke(null, "gsm.version.baseband", "no message");
        } catch (Exception e) {
        }
        this.incremental = baseVersion;

        String iccidStr = null;
        try {
            // Needs READ_PHONE_STATE. Any exception from the telephony call, including a security
            // exception, leaves iccid null.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                iccidStr = tm.getSimSerialNumber();
            }
        } catch (Exception e) {
        }
        this.iccid = iccidStr;
        // 125 is used when the setting cannot be read.
        int brightnessType = 125;
        try {
            // The three-argument getInt returns the default instead of throwing when the setting
            // is missing. The catch covers any other failure.
            brightnessType = android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, 125);
        } catch (Exception e) {
        }
        this.screenBrightness = brightnessType;
        this.hardware = Build.HARDWARE;
        Integer battery = 0;
        // A null receiver only reads the sticky battery broadcast, so nothing is registered or
        // needs unregistering. The level is the raw EXTRA_LEVEL value, 0 when absent.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Called outside any try block, so an exception here leaves the constructor.
        Intent bat = context.registerReceiver(null, ifilter);
        if (bat != null) {
            battery = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        this.battery = battery;
        String bssid = null;
        try {
            // The BSSID probe checks READ_PHONE_STATE rather than ACCESS_WIFI_STATE. It also takes
            // WifiManager from the given context, not from the application context.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PERMISSION_GRANTED) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    bssid = wifiinfo.getBSSID();
                }
            }
        } catch (Exception e) {
        }
        this.bssid = bssid;
        // Same prefixes as operatorType, but the matching prefix itself is kept. null when none
        // matches.
        String mno = null;
        String imsi2 = DeviceInfo.getImsi(context);
        if (imsi2 != null) {
            String op1 = "46000";
            String op2 = "46002";
            String op3 = "46001";
            String op4 = "46003";
            // The four prefixes have the same length and are all distinct, so at most one of them
            // can match and the order of the checks does not change the result.
            if (imsi2.startsWith(op1)) {
                mno = op1;
            } else if (imsi2.startsWith(op2)) {
                mno = op2;
            } else if (imsi2.startsWith(op3)) {
                mno = op3;
            } else if (imsi2.startsWith(op4)) {
                mno = op4;
            }
        }
        this.mno = mno;

        // Read directly from Build, with no permission check.
        this.serialNo = Build.SERIAL;

        // Only the country part of the default locale, for example "US". It is "" when the locale
        // has no country.
        this.locale = Locale.getDefault().getCountry();

        this.board = Build.BOARD;

        // On API 21 and up, all supported ABIs are joined with a trailing comma, for example
        // "arm64-v8a,armeabi-v7a,". An empty list falls back to the single CPU_ABI.
        String cpuAbi = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StringBuilder cpuAbis = new StringBuilder();
            // Build.SUPPORTED_ABIS lists the ABIs in order of preference, so the first entry is
            // the primary one.
            String[] abisLists = Build.SUPPORTED_ABIS;
            if (abisLists != null && abisLists.length > 0) {
                for (String abi : abisLists) {
                    cpuAbis.append(abi).append(",");
                }
                cpuAbi = cpuAbis.toString();
            } else {
                cpuAbi = Build.CPU_ABI;
            }
        } else {
            cpuAbi = Build.CPU_ABI;
        }
        this.cpuAbi = cpuAbi;

        this.buildId = Build.ID;

        // Requested permissions joined with a trailing comma. "" when the app requests none, null
        // if the package lookup fails.
        String permissions = null;
        try {
            StringBuilder p = new StringBuilder();
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed, because without it requestedPermissions stays null.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] perms = packageInfo.requestedPermissions;
            if (perms != null && perms.length > 0) {
                for (String perm : perms) {
                    p.append(perm).append(",");
                }
            }
            permissions = p.toString();
        } catch (Exception e) {
        }
        this.permissions = permissions;

        Boolean isScreenOn = false;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Stays false when the PowerManager is null or the call throws.
            isScreenOn = pm.isScreenOn();
        } catch (Exception e) {
        }
        this.isScreenOn = isScreenOn;

        Boolean isLocked = false;
        try {
            KeyguardManager k = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // When this throws, isLocked stays false, so isUnlock is reported as true.
            isLocked = k.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
        }
        this.isUnlock = !isLocked;
        // A proxy counts only when a host is set and a port is given; -1 stands for no port. On
        // API 14 and up, the JVM system properties are read instead of the android.net.Proxy
        // getters.
        String msg = null;
        int iProt = -1;
        boolean isICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (isICS) {
            msg = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            iProt = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            msg = Proxy.getHost(context);
            iProt = Proxy.getPort(context);
        }
        this.isProxy = !TextUtils.isEmpty(msg) && iProt != -1;

        // 1 when charging or full on AC, 2 on USB. 0 for any other plug type, for not charging, or
        // when there is no battery broadcast.
        Integer chargeType = 0;
        // A second read of the same sticky broadcast, separate from the one used for battery.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Despite the name, this is true for both charging and full, whatever the plug type.
            // The plug extra alone decides between AC and USB.
            boolean acCharge =
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            if (acCharge) {
                int p = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (p == BatteryManager.BATTERY_PLUGGED_USB) {
                    chargeType = 2;
                } else if (p == BatteryManager.BATTERY_PLUGGED_AC) {
                    chargeType = 1;
                } else {
                    chargeType = 0;
                }
            } else {
                chargeType = 0;
            }
        }
        this.chargeType = chargeType;
        // Taken from DeviceInfo.getOrCreateUuid, whose name suggests it keeps a stored id.
        this.uuid = DeviceInfo.getOrCreateUuid(context);

        // null if reading the package name from SdkManager.appContext throws.
        String pkgName = null;
        try {
            // This reads a static field on SdkManager, not the constructor's context. If that
            // field is null, the exception is caught and installPkg stays null. The value is this
            // app's own package name.
            pkgName = SdkManager.appContext.getPackageName();
        } catch (Exception e) {

        }
        this.installPkg = pkgName;
    }

    /**
     * Null fields are left out rather than written as JSON null. If a put throws, the keys added
     * so far are still returned.
     */
    public JSONObject toJson () {
        // Keys are added in a fixed order, one per non-null field. org.json does not promise that
        // its output keeps this order.
        JSONObject jsonObject = new JSONObject();
        try {
            if (channel != null) {
                jsonObject.put("channel", channel);
            }
            if (appVersion != null) {
                jsonObject.put("appVersion", appVersion);
            }
            if (pushVersion != null) {
                jsonObject.put("pushVersion", pushVersion);
            }
            if (deviceType != null) {
                jsonObject.put("deviceType", deviceType);
            }
            if (osType != null) {
                jsonObject.put("osType", osType);
            }
            if (osVersion != null) {
                jsonObject.put("osVersion", osVersion);
            }
            if (udid != null) {
                jsonObject.put("udid", udid);
            }
            if (idfa != null) {
                jsonObject.put("idfa", idfa);
            }
            if (imei != null) {
                jsonObject.put("imei", imei);
            }
            if (imsi != null) {
                jsonObject.put("imsi", imsi);
            }
            if (mac != null) {
                jsonObject.put("mac", mac);
            }
            if (androidId != null) {
                jsonObject.put("androidId", androidId);
            }
            if (model != null) {
                jsonObject.put("model", model);
            }
            if (vendor != null) {
                jsonObject.put("vendor", vendor);
            }
            if (screenWidth != null) {
                jsonObject.put("screenWidth", screenWidth);
            }
            if (screenHeight != null) {
                jsonObject.put("screenHeight", screenHeight);
            }
            // Sent under "screenType", not the field name.
            if (screenTypeCode != null) {
                jsonObject.put("screenType", screenTypeCode);
            }
            if (brand != null) {
                jsonObject.put("brand", brand);
            }
            if (userAgent != null) {
                jsonObject.put("userAgent", userAgent);
            }
            if (screenDensity != null) {
                jsonObject.put("screenDensity", screenDensity);
            }
            if (screenSize != null) {
                jsonObject.put("screenSize", screenSize);
            }
            if (ip != null) {
                jsonObject.put("ip", ip);
            }
            if (connectionType != null) {
                jsonObject.put("connectionType", connectionType);
            }
            if (operatorType != null) {
                jsonObject.put("operatorType", operatorType);
            }
            if (coordinateType != null) {
                jsonObject.put("coordinateType", coordinateType);
            }
            if (lng != null) {
                jsonObject.put("lng", lng);
            }
            if (lat != null) {
                jsonObject.put("lat", lat);
            }
            if (incremental != null) {
                jsonObject.put("incremental", incremental);
            }
            if (iccid != null) {
                jsonObject.put("iccid", iccid);
            }
            if (screenBrightness != null) {
                jsonObject.put("screenBrightness", screenBrightness);
            }
            if (hardware != null) {
                jsonObject.put("hardware", hardware);
            }
            if (battery != null) {
                jsonObject.put("battery", battery);
            }
            if (bssid != null) {
                jsonObject.put("bssid", bssid);
            }
            if (mno != null) {
                jsonObject.put("mno", mno);
            }
            if (serialNo != null) {
                // Sent under the key "seriaIno", not "serialNo".
                jsonObject.put("seriaIno", serialNo);
            }
            if (isProxy != null) {
                jsonObject.put("isProxy", isProxy);
            }
            if (chargeType != null) {
                jsonObject.put("chargeType", chargeType);
            }
            if (locale != null) {
                jsonObject.put("locale", locale);
            }
            if (board != null) {
                jsonObject.put("board", board);
            }
            if (cpuAbi != null) {
                jsonObject.put("cpuAbi", cpuAbi);
            }
            if (buildId != null) {
                jsonObject.put("buildId", buildId);
            }
            if (permissions != null) {
                jsonObject.put("permissions", permissions);
            }
            if (isScreenOn != null) {
                jsonObject.put("isScreenOn", isScreenOn);
            }
            if (isUnlock != null) {
                jsonObject.put("isUnlock", isUnlock);
            }
            if (uuid != null) {
                jsonObject.put("uuid", uuid);
            }
            if (installPkg != null) {
                jsonObject.put("installPkg", installPkg);
            }
        } catch (Exception e) {
        }
        // Returns an empty object when every field is null.
        return jsonObject;
    }
}
