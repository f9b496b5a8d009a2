package com.welvizo.lollipopmr.acommon.entity

//对他人操作类到 emit 状态改变
data class UserLikeStatusEven(
    val lollipopNum: String,
    val status: Int
)
