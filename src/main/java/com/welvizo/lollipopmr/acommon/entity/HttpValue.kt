/*
 * The inner response layer, holding a service code, a message and nullable data of type T.
 */
package com.welvizo.lollipopmr.acommon.entity

data class HttpValue<T>(
    val serviceCode: Int = 0,
    val message: String = "",
    var data: T? = null
)
