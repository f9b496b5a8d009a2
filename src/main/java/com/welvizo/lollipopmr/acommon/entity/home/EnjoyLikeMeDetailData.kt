/*
 * Pairs a count, defaulting to zero, with a required non-null list of liked avatars.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class EnjoyLikeMeDetailData(
  val num: Int = 0,
  val friendLikeList: List<HomeLikeAvatarList>
)
