/*
 * Screen contract: provide a layout id, set up views, load data.
 */
package com.welvizo.lollipopmr.acommon.interfaces

interface IInit {
    fun getLayoutId(): Int
    fun initView()
    fun initData()
}
