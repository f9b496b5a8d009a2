/*
 * Holds a list of DynamicHotListItemData, which is empty when none is given.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class TopicData (
    val topicList : List<DynamicHotListItemData> = listOf()
)
