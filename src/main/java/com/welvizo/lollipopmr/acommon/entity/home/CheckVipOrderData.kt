/*
 * Holds a payment order number and status; both are nullable, defaulting to empty and zero.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class CheckVipOrderData(
    val payOrderNo: String? = "",
    val payStatus: Int? = 0
)
