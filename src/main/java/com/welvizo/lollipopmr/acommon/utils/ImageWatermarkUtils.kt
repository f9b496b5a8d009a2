package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

object ImageWatermarkUtils {
    /**
     * A copy of src with watermark drawn in its bottom right corner, paddingRight dp from the right
     * edge and paddingBottom dp from the bottom edge.
     */
    fun createWaterMaskRightBottom(
        context: Context,
        src: Bitmap,
        watermark: Bitmap,
        paddingRight: Int,
        paddingBottom: Int
    ): Bitmap {
        val density = context.resources.displayMetrics.density
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(src, 0f, 0f, null)
        canvas.drawBitmap(
            watermark,
            src.width - watermark.width - paddingRight * density,
            src.height - watermark.height - paddingBottom * density,
            null
        )
        return result
    }
}
