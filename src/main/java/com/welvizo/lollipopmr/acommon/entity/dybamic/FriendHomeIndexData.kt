/*
 * Bundles head data with one page of feed entries; every field has a default, so an empty instance
 * is valid.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class FriendHomeIndexData(
    val isNextPage: Int = 0,
    val headData: FriendHomeIndexHeadData = FriendHomeIndexHeadData(),
    val data: List<DynamicHotListItemData> = emptyList()
)
