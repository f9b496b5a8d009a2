/*
 * Carries only a userPublishId Int, which defaults to 0.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PublishShareData(
        val userPublishId:Int=0
)
