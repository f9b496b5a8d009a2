/*
 * Carries one dynamic feed entry: author profile, post text, counters, images or video cover and
 * size, and optional ad and topic data; Java serialization needs each non-null nested value to be
 * Serializable.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

/**
 * Var fields may be updated in place after construction; callers may omit the trailing fields,
 * which have defaults.
 */
data class DynamicHotListItemData(
    val age: Int,
    var avatar: String,
    val commentNum: Int,
    val content: String?,
    var giveNum: Int,
    val height: String,
    val images: List<DynamicHotListItemImage>,
    var isGive: Int,
    val lollipopNum: String,
    val profession: String,
    val shareNum: Int,
    val signature: String,
    val type: Int,
    val coverUrl: String,
    val likeStatus: Int,
    val videoWidth: Int,
    val videoHeight: Int,
    var userPublishId: Int,
    var username: String,
    val videoId: String,
    val createdAt: Long,
    val status: Int = 1,
    var isShowReviewStatus: Int = 0,//是否显示审核中
    val adType: Int = 0,//广告类型
    val adData: DynamicAdConf? = DynamicAdConf(),//广告数据
    val position: String? = "",//广告位置
    val topicList: List<TopicListItemData>? = listOf()//话题
) : Serializable
