/*
 * Immutable page of MoreInformationData items plus paging counters, all defaulting to empty or
 * zero.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class SecondMoreDiscussData(
        val current_page: Int = 0,
        val data: List<MoreInformationData> = emptyList(),
        val listCount: Int = 0,
        val total_page: Int = 0
)
