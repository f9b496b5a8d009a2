/*
 * Holds a single integer status, which is zero when no value is supplied.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class EmCodData(
    val status: Int = 0
)
