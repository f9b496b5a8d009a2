/*
 * A single-line, centred text title for CommonNavigator. onSelected and onDeselected switch the
 * text size, colour and typeface between a selected look and a normal look. The view starts in the
 * normal look. Neither method uses the index or count that the navigator passes.
 */
package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.titles

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerTitleView

/**
 * A text title: the selected one larger, bold and dark, the others smaller and grey.
 */
class TomatoStorePagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    companion object {
        private const val SELECTED_TEXT_SIZE_SP = 18f
        private const val NORMAL_TEXT_SIZE_SP = 15f
        private val SELECTED_COLOR = Color.parseColor("#333333")
        private val NORMAL_COLOR = Color.parseColor("#999999")
    }

    init {
        gravity = Gravity.CENTER
        // Ten density-independent pixels of horizontal padding, converted to pixels; at density 3
        // this gives 30 px on each side.
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        setSingleLine()
        // Every title starts deselected; the navigator then calls onSelected on the title at its
        // current index.
        onDeselected(0, 0)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SELECTED_TEXT_SIZE_SP)
        setTextColor(SELECTED_COLOR)
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TEXT_SIZE_SP)
        setTextColor(NORMAL_COLOR)
        typeface = Typeface.DEFAULT
    }
}
