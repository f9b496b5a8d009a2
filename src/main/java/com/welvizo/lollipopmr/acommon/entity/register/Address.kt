/*
 * Top level of a province, city and area hierarchy; each province keeps its City list in sub.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class Address(
    val province: String = "",
    val provincesId: Int = 0,
    val sub: List<City> = listOf()
) : Serializable
