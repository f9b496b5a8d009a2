package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.CommonNavigatorAdapter
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerIndicator
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerTitleView

/**
 * A horizontally scrolling row of the adapter's titles with its indicator. It follows the pager
 * through the MagicIndicator that holds it (see ViewPagerHelper.bind).
 */
class CommonNavigator(context: Context?) : FrameLayout(context!!) {

    /**
     * Where the selected title is kept while the row scrolls: 0 at the left edge, 0.5 in the middle,
     * 1 at the right edge.
     */
    var scrollPivotX = 0.5f

    /**
     * Draws the indicator over the titles rather than under them. Read when the adapter is set.
     */
    var isIndicatorOnTop = false

    /**
     * Setting an adapter builds the titles and the indicator, with the first title selected.
     */
    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            build()
        }

    private val mScrollView = HorizontalScrollView(this.context).apply {
        isHorizontalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        isFillViewport = true
    }
    private val mContent = FrameLayout(this.context)
    private val mTitleContainer = LinearLayout(this.context).apply { orientation = LinearLayout.HORIZONTAL }
    private val mIndicatorContainer = FrameLayout(this.context)
    private val mTitles = mutableListOf<IPagerTitleView>()
    private var mIndicator: IPagerIndicator? = null
    private val mPositionDataList = mutableListOf<Rect>()
    private var mCurrentIndex = 0

    init {
        mScrollView.addView(mContent, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(mScrollView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun build() {
        mContent.removeAllViews()
        mTitleContainer.removeAllViews()
        mIndicatorContainer.removeAllViews()
        mTitles.clear()
        mIndicator = null
        mPositionDataList.clear()
        mCurrentIndex = 0

        val adapter = adapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            val title = adapter.getTitleView(context, i)
            mTitles.add(title)
            if (title is View) {
                mTitleContainer.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        val indicator = adapter.getIndicator(context)
        mIndicator = indicator
        if (indicator is View) {
            mIndicatorContainer.addView(indicator, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // The child added last is drawn on top.
        val titlesParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val indicatorParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (isIndicatorOnTop) {
            mContent.addView(mTitleContainer, titlesParams)
            mContent.addView(mIndicatorContainer, indicatorParams)
        } else {
            mContent.addView(mIndicatorContainer, indicatorParams)
            mContent.addView(mTitleContainer, titlesParams)
        }
        selectTitle(0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The title container and the indicator share the content's origin, so the titles'
        // bounds in their container are the indicator's coordinates too.
        mPositionDataList.clear()
        for (i in 0 until mTitleContainer.childCount) {
            val title = mTitleContainer.getChildAt(i)
            mPositionDataList.add(Rect(title.left, title.top, title.right, title.bottom))
        }
        mIndicator?.onPositionDataProvide(mPositionDataList.toList())
        mIndicator?.onPageScrolled(mCurrentIndex, 0f, 0)
        scrollToTitle(mCurrentIndex, 0f, false)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        scrollToTitle(position, positionOffset, false)
    }

    fun onPageSelected(position: Int) {
        selectTitle(position)
        mIndicator?.onPageSelected(position)
        scrollToTitle(position, 0f, true)
    }

    fun onPageScrollStateChanged(state: Int) {
        mIndicator?.onPageScrollStateChanged(state)
    }

    private fun selectTitle(index: Int) {
        mCurrentIndex = index
        mTitles.forEachIndexed { i, title ->
            if (i == index) title.onSelected(i, mTitles.size) else title.onDeselected(i, mTitles.size)
        }
    }

    /**
     * Scrolls the row so that the title at position, moved offset of the way to the next one,
     * sits at scrollPivotX of the visible width.
     */
    private fun scrollToTitle(position: Int, offset: Float, smooth: Boolean) {
        if (mPositionDataList.isEmpty()) return
        val last = mPositionDataList.size - 1
        val current = mPositionDataList[position.coerceIn(0, last)]
        val next = mPositionDataList[(position + 1).coerceIn(0, last)]
        val centerX = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * offset
        val x = (centerX - mScrollView.width * scrollPivotX).toInt()
        if (smooth) mScrollView.smoothScrollTo(x, 0) else mScrollView.scrollTo(x, 0)
    }
}
