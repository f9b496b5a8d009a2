/*
 * Serializable topic entry; only isSelected is mutable, so selection can be toggled in place.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class TopicListItemData(
    val topicId: Int = 0,
    val topicName: String? = "",
    var isSelected: Boolean = false
):Serializable
