/*
 * A generic response wrapper holding a status code, an optional server time and a nested
 * HttpValue.
 */
package com.welvizo.lollipopmr.acommon.entity

data class HttpResult<T>(
    var code: Int = 0,
    var serverTime: Long? = 0,
    var value: HttpValue<T>? = null
)
