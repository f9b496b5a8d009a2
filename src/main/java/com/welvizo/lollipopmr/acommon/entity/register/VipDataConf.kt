/*
 * Serializable VIP configuration grouping promotional banners with price options.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class VipDataConf(
        val bannerList: List<VipPriceBanner>,
        val vipList: List<HomeVipPriceData>
) : Serializable
