/*
 * Leaf of the location hierarchy; cityId is a String here, while City declares its cityId as Int.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class Area(
    val area: String = "",
    val areaId: Int = 0,
    val cityId: String = ""
) : Serializable
