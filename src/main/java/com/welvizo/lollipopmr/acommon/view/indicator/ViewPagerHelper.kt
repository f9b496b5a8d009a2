/*
 * Connects a ViewPager to a MagicIndicator by registering a listener that relays every page change
 * event to it unchanged.
 */
package com.welvizo.lollipopmr.acommon.view.indicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    /**
     * Makes the indicator follow the pager: its scrolling, the selected page and the scroll state.
     */
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        // The listener is added rather than set, so other listeners on the pager keep working.
        // Nothing here removes it, so binding the same pair twice relays each event twice.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        })
    }
}
