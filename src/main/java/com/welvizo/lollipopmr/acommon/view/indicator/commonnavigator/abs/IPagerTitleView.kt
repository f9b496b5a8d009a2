package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs

/**
 * One title of a CommonNavigator. The implementing class must be a View: the navigator lays it out
 * in its row of titles.
 */
interface IPagerTitleView {
    /**
     * The page at index became the selected one.
     */
    fun onSelected(index: Int, totalCount: Int)

    /**
     * The page at index is no longer the selected one.
     */
    fun onDeselected(index: Int, totalCount: Int)
}
