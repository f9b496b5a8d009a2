/*
 * Holds the current search key for result screens and, whenever a new key is set, has the subclass
 * reload its results through refreshSearchData.
 */
package com.welvizo.lollipopmr.message.fragment

import com.welvizo.lollipopmr.acommon.base.BaseFragment

abstract class BaseSearchResultFragment(searchKey: String): BaseFragment() {

    companion object {
        const val SEARCH_KEY = "search_key"
    }

    internal var mSearchKey: String? = searchKey

    override fun initData() {

    }

    fun setSearchKeyData(searchKey: String) {
        mSearchKey = searchKey
        refreshSearchData()
    }

    abstract fun refreshSearchData()
}
