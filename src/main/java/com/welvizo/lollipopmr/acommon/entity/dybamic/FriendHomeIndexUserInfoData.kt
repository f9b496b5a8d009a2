/*
 * Groups base-info rows and interests into one Serializable object; both lists are required and
 * mutable.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class FriendHomeIndexUserInfoData(
    val baseInfoList: MutableList<FriendHomeIndexUserBaseInfoData>,
    val interestInfoList: MutableList<FriendHomeIndexInterest>
) : Serializable
