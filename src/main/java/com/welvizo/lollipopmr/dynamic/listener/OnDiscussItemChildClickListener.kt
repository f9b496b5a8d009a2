package com.welvizo.lollipopmr.dynamic.listener

import com.welvizo.lollipopmr.acommon.entity.dybamic.Sub

/**
 * @Description  评论item上面点赞，真实用户，回复
 */
interface OnDiscussItemChildClickListener{
    /**
     * @param sub  item实体
     * */
    fun itemCallback(sub: Sub?)
}
