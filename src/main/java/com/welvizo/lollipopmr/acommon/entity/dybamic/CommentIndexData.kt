/*
 * One page of DataCommentIndex items with its page numbers and count.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class CommentIndexData(
    val current_page: Int = 0,
    val data: List<DataCommentIndex> = emptyList(),
    val listCount: Int = 0,
    val total_page: Int = 0
)
