/*
 * Reads screen size and status bar height from the context's resources, and converts dp and sp
 * values to whole pixels using its display metrics.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.util.TypedValue
import com.welvizo.lollipopmr.App

/**
 * 获取屏幕高度
 */
fun getScreenHeight(context: Context): Int {
    return context.resources.displayMetrics.heightPixels
}

/**
 * 获取屏幕宽度
 */
fun getScreenWidth(context: Context): Int {
    return context.resources.displayMetrics.widthPixels
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun dp2px(context: Context = App.app, dpValue: Float): Int {
    val scale = context.resources.displayMetrics
    // applyDimension multiplies by density and toInt truncates, so 10dp at density 2.625 gives
    // 26.25 and then 26.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, scale).toInt()
}

/**
 * sp转为 px
 */
fun sp2px(context: Context = App.app, spValue: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    // Adding 0.5 rounds to the nearest pixel: 13sp at scaled density 2.75 is 35.75, plus 0.5 is
    // 36.25, giving 36.
    return (spValue * fontScale + 0.5f).toInt()
}

/**
 * 获取手机状态栏的高度，失败时返回 -1
 *
 * @param context
 */
fun getStatusHeight(context: Context): Int {
    var statusHeight = -1
    try {
        // Reads the id of the status_bar_height dimen by reflection, then resolves it to pixels;
        // any exception leaves -1.
        var clazz = Class.forName("com.android.internal.R\$dimen")
        var `object` = clazz.newInstance()
        var height = Integer.parseInt(clazz.getField("status_bar_height")
            .get(`object`).toString())
        statusHeight = context.getResources().getDimensionPixelSize(height)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return statusHeight
}
