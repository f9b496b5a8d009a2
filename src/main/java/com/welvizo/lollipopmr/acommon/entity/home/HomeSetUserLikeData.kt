/*
 * Carries three required integers: status, userPublishId and friendLikeStatus.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class HomeSetUserLikeData(val status: Int, val userPublishId: Int, val friendLikeStatus: Int)
