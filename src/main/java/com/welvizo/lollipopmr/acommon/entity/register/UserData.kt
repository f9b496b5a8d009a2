/*
 * Holds one user's profile as a Serializable value; most fields are var, while age, sex,
 * vipEndTime and vipCover stay fixed. Location names, birthday, interests, images and contact
 * flags default to empty or zero when omitted from the constructor.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import java.io.Serializable

/**
 * 用户信息
 */
data class UserData(
    val age: Int,
    var areasId: Int,
    var avatar: String,
    var bday: String? = "",
    var citiesId: Int,
    var height: String,
    var interestId: String,
    var interestArr: List<UserDataInterestItemData>? = listOf(),//兴趣爱好
    var homeImg: MutableList<HomeIndexImgList> = arrayListOf(),
    var lollipopNum: String,
    var profession: String,
    var provincesId: Int,

    var province: String? = "",
    var city: String? = "",
    var area: String? = "",
    var constellation: String? = "",

    val sex: Int,
    var signature: String,
    var username: String,
    var weight: String,
    val vipEndTime: Long,
    val vipCover: String? = "",
    var healthImgUrl: String? = "",

    var mobile: String="",
    var isMobile: Int=0,
    var isBindWx: Int=0,
) : Serializable {

    /**
     * True only while vipEndTime is strictly later than now; e.g. end 2000 against now 1500 gives
     * true, while equal values give false.
     */
    val vipIsExpired: Boolean //vip到期时间是否晚于当前时间
        get() = vipEndTime > TimeUtil.getRealCurrentTime()

}
