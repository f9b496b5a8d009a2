/*
 * Summary of one message category with avatars, count, text, time and type; only actionType can
 * change.
 */
package com.welvizo.lollipopmr.acommon.entity.message

import com.welvizo.lollipopmr.acommon.entity.home.HomeLikeAvatarList

data class MessageTopCustomDataBean(val avatarList:List<HomeLikeAvatarList> , val count:Int , val name:String , val content:String, var actionType:Int , val createdAt:Long , val type:Int) {
}
