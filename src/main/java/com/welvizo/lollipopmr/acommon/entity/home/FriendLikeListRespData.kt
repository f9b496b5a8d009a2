/*
 * One page of friend-like entries, with the page number, a list count and an Int next-page
 * indicator.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class FriendLikeListRespData(
  val current_page: Int,
  val data: List<FriendLikeListItemData>,
  val listCount: Int,
  val isNextPage : Int
)
