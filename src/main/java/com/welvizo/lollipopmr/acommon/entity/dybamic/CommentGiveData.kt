/*
 * Mutable pair of comment id and status, both defaulting to zero.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class CommentGiveData(
    var commentId: Int = 0,
    var status: Int = 0
)
