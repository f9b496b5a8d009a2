/*
 * Pairs a JPush IM user with a fixed friend flag and mutable top/bottom flags.
 */
package com.welvizo.lollipopmr.acommon.entity.message

import cn.jpush.im.android.api.model.UserInfo

data class MessageSearchResultData(val userInfo:UserInfo,var isTop:Boolean,var isBottom:Boolean,val isFriend:Boolean) {
}
