/*
 * Carries a single comment id, which is zero when not given.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class CommentSaveData(
    val commentId: Int = 0
)
