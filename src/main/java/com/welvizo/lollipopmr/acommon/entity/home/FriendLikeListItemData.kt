/*
 * One friend-like entry with profile fields, a creation time and a red-dot Int, all non-null with
 * no defaults.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class FriendLikeListItemData(
  val age: Int,
  val avatar: String,
  val createdAt: Long,
  val height: String,
  val lollipopNum: String,
  val nickName: String,
  val profession: String,
  val signature: String,
  val username: String,
  val weight: String,
  val isShowRedDot : Int
)
