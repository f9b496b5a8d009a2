package com.welvizo.lollipopmr.dynamic.listener

import com.welvizo.lollipopmr.acommon.entity.dybamic.DataCommentIndex

/**
 * @Description 评论item 点击监听
 */
interface OnDiscussItemClickListener{
    /**
     * @param dataCommentIndex  item实体
     * */
    fun itemCallback(dataCommentIndex : DataCommentIndex?)
}
