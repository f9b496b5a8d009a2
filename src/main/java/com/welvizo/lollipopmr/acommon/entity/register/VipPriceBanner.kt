/*
 * Serializable banner holding an image URL, a link and an integer type.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class VipPriceBanner(
        val imgUrl: String,
        val link: String,
        val type: Int
) : Serializable
