/*
 * Every field is nullable and defaults to an empty string; only latitude and longitude can be
 * reassigned after construction.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PushDynamicLocationData(
        val city: String? = "",
        val district: String? = "",
        val formattedAddress: String? = "",
        val province: String? = "",
        var latitude: String? = "",
        var longitude: String? = ""
)
