/*
 * Read-only comment record whose fields all appear, with the same names and types, in
 * MergeListData.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

/**
 * Unlike MergeListData, it is not Serializable, and its vals cannot change after construction.
 */
data class MoreInformationData(
        val avatar: String = "",
        val commentGiveNum: Int = 0,
        val commentGiveStatus: Int = 0,
        val commentId: Int = 0,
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
