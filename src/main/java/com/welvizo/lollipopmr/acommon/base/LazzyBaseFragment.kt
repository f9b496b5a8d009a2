/*
 * Lazy-loading base for ViewPager pages: loadData runs once, the first time the page is visible
 * after its view exists. Visibility changes go to onFragmentVisibleChange for page statistics.
 * setUserVisibleHint, onViewCreated and onActivityCreated share the flags, and isLoadData is only
 * ever set true, so data loads once per instance even across view recreation.
 */
package com.welvizo.lollipopmr.acommon.base

import android.os.Bundle
import android.view.View

/**
 *  ViewPage fragment容器
 */
abstract class LazzyBaseFragment : BaseFragment() {
    /**
     * Makes setUserVisibleHint wait until a view exists; cleared with mIsFragmentVisible when the
     * view is destroyed.
     */
    private var isCreateView: Boolean = false
    private var mIsFragmentVisible: Boolean = false
    private var isLoadData: Boolean = false

    override fun viewPageChild(): Boolean = true

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVariable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initVariable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCreateView = true
        // Covers a page already visible when its view is made, since the earlier
        // setUserVisibleHint returned at the isCreateView check.
        if (userVisibleHint) {
            mIsFragmentVisible = true
            onFragmentVisibleChange(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (userVisibleHint) {
            // Loads the page shown first, whose visibility hint arrived before the view existed.
            initLoadData()
        }
    }

    private fun initVariable() {
        isCreateView = false
        mIsFragmentVisible = false
    }

    protected abstract fun loadData()

    /**
     * 懒加载
     */
    private fun initLoadData() {
        if (!isLoadData) {
            isLoadData = true
            loadData()
        }
    }

    /**
     * 用于viewpager中判断fragment是否对用户可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!isCreateView) {
            return
        }

        if (isVisibleToUser && !isLoadData) {
            initLoadData()
        }

        if (isVisibleToUser) {
            mIsFragmentVisible = true
            onFragmentVisibleChange(true)
        } else if (mIsFragmentVisible) {
            mIsFragmentVisible = false
            onFragmentVisibleChange(false)
        }
    }
}
