/*
 * Serializable list of ReportFriendItemData tags, empty when none are supplied.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class ReportFriendListData(
    val tipTagList: List<ReportFriendItemData> = listOf()
): Serializable
