/*
 * Loads images for the picture selector through Glide; all callers share one instance.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.welvizo.lollipopmr.R

/**
 * 图片选择器用Glide加载图片
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid thumbnails are loaded at 200×200 and center-cropped, and the default image drawable
        // shows until loading ends.
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ic_image_default).into(imageView)
    }

    companion object {
        private val instance = GlideEngine()

        /**
         * JvmStatic lets Java call this without going through Companion.
         */
        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
