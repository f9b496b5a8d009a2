package com.welvizo.lollipopmr.acommon.entity.message

import cn.jiguang.imui.commons.models.IUser
import cn.jpush.im.android.api.model.UserInfo

/**
 * An IM user as the chat UI shows it: its name and avatar come from the IM service's UserInfo.
 */
class JMUserInfo(userInfo: UserInfo?) : UserInfo(userInfo?.userName), IUser {
    init {
        nickname = userInfo?.nickname
        avatar = userInfo?.avatar
    }

    override fun getAvatarFilePath(): String? = avatar
}
