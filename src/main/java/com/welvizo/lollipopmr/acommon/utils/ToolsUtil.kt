/*
 * General UI and platform helpers: money formatting, square JPEG thumbnails, recursive directory
 * sizes, showing and hiding the soft keyboard, and APK install intents. It also has an array
 * intersection, a notification check, toasts, and QQ and WeChat sharing through the clients held
 * on App. shareWeChat depends on getBitmapBytes for its thumbnail, and StorageManager uses
 * getDirSize. The functions keep no state of their own.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.DecimalFormat
import java.util.HashSet
import java.util.LinkedList

@JvmOverloads
fun decimal2Double(num: Double, format: Boolean = true): String =
    if (num < 10000 || format) {
        DecimalFormat("￥##0.00").format(num)
    } else {
        DecimalFormat("￥##0.00万").format(num / 10000)
    }

fun getBitmapBytes(bitmap: Bitmap, recycle: Boolean): ByteArray {
    // The output is always an 80x80 RGB_565 JPEG drawn from a square crop at the top-left corner.
    val bitmapTemp = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmapTemp)
    var cropWidth = 0
    var cropHeight = 0
    // The square side is the smaller dimension: a 200x300 bitmap gives a 200x200 crop.
    if (bitmap.height > bitmap.width) {
        cropWidth = bitmap.width
        cropHeight = bitmap.width
    } else {
        cropWidth = bitmap.height
        cropHeight = bitmap.height
    }
    // 关闭输出流失败时按高度重新绘制
    while (true) {
        canvas.drawBitmap(
            bitmap,
            Rect(0, 0, cropWidth, cropHeight),
            Rect(0, 0, 80, 80),
            null
        )
        if (recycle) {
            bitmap.recycle()
        }
        val baos = ByteArrayOutputStream()
        bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // The temporary bitmap is freed as soon as it is compressed; only the byte copy is kept.
        bitmapTemp.recycle()
        val result = baos.toByteArray()
        try {
            baos.close()
            return result
        } catch (e: Exception) {
            cropWidth = bitmap.height
            cropHeight = bitmap.height
        }
    }
}

/**
 * A file counts its length and a directory counts the sum of its children, recursively. A missing
 * or unlistable path gives 0.
 */
fun getDirSize(file: File): Long {
    var size: Long = 0
    if (file.isFile) {
        size += file.length()
    } else {
        val fileList = file.listFiles()
        if (fileList != null) {
            for (aFileList in fileList) {
                size += getDirSize(aFileList)
            }
        }
    }

    return size
}

fun hideKeyboard(context: Context?, view: View) {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
        hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun installApk(file: File, context: Context) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        //判读版本是否在7.0以上
        val apkUri = FileProvider.getUriForFile(
            context,
            context.resources.getString(R.string.app_fileprovider), file
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
    } else {
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
    }
    context.startActivity(intent)
}

/**
 * Returns the distinct strings found in both arrays: ["a","b","a"] and ["b","c"] give ["b"]. The
 * order follows the HashSet, not the input.
 */
fun intersect(arr1: Array<String>, arr2: Array<String>): Array<String> {
    val list = LinkedList<String>()
    val set = HashSet<String>()

    for (str in arr1) {
        if (!list.contains(str)) {
            list.add(str)
        }
    }

    for (str in arr2) {
        if (list.contains(str)) {
            set.add(str)
        }
    }

    return set.toTypedArray()
}

fun isNotificationEnabled(context: Context): Boolean {
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/**
 * Sends a default-type QQ share carrying the app name from resources through App.mTencent; the
 * outcome goes to listener.
 */
fun shareQQ(title: String, content:String, shareUrl: String, imageUrl: String, activity: Activity, listener: IUiListener) {
    val params = Bundle()
    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
    params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl)
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, App.app.resources.getString(R.string.app_name))
    App.mTencent.shareToQQ(activity, params, listener)
}

fun shareWeChat(title: String, description: String, bitmap: Bitmap,webPageUrl:String) {
    LogI(null, "title=$title;description=$description;webPageUrl=$webPageUrl")
    val webpage = WXWebpageObject()
    webpage.webpageUrl = webPageUrl
    val msg = WXMediaMessage(webpage)
    msg.title = title
    msg.description = description
    // getBitmapBytes is called with recycle = true, so the caller's bitmap can't be used after
    // this; an already recycled bitmap is sent with no thumbnail.
    if (!bitmap.isRecycled) {
        msg.thumbData = getBitmapBytes(bitmap, true)
    }

    val req = SendMessageToWX.Req()
    req.transaction = "一段分享"
    req.message = msg
    // WXSceneSession targets a single chat.
    req.scene = SendMessageToWX.Req.WXSceneSession
    req.userOpenId = "YOUR_WECHAT_APP_ID"
    App.api.sendReq(req)
}

fun showKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
        showSoftInput(view,0)
    }
}

fun toast(message: String) {
    // Uses the application context, so it can be called without an Activity.
    Toast.makeText(App.app, message, Toast.LENGTH_SHORT).show()
}

/**
 * Renamed on the JVM so it doesn't clash with toast(String).
 */
@JvmName("toastText")
fun String.toast() = toast(this)
