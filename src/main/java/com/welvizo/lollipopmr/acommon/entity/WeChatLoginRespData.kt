/*
 * Holds the WeChat login response fields: the error code, code, state, language and country.
 */
package com.welvizo.lollipopmr.acommon.entity

data class WeChatLoginRespData(
    val ErrCode: Int,
    val code: String,
    val state: String,
    val lang: String,
    val country: String
)
