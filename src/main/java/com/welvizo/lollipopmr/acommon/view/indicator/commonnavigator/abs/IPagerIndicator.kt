package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs

import android.graphics.Rect

/**
 * The mark under the selected title of a CommonNavigator. The implementing class must be a View:
 * the navigator lays it out over the whole row of titles.
 */
interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)

    fun onPageScrollStateChanged(state: Int)

    /**
     * The bounds of every title view, in title order and in the indicator's own coordinates.
     * Given again after each layout of the row.
     */
    fun onPositionDataProvide(dataList: List<Rect>)
}
