/*
 * Serializable pair of a homeImg string and an integer defult value, both mutable and without
 * defaults.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class HomeImgBean(
        var homeImg: String,
        var defult: Int
) : Serializable
