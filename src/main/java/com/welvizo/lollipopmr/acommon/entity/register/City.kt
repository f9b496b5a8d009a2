/*
 * Middle level of the location hierarchy; it holds its Area list in sub and stores provincesId as
 * a String, while Address uses Int.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class City(
    val city: String = "",
    val cityId: Int = 0,
    val provincesId: String = "",
    val sub: List<Area> = listOf()
) : Serializable
