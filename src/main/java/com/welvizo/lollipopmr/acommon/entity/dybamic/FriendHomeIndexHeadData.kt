/*
 * Holds one user's profile header as an immutable data class: avatar, health, height, weight, VIP,
 * location, signature and similar text, plus an interest list and a home image list.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

/**
 * Most fields are nullable but default to an empty string, zero or an empty list; only
 * constellation, province, city, area and homeImg are non-null.
 */
data class FriendHomeIndexHeadData(
    val avatar: String? = "",
    val healthImgUrl: String? = "",
    val healthDes: String? = "",
    val height: String? = "",
    val interestArr: List<FriendHomeIndexInterest>? = emptyList(),
    val isVip: Int? = 0,
    val vipCover: String? = "",
    val lollipopNum: String? = "",
    val profession: String? = "",
    val signature: String? = "",
    val age: Int? = 0,
    val constellation: String = "",
    val province: String = "",
    val city: String = "",
    val area: String = "",
    val username: String? = "",
    val weight: String? = "",
    val homeImg: List<HomeIndexImgList> = emptyList(),
    val likeStatus: Int? = 0
)
