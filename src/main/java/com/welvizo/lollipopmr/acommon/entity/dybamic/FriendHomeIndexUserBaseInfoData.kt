/*
 * One row of user info: required information text, tag and arrow flags defaulting to false, and an
 * image URL defaulting to empty.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class FriendHomeIndexUserBaseInfoData(
    val information: String,
    val isShowTag: Boolean = false,
    val isShowArrow: Boolean = false,
    val imageUrl: String = ""
) : Serializable
