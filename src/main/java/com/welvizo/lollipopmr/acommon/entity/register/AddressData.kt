/*
 * Holds a city name and its numeric id, defaulting to empty and 0.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class AddressData(
        val city: String = "",
        val cityId: Int = 0
)
