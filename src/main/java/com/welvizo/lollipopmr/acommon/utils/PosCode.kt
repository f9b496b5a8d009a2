/*
 * Holds fixed string codes, one for each screen or screen action named in the comment beside it.
 */
package com.welvizo.lollipopmr.acommon.utils

/**
 * In the values shown, codes for one page share their leading digits, as mr1201 and mr1202 on the
 * register page do.
 */
object PosCode {
    // 动态-热门列表
    const val DYNAMIC_HOT_LIST = "mr301"

    // 动态-我的关注列表
    const val DYNAMIC_FOLLOW_LIST = "mr401"

    // 首页底部四个tab页面
    const val MAIN_TAB_PAGE_BOTTOM = "mr1101"

    // 自定义Pos码
    const val CUSTOM_POS_CODE = "mr101"

    // 绑定登录页
    const val PHONE_BIND_OR_LOGIN_NEXT = "mr1301"

    // 注册页面隐私政策
    const val REGISTER_PAGE_PRIVACY = "mr1201"

    // 注册页面登录
    const val REGISTER_PAGE_LOGIN = "mr1202"

    // EMS校验页面下一步
    const val EMS_CHECK_PAGE_NEXT = "mr1401"

    // 生日完善页面下一步
    const val BIRTHDAY_COMPLETE_PAGE_NEXT = "mr1501"

    // 身高体重完善页面下一步
    const val HEIGHT_WEIGHT_COMPLETE_PAGE_NEXT = "mr1601"

    // 昵称/职业完善页面下一步
    const val NICKNAME_PROFESSION_PAGE_NEXT = "mr1701"

    // 图片选择页面下一步
    const val SELECT_PICTURE_PAGE_NEXT = "mr1801"

    // 兴趣/爱好完善界面下一步
    const val INTERESTS_HOBBIES_PAGE_NEXT = "mr1901"
}
