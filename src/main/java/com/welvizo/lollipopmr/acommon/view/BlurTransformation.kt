package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A Glide transformation that blurs the image: three box blurs of the given radius in pixels, one
 * after the other, which come close to a Gaussian blur. The context is not needed.
 */
class BlurTransformation(context: Context, private val radius: Int) : BitmapTransformation() {

    companion object {
        private const val ID = "com.welvizo.lollipopmr.acommon.view.BlurTransformation"
        private const val PASSES = 3
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        if (radius > 0) {
            val buffer = IntArray(pixels.size)
            repeat(PASSES) {
                boxBlur(pixels, buffer, width, height, true)
                boxBlur(buffer, pixels, width, height, false)
            }
        }
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Averages each pixel with radius pixels on either side along its row (horizontal) or column,
     * the edge pixels repeated past the border, channel by channel.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val step = if (horizontal) 1 else width
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            val start = if (horizontal) line * width else line
            fun pixel(i: Int): Int = src[start + i.coerceIn(0, length - 1) * step]

            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (i in -radius..radius) {
                val p = pixel(i)
                a += p ushr 24
                r += (p shr 16) and 0xFF
                g += (p shr 8) and 0xFF
                b += p and 0xFF
            }
            for (i in 0 until length) {
                dst[start + i * step] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = pixel(i - radius)
                val enter = pixel(i + radius + 1)
                a += (enter ushr 24) - (out ushr 24)
                r += ((enter shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((enter shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (enter and 0xFF) - (out and 0xFF)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + radius).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius * 1000
}
