/*
 * Static helpers that read phone identifiers, the user agent, a local IPv4 address and a
 * per-install UUID. The phone and IP lookups catch every exception and return null. The user agent
 * is cached in a static field once found. The UUID is stored in private preferences, so every
 * later call returns the same value.
 */
package com.dralarix.fusionsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息的静态工具：IMEI、IMSI、UA、本机 IP、安装 UUID；取不到时返回 null
 */
public class DeviceInfo {
    /**
     * Filled by getCachedUserAgent and guarded by the class lock, because that method is static
     * synchronized.
     */
    private static String userAgent;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // If the permission is missing, or the lookup throws, the method falls through to
            // return null.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * If both sources yield null, the field stays null and the next call tries again.
     */
    public static synchronized String getCachedUserAgent(Context context) {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // This is the fallback when WebSettings throws; the property itself may be null.
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, so an IPv6-only
            // device gets null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Synchronized so that two first calls cannot each generate and store a different UUID.
     */
    public static synchronized String getOrCreateUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fusion_sdk", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next call reads this UUID
            // even before the disk write ends.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
