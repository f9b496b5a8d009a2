/*
 * One page of comment-and-remind items, with page number and next-page flag.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class CommendAndRemindMeData(
    val current_page:Int = 0,
    val data:List<CommendAndRemindMeItemData> = emptyList(),
    val isNextPage:Int = 0
)
