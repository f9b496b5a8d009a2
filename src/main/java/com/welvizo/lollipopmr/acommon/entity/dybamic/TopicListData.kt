/*
 * Serializable wrapper for topic items; its list is nullable despite the empty default.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class TopicListData(
    val list: List<TopicListItemData>? = listOf()
): Serializable
