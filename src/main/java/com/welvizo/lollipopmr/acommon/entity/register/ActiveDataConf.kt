/*
 * Holds one nullable configuration entry, which defaults to an empty HomeActiveConf instead of
 * null.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class ActiveDataConf(
    val usercp: HomeActiveConf? = HomeActiveConf()
)
