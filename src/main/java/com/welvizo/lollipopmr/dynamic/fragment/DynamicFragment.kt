/*
 * Builds a two-tab screen from a fixed list of channel titles. The same list feeds both the
 * indicator's adapter and the pager's fragment adapter, so tab N and page N stay paired.
 * ViewPagerHelper ties the indicator and the pager together, and a tab click moves the pager to
 * that position.
 */
package com.welvizo.lollipopmr.dynamic.fragment

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.entity.dybamic.ChannelTitleData
import com.welvizo.lollipopmr.acommon.interfaces.OnViewPageIndicatorClickListener
import com.welvizo.lollipopmr.acommon.view.indicator.ViewPagerHelper
import com.welvizo.lollipopmr.acommon.view.indicator.commonnavigator.CommonNavigator
import com.welvizo.lollipopmr.dynamic.adapter.DynamicFragmentAdapter
import com.welvizo.lollipopmr.dynamic.adapter.TomatoStoreIndicatorAdapter
import kotlinx.android.synthetic.main.fragment_dynamic_layout.*

class DynamicFragment : BaseFragment() {
    companion object {
        const val TAG = "DynamicFragment"
    }

    private lateinit var mAdapter: DynamicFragmentAdapter
    // Both adapters are built from this list, so it has to be filled before either of them is
    // created.
    private val mChannelList: MutableList<ChannelTitleData> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_layout
    }

    override fun initView() {
        mChannelList.add(ChannelTitleData(name = "圈子"))
        mChannelList.add(ChannelTitleData(name = "我喜欢"))

        val navigator = CommonNavigator(activity)
        navigator.scrollPivotX = 0.5f
        navigator.isIndicatorOnTop = true
        val adapter = TomatoStoreIndicatorAdapter(mChannelList)
        navigator.adapter = adapter
        mDynamicIndicator.navigator = navigator
        ViewPagerHelper.bind(mDynamicIndicator, mDynamicViewPage)
        mAdapter = DynamicFragmentAdapter(childFragmentManager)
        mAdapter.setData(mChannelList)
        // Set to the page count (two here) so that neither page is destroyed when the user swipes
        // to the other.
        mDynamicViewPage.offscreenPageLimit = mAdapter.count
        mDynamicViewPage.adapter = mAdapter

        adapter.setOnIndicatorClickListener(object:OnViewPageIndicatorClickListener{
            override fun onTabClick(data: ChannelTitleData, position: Int) {
                mDynamicViewPage.currentItem = position
            }
        })

        // Starts on the indicator adapter's default position so the shown page matches the
        // highlighted tab.
        mDynamicViewPage.currentItem = adapter.getDefaultSelectedPosition()
    }

    override fun initData() {

    }
}
