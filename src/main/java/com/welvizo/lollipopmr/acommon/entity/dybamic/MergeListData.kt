/*
 * Mutable, Serializable row model that holds a comment's author, content and like state, a second
 * set of find-prefixed user fields, and paging and click flags.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

/**
 * Every property has a default, so an empty instance can be built and then filled field by field;
 * isMoreClick starts true, and every other flag or number starts at false or zero.
 */
data class MergeListData(
        var avatar: String = "",
        var commentGiveNum: Int = 0,
        var commentGiveStatus: Int = 0,
        var commentId: Int = 0,
        var content: String = "",
        var createdAt: String = "",
        var isSub: Int = 0,
        var level: Int = 0,
        var lollipopNum: String = "",
        var type: Int = 0,
        var userPublishId: Int = 0,
        var username: String = "",
        var itemtype: Int = 0,
        var findAvatar: String = "",
        var findLollipopNum: String = "",
        var findUsername: String = "",
        var isSubNextPage: Int = 0,
        var index: Int = 0,
        var isFromMore:Boolean = false,
        var isMoreClick:Boolean = true,
        // A reply row's own comment id (commentId holds its top-level comment's).
        var replyId: Int = 0
):Serializable
