/*
 * Converts images between Bitmap, Drawable, byte arrays, Base64 strings, files and content URIs.
 * Outgoing paths encode with Bitmap.compress and incoming ones decode with BitmapFactory, so a
 * Drawable reaches bytes only after drawableToBitmap draws it into a new Bitmap. JPEG paths lose
 * transparency while PNG paths keep it, and most failures are logged or returned as null rather
 * than thrown.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * bitmap转file
 *
 * @param bitmap 需要存放的bitmap
 * @param file   文件
 * @return 文件
 */
fun bitmapToFile(bitmap: Bitmap, file: File): File {
    try {
        val bos = BufferedOutputStream(FileOutputStream(file))
        // JPEG stores no alpha, so transparent areas come out filled; an IOException is only
        // printed and the File is returned anyway.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.flush()
        bos.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return file
}

/**
 * bitmap转字节
 */
fun bitmap2Bytes(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    // PNG is lossless, so the quality of 100 is ignored and alpha survives.
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    // Recycling comes after compress because a recycled bitmap can no longer be read; with
    // needRecycle true the caller must not touch bmp again.
    if (needRecycle) {
        bmp.recycle()
    }
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * 字节转bitmap
 */
fun bytes2Bitmap(b: ByteArray): Bitmap? {
    // Empty input returns null without decoding; bytes that are not an image also give null from
    // decodeByteArray.
    return if (b.isNotEmpty()) {
        BitmapFactory.decodeByteArray(b, 0, b.size)
    } else {
        null
    }

}

/**
 * 字节转drawable
 */
fun bytes2Drawable(b: ByteArray): Drawable? {
    return if (b.isNotEmpty()) {
        BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.size))
    } else {
        null
    }
}


/**
 * drawable转字节
 */
fun drawableToBytes(bm: Drawable): ByteArray {
    val bos = ByteArrayOutputStream()
    drawableToBitmap(bm).compress(Bitmap.CompressFormat.PNG, 100, bos)
    return bos.toByteArray()
}


/**
 * Bitmap 转 Drawable
 */
fun bitmap2Drawable(bitmap: Bitmap?): Drawable? {
    return if (bitmap == null) {
        null
    } else {
        BitmapDrawable(bitmap)
    }
}

/**
 * Drawable 转 Bitmap
 */
fun drawableToBitmap(drawable: Drawable): Bitmap {
    // Needs a positive intrinsic width and height, or createBitmap throws. Non-opaque drawables
    // get ARGB_8888 at 4 bytes per pixel to keep alpha, and opaque ones get RGB_565 at 2, so a 100
    // by 100 opaque drawable takes 20,000 bytes instead of 40,000.
    val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
            else Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    // A drawable paints only inside its bounds, so without this nothing would reach the canvas.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    drawable.draw(canvas)
    return bitmap

}


/**
 * 图片转字符串
 */
fun bitmapToString(bitmap: Bitmap): String {
    // 将Bitmap转换成字符串
    val string: String
    val bStream = ByteArrayOutputStream()
    // Quality 40 favors a short string over detail; Base64.DEFAULT inserts line breaks, and
    // stringToBitmap decodes with the same flag.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bStream)
    val bytes = bStream.toByteArray()
    string = Base64.encodeToString(bytes, Base64.DEFAULT)
    return string
}

/**
 * 字符转图片
 */
fun stringToBitmap(string: String): Bitmap? {
    // 将字符串转换成Bitmap类型
    var bitmap: Bitmap? = null
    try {
        val bitmapArray: ByteArray
        bitmapArray = Base64.decode(string, Base64.DEFAULT)
        // Malformed Base64 throws here and is logged, leaving the result null.
        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
    } catch (e: Exception) {
        Log.e("TAG", "图片转换失败" + e.message)
    }

    return bitmap
}


/**
 * 从 Uri 解码出 Bitmap，仅支持 content 和 file 方案，其余返回 null
 */
fun resolveUriForBitmap(
    context: Context,
    uri: Uri,
    options: BitmapFactory.Options?
): Bitmap? {
    val TAG = "resolveUriForBitmap"
    val scheme = uri.scheme
    var stream: InputStream? = null
    when (scheme) {
        // The finally block closes the stream even after the return inside try; any exception is
        // logged and execution falls through to the final null.
        ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE -> try {
            stream = context.contentResolver.openInputStream(uri)
            return if (options != null) {
                BitmapFactory.decodeStream(stream, null, options)
            } else {
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Unable to open content: $uri", e)
        } finally {
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: IOException) {
                    Log.w(TAG, "Unable to close content: $uri", e)
                }

            }
        }
        ContentResolver.SCHEME_ANDROID_RESOURCE -> {
            Log.w(TAG, "Unable to close content: $uri")
        }
        else -> Log.w(TAG, "Unable to close content: $uri")
    }

    return null
}
