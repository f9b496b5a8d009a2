/*
 * Supplies tab titles and an underline indicator to a common navigator for a list of channels. It
 * forwards tab clicks to a listener registered through the indicator interface. The line
 * dimensions are converted from dp once, in the constructor, using the application context.
 * getTitleView both builds each tab and records which channel is flagged as default, and
 * getDefaultSelectedPosition later reports that index.
 */
package com.welvizo.lollipopmr.dynamic.adapter;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.welvizo.lollipopmr.App;
import com.welvizo.lollipopmr.R;
import com.welvizo.lollipopmr.acommon.entity.dybamic.ChannelTitleData;
import com.welvizo.lollipopmr.acommon.interfaces.OnViewPageIndicatorClickListener;
import com.welvizo.lollipopmr.acommon.interfaces.ViewPageIndicatorInterface;
import com.welvizo.lollipopmr.acommon.utils.ScreenUtilsKt;
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerIndicator;
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.abs.IPagerTitleView;
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.titles.TomatoStorePagerTitleView;

import java.util.List;

public class TomatoStoreIndicatorAdapter extends CommonNavigatorAdapter implements ViewPageIndicatorInterface {

    /**
     * Held by reference, so getCount follows later changes made to the caller's list.
     */
    private final List<ChannelTitleData> mDataList;
    private final int mLineWidth;
    private final int mLineHeight;
    private final int mLineOffSetY;

    /**
     * Stays 0 when no entry is flagged as default, which makes the first tab the default.
     */
    private int mDefaultSelectedPosition = 0;
    private OnViewPageIndicatorClickListener mOnIndicatorClickListener;

    public TomatoStoreIndicatorAdapter(List<ChannelTitleData> dataList) {
        mDataList = dataList;

        mLineWidth = ScreenUtilsKt.dp2px(App.app, 16);
        mLineHeight = ScreenUtilsKt.dp2px(App.app, 2);
        mLineOffSetY = ScreenUtilsKt.dp2px(App.app, 6);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 获取默认选择的条目
     */
    @Override
    public int getDefaultSelectedPosition() {
        return mDefaultSelectedPosition;
    }

    /**
     * Builds the title view and, as a side effect, records the default tab.
     * getDefaultSelectedPosition is only meaningful after the title views are built. If several
     * entries have isDefault == 1, the last one built wins.
     */
    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        TomatoStorePagerTitleView simplePagerTitleView = new TomatoStorePagerTitleView(context);
        // An empty list or an out-of-range index yields a blank title with no click listener, so
        // tapping it does nothing.
        if (mDataList != null && !mDataList.isEmpty() && index < mDataList.size()) {
            ChannelTitleData data = mDataList.get(index);
            if (data != null) {
                simplePagerTitleView.setText(data.getName());
                if (data.isDefault() == 1) {
                    mDefaultSelectedPosition = index;
                }
            }
            // The listener and list entry are read at click time, so a listener set after the
            // views are built still receives clicks.
            simplePagerTitleView.setOnClickListener(v -> {
                if (mOnIndicatorClickListener != null) {
                    mOnIndicatorClickListener.onTabClick(mDataList.get(index), index);
                }
            });

        }
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(mLineHeight);
        indicator.setLineWidth(mLineWidth);
        indicator.setYOffset(mLineOffSetY);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(context.getResources().getColor(R.color.gray_33));
        return indicator;
    }

    @Override
    public void setOnIndicatorClickListener(OnViewPageIndicatorClickListener listener) {
        // A null listener is allowed; clicks are then ignored.
        this.mOnIndicatorClickListener = listener;
    }

}
