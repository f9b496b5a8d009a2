/*
 * Carries a status and a userPublishId, both Ints defaulting to 0.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PublishGiveData(
        val status: Int=0,
        val userPublishId:Int=0
)
