package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.indicators

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerIndicator

/**
 * A straight line under the selected title that slides to the next title as the pager scrolls.
 * The line's left edge follows startInterpolator and its right edge endInterpolator, so the line
 * stretches and shrinks on the way.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    companion object {
        /** The line spans the whole title view. */
        const val MODE_MATCH_EDGE = 0

        /** The line is lineWidth wide, centred under the title. */
        const val MODE_EXACTLY = 2
    }

    var mode = MODE_MATCH_EDGE

    /** Line height in pixels. */
    var lineHeight = 3 * resources.displayMetrics.density

    /** Line width in pixels, used in MODE_EXACTLY. */
    var lineWidth = 10 * resources.displayMetrics.density

    /** Distance in pixels from the bottom edge to the line. */
    var yOffset = 0f

    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()

    private var mColors: IntArray = intArrayOf()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val mLineRect = RectF()
    private val mArgbEvaluator = ArgbEvaluator()
    private var mPositionDataList: List<Rect> = emptyList()
    private var mPosition = 0
    private var mPositionOffset = 0f

    /**
     * One colour for the line, or one per page: while scrolling, the colour blends from the current
     * page's to the next one's.
     */
    fun setColors(vararg colors: Int) {
        mColors = colors
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mPosition = position
        mPositionOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPositionDataProvide(dataList: List<Rect>) {
        mPositionDataList = dataList
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mPositionDataList.isEmpty()) return
        val last = mPositionDataList.size - 1
        val current = mPositionDataList[mPosition.coerceIn(0, last)]
        val next = mPositionDataList[(mPosition + 1).coerceIn(0, last)]

        val currentLeft = lineLeft(current)
        val currentRight = lineRight(current)
        val nextLeft = lineLeft(next)
        val nextRight = lineRight(next)
        mLineRect.left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(mPositionOffset)
        mLineRect.right = currentRight + (nextRight - currentRight) * endInterpolator.getInterpolation(mPositionOffset)
        mLineRect.bottom = height - yOffset
        mLineRect.top = mLineRect.bottom - lineHeight

        if (mColors.isNotEmpty()) {
            val currentColor = mColors[Math.abs(mPosition) % mColors.size]
            val nextColor = mColors[Math.abs(mPosition + 1) % mColors.size]
            mPaint.color = mArgbEvaluator.evaluate(mPositionOffset, currentColor, nextColor) as Int
        }
        canvas.drawRect(mLineRect, mPaint)
    }

    private fun lineLeft(title: Rect): Float =
        if (mode == MODE_EXACTLY) title.exactCenterX() - lineWidth / 2 else title.left.toFloat()

    private fun lineRight(title: Rect): Float =
        if (mode == MODE_EXACTLY) title.exactCenterX() + lineWidth / 2 else title.right.toFloat()
}
