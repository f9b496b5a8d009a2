/*
 * Holds one home-list profile entry, which HomeResponseData groups into matchList; status and
 * showDialogType are var, so they can change after construction.
 */
package com.welvizo.lollipopmr.acommon.entity.home

import com.welvizo.lollipopmr.acommon.entity.register.UserDataInterestItemData

/**
 * Location fields and interestArr are nullable with empty defaults, so readers must handle both
 * null and empty.
 */
data class HomeAdapterData(val avatar: String, val coverImg: String, val height: String,
                           val lollipopNum: String, val profession: String, val signature: String,
                           var status: Int, val username: String, val weight: String,
                           val province: String? = "", val city: String? = "", val area: String? = "",
                           val vipMark: String, val age: Int,
                           val interestArr: List<UserDataInterestItemData>? = listOf(),
                           val isLikeMe: Int = 0, var showDialogType: Int = 0)
