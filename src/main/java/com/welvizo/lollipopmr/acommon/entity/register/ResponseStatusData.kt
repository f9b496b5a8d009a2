/*
 * Carries a single integer status, which defaults to zero when omitted.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class ResponseStatusData(
    val status: Int = 0
)
