/*
 * Immutable Serializable holder for one VIP price option; duration and prices are strings, and
 * only amount is numeric.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class HomeVipPriceData(val vipId: Int,
                            val vipDuration: String,
                            val dayPrice: String,
                            val sale: String,
                            val amount: Float,
                            val default: Int): Serializable
