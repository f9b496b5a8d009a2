/*
 * One browsing history entry of profile fields plus a Long createdAt; each field is nullable and
 * defaulted, so none must be supplied.
 */
package com.welvizo.lollipopmr.acommon.entity.my

data class BrowsingHistoryItemData(
    val age: Int? = 0,
    val avatar: String? = "",
    val createdAt: Long? = 0,
    val height: String? = "",
    val lollipopNum: String? = "",
    val profession: String? = "",
    val signature: String? = "",
    val username: String? = "",
    val weight: String? = ""
)
