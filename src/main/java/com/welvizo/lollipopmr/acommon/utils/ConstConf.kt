/*
 * Holds compile-time constants shared across the app: third-party keys, image crop and count
 * limits, and the field names used in custom sticker messages. It also holds the integer codes
 * used for home clicks, account binding, profile completeness and push targets.
 */
package com.welvizo.lollipopmr.acommon.utils

object ConstConf{

    const val WECHAT_APPID = "YOUR_WECHAT_APP_ID"
    const val CUT_IMAGE_WIDTH = 2
    const val CUT_IMAGE_HEIGHT = 3
    const val WM_APP_KEY = "YOUR_WM_APP_KEY"
    const val WM_APP_TOKEN = "YOUR_WM_APP_TOKEN"
    const val EMOTICONS_APP_KEY = "YOUR_EMOTICONS_APP_KEY"
    const val EMOTICONS_APP_SECRET = "YOUR_EMOTICONS_APP_SECRET"

    //表情自定义消息 web端用于识别是否是自定义表情消息
    const val EMOTICONS_MSG_TYPE = "webtype"
    //表情发送的文本标识 app端识别用户发送的是否是自定义表情的消息
    const val EMOTICONS_SEND_TEXT = "sendStr"
    //表情自定义消息 web端用于解析自定义表情消息的内容
    const val EMOTICONS_MSG_DATA = "msg_data"
    //文本消息 表情发送的文本，与图片底部对应，保证后续会话语录，消息提醒能拿到显示
    const val EMOTICONS_CONTENT_TEXT = "content_text"
    //表情的图片id
    const val EMOTICONS_MSG_DATA_IMAGE_ID = "data_id"
    //表情的宽
    const val EMOTICONS_MSG_DATA_IMAGE_WIDTH = "w"
    //表情的高
    const val EMOTICONS_MSG_DATA_IMAGE_HEIGHT = "h"
    //表情的图片地址
    const val EMOTICONS_MSG_DATA_IMAGE_URL = "sticker_url"
    //表情是否是gif动图
    const val EMOTICONS_MSG_DATA_IMAGE_IS_ANIMATED = "is_gif"

    /**
     * Upper limit on selected images.
     */
    const val MAX_IMAGE_COUNT = 6
    const val HOME_CLICK_TYPE_SUPER_CHAT = 0
    const val HOME_CLICK_TYPE_WINDOW = 1

    /**
     * Dialog action codes start at 1, while the home click types above start at 0.
     */
    const val HOME_SCROLL_DIALOG_SHARE = 1
    const val HOME_SCROLL_DIALOG_GO_CIRCLE = 2
    const val BIND_WECHAT_UN = 0
    const val BIND_WECHAT_ALREADY = 1
    const val BIND_PHONE_UN = 0
    const val BIND_PHONE_ALREADY = 1
    /**
     * The ordering here is reversed: incomplete is 2 and complete is 1. In the bind pairs, 0 means
     * not bound and 1 means bound.
     */
    const val INFORMATION_UN_COMPLETE = 2
    const val INFORMATION_COMPLETE = 1
    const val PUSH_OPEN_PAGE_H5 = 1
    const val PUSH_OPEN_PAGE_SYSTEM_MESSAGE = 2


    const val INTENT_PUSH_DYNAMIC_TOPIC = 1

    /**
     * Distinguishes binding a phone at login from a first-time bind.
     */
    const val BIND_PHONE_TYPE_LOGIN = 1
    const val BIND_PHONE_TYPE_FIRST_BIND = 2

    /**
     * Key that marks a custom message type, kept apart from the sticker keys above.
     */
    const val CUSTOM_MSG_TYPE = "txt_msgType"

}
