/*
 * Serializable named entry whose mutable pidselect flag can change after construction.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class Pid(
    var pidselect: Boolean= false,
    val id: Int = 0,
    val name: String = "",
    val pid: List<Any> = listOf()
):  Serializable
