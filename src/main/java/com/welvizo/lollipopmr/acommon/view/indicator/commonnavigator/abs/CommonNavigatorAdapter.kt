package com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs

import android.content.Context

/**
 * Gives a CommonNavigator its titles and its indicator.
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int

    /**
     * The title of the page at index; the returned object must be a View.
     */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /**
     * The mark of the selected title, or null for none; the returned object must be a View.
     */
    abstract fun getIndicator(context: Context): IPagerIndicator?
}
