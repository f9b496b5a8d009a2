/*
 * Single callback that passes a non-null PushContentData to the implementer.
 */
package com.welvizo.lollipopmr.dynamic.listener

import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData

/**
 * @Description 关注 发布页面数据
 */
interface OnPushItemClickListener{
    fun itemCallback(pushContentData : PushContentData)
}
