/*
 * Callback invoked when a page indicator tab is tapped, receiving the tab's data and index.
 */
package com.welvizo.lollipopmr.acommon.interfaces;

import com.welvizo.lollipopmr.acommon.entity.dybamic.ChannelTitleData;

public interface OnViewPageIndicatorClickListener {
    void onTabClick(ChannelTitleData tab, int position);
}
