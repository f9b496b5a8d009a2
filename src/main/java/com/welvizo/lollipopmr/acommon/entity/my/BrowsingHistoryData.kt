/*
 * One page of BrowsingHistoryItemData items; the page fields are nullable and default to zero.
 */
package com.welvizo.lollipopmr.acommon.entity.my

data class BrowsingHistoryData(
    val current_page: Int? = 0,
    val data: List<BrowsingHistoryItemData> = listOf(),
    val isNextPage: Int? = 0
)
