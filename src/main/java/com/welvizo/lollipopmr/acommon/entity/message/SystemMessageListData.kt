/*
 * One page of SystemContent items plus paging counters; every field defaults, giving an empty
 * page.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class SystemMessageListData(
    val current_page: Int = 0,
    val data: List<SystemContent> = listOf(),
    val isNextPage: Int = 0,
    val listCount: Int = 0,
    val total_page: Int = 0
)
