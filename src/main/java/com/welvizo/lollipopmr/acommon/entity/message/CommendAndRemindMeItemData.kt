/*
 * Record for one comment-and-remind entry; every field has a default, so omitted values become
 * zero or empty, and isRead is an Int.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class CommendAndRemindMeItemData(
    val avatar:String = "",
    val commentId:Int = 0,
    val content:String = "",
    val createdAt:Long = 0,
    val level:Int = 0,
    val type:Int = 0,
    val username:String = "",
    val commendName:String = "",
    val image:String = "",
    val userPublishId:Int = 0,
    val isRead:Int = 0
)
