/*
 * Wraps one CommonNavigator at a time so that it fills the frame, and passes each of the three
 * pager callbacks to it unchanged. With no navigator set, the callbacks do nothing.
 * ViewPagerHelper.bind is what feeds these callbacks from a ViewPager.
 */
package com.welvizo.lollipopmr.acommon.view.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.CommonNavigator

/**
 * The tab bar's frame: it shows its navigator and hands it the pager's scroll events.
 */
class MagicIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var navigator: CommonNavigator? = null
        set(value) {
            // Assigning the navigator already shown returns here, so it is not detached and added
            // again.
            if (field === value) return
            field = value
            removeAllViews()
            if (value != null) {
                addView(value, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        navigator?.onPageScrollStateChanged(state)
    }
}
