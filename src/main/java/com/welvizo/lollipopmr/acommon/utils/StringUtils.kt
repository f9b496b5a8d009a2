/*
 * Top-level string helpers for Base64 encoding of files and text, byte-size labels, cutting a URL
 * down to its host, uppercase MD5 hex and Chinese phone-number checks and masking. It also maps a
 * month and day to a zodiac sign name. Each function stands alone and keeps no state.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * 获取文件路径转成String
 * */
fun fileToBase64(filePath: String): String {
    val file = File(filePath)
    val inputFile = FileInputStream(file)
    // The buffer is sized to the whole file length, so the file is read into memory in one piece;
    // Base64.DEFAULT adds line breaks to the output.
    val buffer = ByteArray(file.length().toInt())
    inputFile.read(buffer)
    inputFile.close()
    return Base64.encodeToString(buffer, Base64.DEFAULT)
}

/**
 * 换算单位
 * */
fun getDataSize(size: Long): String {
    val df = DecimalFormat("###.00")
    // Each branch divides by the unit below its limit: 1536 gives 1.5, formatted as "1.50KB".
    return when {
        size < 1024 -> "0KB"
        size < 1024 * 1024 -> df.format(size / 1024.0f).toString() + "KB"
        size < 1024 * 1024 * 1024 -> df.format(size / 1024.0f / 1024.0f).toString() + "MB"
        // The Long literal keeps 1024^4 from overflowing Int.
        size < 1024L * 1024 * 1024 * 1024 -> df.format(size / 1024.0f / 1024.0f / 1024.0f).toString() + "GB"
        else -> "error"
    }
}

/**
 * 截取域名
 * */
fun getHostName(urlString: String): String {
    var url = urlString
    var head = ""
    var index = url.indexOf("://")
    if (index != -1) {
        head = url.substring(0, index + 3)
        url = url.substring(index + 3)
    }
    index = url.indexOf("/")
    if (index != -1) {
        url = url.substring(0, index + 1)
    }
    return head + url
}

/**
 * md5
 * */
fun getMD5Str(content: String): String {
    var md: MessageDigest? = null
    try {
        md = MessageDigest.getInstance("MD5")
        md.reset()
        md.update(content.toByteArray())
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (md == null) {
        throw NullPointerException()
    }

    val byteArray = md.digest()
    val md5StrBuff = StringBuilder()

    // Bytes under 0x10 get a leading zero, so the 16 MD5 bytes always give 32 hex characters.
    for (aByteArray in byteArray) {
        if (java.lang.Integer.toHexString(0xFF and aByteArray.toInt()).length == 1) {
            md5StrBuff.append("0").append(java.lang.Integer.toHexString(0xFF and aByteArray.toInt()))
        } else {
            md5StrBuff.append(java.lang.Integer.toHexString(0xFF and aByteArray.toInt()))
        }
    }
    return md5StrBuff.toString().toUpperCase(Locale.getDefault())
}

/**
 * Base64工具类
 * */
fun getStringBase64(string: String): String {
    return Base64.encodeToString(string.toByteArray(), Base64.DEFAULT)
}


/**
 * 判断是否为手机号码。
 */
fun isMobileNumber(mobiles: String): Boolean {
    // The whole string must match: 11 digits that begin with one of the listed prefixes.
    val p =
        Pattern.compile("^13[0-9]{9}$|^14[57][0-9]{8}$|^15[0-9]{9}$|^16[0678][0-9]{8}$|^17[0-9]{9}$|^18[0-9]{9}$|^19[0-9]{9}$")
    val m = p.matcher(mobiles)
    return m.matches()
}

/**
 * 手机号隐藏中间4位
 * */

fun phoneSecretToString(phone: String): String {
    // Masks the middle four digits of every 11-digit run: "13812345678" becomes "138****5678".
    return phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "\$1****\$2")
}

/**
 * 日期转星座
 * @param month 月份
 * @param day   日份
 */
fun dateToConstellationString(month: Int, day: Int): String = when (month) {
    // A day before the month's boundary gives the earlier sign. A month outside 1 to 12 gives an
    // empty string.
    1 -> {
        if (day < 21) "摩羯座"
        else "水瓶座"
    }
    2 -> {
        if (day < 20) "水瓶座"
        else "双鱼座"
    }
    3 -> {
        if (day < 21) "双鱼座"
        else "白羊座"
    }
    4 -> {
        if (day < 21) "白羊座"
        else "金牛座"
    }
    5 -> {
        if (day < 22) "金牛座"
        else "双子座"
    }
    6 -> {
        if (day < 22) "双子座"
        else "巨蟹座"
    }
    7 -> {
        if (day < 23) "巨蟹座"
        else "狮子座"
    }
    8 -> {
        if (day < 24) "狮子座"
        else "处女座"
    }
    9 -> {
        if (day < 24) "处女座"
        else "天秤座"
    }
    10 -> {
        if (day < 24) "天秤座"
        else "天蝎座"
    }
    11 -> {
        if (day < 23) "天蝎座"
        else "射手座"
    }
    12 -> {
        if (day < 22) "射手座"
        else "摩羯座"
    }
    else -> ""
}

/**
 * The JVM name differs because the extension and the top-level getHostName(String) would otherwise
 * compile to the same static signature.
 */
@JvmName("getHostNameOf")
fun String.getHostName() = getHostName(this)
