/*
 * Serializable tag entry keyed by tagId; name defaults to empty.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class ReportFriendItemData(
    val tagId: Int,
    val name: String = ""
): Serializable
