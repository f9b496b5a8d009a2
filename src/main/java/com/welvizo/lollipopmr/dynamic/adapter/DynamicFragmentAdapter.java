/*
 * Pager adapter for the dynamic feed tabs. The page count follows the list given to setData, but
 * page content depends only on position: position 0 gives the hot-dynamic fragment and every other
 * position gives the follow-dynamic fragment. setData triggers a refresh. While the list is null
 * or empty, getItemPosition reports POSITION_NONE, so the existing pages are removed.
 * getCurrentFragment finds the live page by the tag FragmentPagerAdapter assigns to it.
 */
package com.welvizo.lollipopmr.dynamic.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvizo.lollipopmr.acommon.entity.dybamic.ChannelTitleData;
import com.welvizo.lollipopmr.dynamic.fragment.FollowDynamicFragment;
import com.welvizo.lollipopmr.dynamic.fragment.HotDynamicFragment;

import java.util.List;

public class DynamicFragmentAdapter extends FragmentPagerAdapter {
    private List<ChannelTitleData> mDatas;

    public DynamicFragmentAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public Fragment getCurrentFragment(FragmentManager fragmentManager, ViewPager viewPager) {
        if (fragmentManager == null || viewPager == null) {
            return null;
        }

        // Builds the default FragmentPagerAdapter tag, which is valid because getItemId is not
        // overridden. For example, pager id 7 and item 1 give "android:switcher:7:1".
        return fragmentManager.findFragmentByTag("android:switcher:"
                + viewPager.getId() + ":" + viewPager.getCurrentItem());
    }

    @Override
    public Fragment getItem(int position) {
        Fragment targetFragment;
        if (position == 0) {
            targetFragment = HotDynamicFragment.Companion.getNewInstance();
        } else {
            targetFragment = FollowDynamicFragment.Companion.getNewInstance();
        }

        return targetFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mDatas == null || mDatas.isEmpty()) {
            return POSITION_NONE;
        } else {
            // With non-empty data this defers to the superclass, so notifyDataSetChanged keeps the
            // existing pages instead of rebuilding them.
            return super.getItemPosition(object);
        }

    }

    public void setData(List<ChannelTitleData> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

}
