/*
 * Single callback that passes a MergeListData item, possibly null, to the implementer.
 */
package com.welvizo.lollipopmr.dynamic.listener

import com.welvizo.lollipopmr.acommon.entity.dybamic.MergeListData

/**
 * @Description 消息-》动态-》评论 点击监听
 */
interface OnInformationDynamicDiscussListener{
    fun itemCallback(data: MergeListData?)
}
