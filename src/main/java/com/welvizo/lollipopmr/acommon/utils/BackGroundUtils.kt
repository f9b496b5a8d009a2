package com.welvizo.lollipopmr.acommon.utils

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

object BackGroundUtils {
    /**
     * A rounded rectangle: corner radius in dp, a 1dp border of strokeColor filled with fillColor
     * (colours as "#RRGGBB" or "#AARRGGBB").
     */
    fun setBackgroupForDynamic(radius: Int, strokeColor: String, fillColor: String): GradientDrawable {
        val density = Resources.getSystem().displayMetrics.density
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius * density
            setStroke(maxOf(1, density.toInt()), Color.parseColor(strokeColor))
            setColor(Color.parseColor(fillColor))
        }
    }
}
