package com.welvizo.lollipopmr.acommon.entity

//我的消息未读数量
data class MessageUnReadCount (
    val messageCount :Int
)
