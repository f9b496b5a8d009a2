/*
 * Builds a device identifier from the IMEI, a Wi-Fi MAC address, the Android ID and the build
 * serial, joined as imei=…&mac=…&androidId=…&sn=… and handed to getStringBase64. getMacAddress
 * picks one of three MAC readers by SDK level. Most of those readers fall back to the address
 * 02:00:00:00:00:00 when reading fails.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.welvizo.lollipopmr.App
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object DeviceUtils {

    /**
     * 获取Android ID
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取imei
     */
    @SuppressLint("MissingPermission")
    private fun getImei(context: Context): String {
        // A missing permission and a null deviceId both land in the catch. Kotlin null-checks the
        // platform value against the String return type, so either case yields an empty string.
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.deviceId
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Below M, the reader is WifiManager; from M up to N (exclusive), the sysfs file; from N on,
     * NetworkInterface. The result can be null when getMacDefault finds no connection info.
     */
    private fun getMacAddress(context: Context): String? {
        var mac: String? = "02:00:00:00:00:00"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacFromFile()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getMacFromHardware()
        }
        return mac
    }


    /**
     * Android  版本低于 M 时，通过 WifiManager.getConnectionInfo() 来获取 Mac
     */
    private fun getMacDefault(context: Context?): String? {
        var mac = "02:00:00:00:00:00"
        if (context == null) {
            return mac
        }

        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        var info: WifiInfo? = null
        // Any Throwable here is swallowed, leaving info null.
        try {
            info = wifi.connectionInfo
        } catch (e: Throwable) {
        }

        if (info == null) {
            return null
        }
        mac = info.macAddress
        if (!TextUtils.isEmpty(mac)) {
            // An English locale keeps the hex letters stable whatever the device's locale rules
            // are.
            mac = mac.toUpperCase(Locale.ENGLISH)
        }
        return mac
    }

    /**
     * Android 6.0（包括） - Android 7.0（不包括） 通过文件读取来获取 Mac
     */
    private fun getMacFromFile(): String {
        var wifiAddress = "02:00:00:00:00:00"
        try {
            wifiAddress = BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).readLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return wifiAddress
    }

    /**
     * 遍历循环所有的网络接口，找到接口是 wlan0 的，直接获取它的 mac 地址
     */
    private fun getMacFromHardware(): String {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (!nif.name.equals("wlan0", ignoreCase = true)) {
                    continue
                }

                // A wlan0 interface with no hardware address ends the search with an empty string,
                // not the fallback address.
                val macBytes = nif.hardwareAddress ?: return ""

                val macText = StringBuilder()
                for (b in macBytes) {
                    // Negative bytes format as unsigned, so -1 becomes FF. Six bytes give 18
                    // characters ending in a colon, which is trimmed to 17 below.
                    macText.append(String.format("%02X:", b))
                }

                if (macText.isNotEmpty()) {
                    macText.deleteCharAt(macText.length - 1)
                }
                return macText.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Reached when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00"
    }

    /**
     * Unavailable parts still appear as keys, for example imei=& for an empty IMEI, and a null MAC
     * shows as the text null.
     */
    fun getDeviceID(): String {

        var requestData = ""
        requestData += "imei=${getImei(App.app)}&"
        requestData += "mac=${getMacAddress(App.app)}&"
        requestData += "androidId=${getAndroidId(App.app)}&"
        requestData += "sn=${Build.SERIAL}"
        return getStringBase64(requestData)
    }

}
