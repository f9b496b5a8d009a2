/*
 * Every field defaults to an empty string or zero, and only commentGiveNum, commentGiveStatus and
 * commentId are var, so only those three can change after construction.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class Sub(
        val avatar: String = "",
        var commentGiveNum: Int = 0,
        var commentGiveStatus: Int = 0,
        var commentId: Int = 0,
        val content: String = "",
        val createdAt: String = "",
        val findAvatar: String = "",
        val findLollipopNum: String = "",
        val findUsername: String = "",
        val level: Int = 0,
        val lollipopNum: String = "",
        val type: Int = 0,
        val userPublishId: Int = 0,
        val username: String = ""
)
