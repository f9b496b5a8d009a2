package com.welvizo.lollipopmr.acommon.entity.dybamic

/**
 * @Description: 话题对话 model
 */
data class TopicConversationData(
    val current_page: Int = 0,
    val data: TopicData = TopicData(),
    val isNextPage: Int = 0,
    val listCount: Int = 0,
    val total_page: Int = 0
)
