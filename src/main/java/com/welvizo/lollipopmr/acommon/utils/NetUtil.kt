package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface

object NetUtil {

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" without a connection.
     */
    fun getCurrentNetType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /**
     * The device's IPv4 address: the Wi-Fi one when on Wi-Fi, else the first non-loopback one.
     */
    fun getAddressIP(context: Context): String {
        if (getCurrentNetType(context) == "wifi") {
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = wifi.connectionInfo.ipAddress
            if (ip != 0) {
                return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
            }
        }
        for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
            for (address in networkInterface.inetAddresses.toList()) {
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address.hostAddress ?: ""
                }
            }
        }
        return "127.0.0.1"
    }
}
