package com.welvizo.lollipopmr.acommon.entity.dybamic

/**
 * 评论数据
 */
data class DataCommentIndex(
    val avatar: String = "",
    var commentGiveNum: Int = 0,
    var commentGiveStatus: Int = 0,
    var commentId: Int = 0,
    val content: String = "",
    val createdAt: String = "",
    val isSub: Int = 0,
    val level: Int = 0,
    val lollipopNum: String = "",
    val sub: List<Sub> = emptyList(),
    val type: Int = 0,
    val userPublishId: Int = 0,
    val username: String = "",
    var itemtype: Int = 0,
    val isSubNextPage: Int = 0
)
