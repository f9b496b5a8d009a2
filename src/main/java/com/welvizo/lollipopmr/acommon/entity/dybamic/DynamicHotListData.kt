/*
 * Serializable page of hot-list items plus paging counters; unlike DynamicAdConf, every field is
 * required and non-null.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class DynamicHotListData(
        val current_page: Int,
        val data: List<DynamicHotListItemData>,
        val listCount: Int,
        val total_page: Int,
        val isNextPage: Int
) : Serializable
