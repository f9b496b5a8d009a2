/*
 * Groups configuration sections, each nullable and so possibly absent; tipTagList reuses
 * ReportFriendItemData, the item type ReportFriendListData also holds.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class SystemConf(
    val vip: VipDataConf?,
    val shareContent: String?,
    val shareTitle: String?,
    val tipTagList: List<ReportFriendItemData>?,
    val ad_conf_splash: AdConfData?,
    val ad_conf_message: AdConfData?,
    val home_share_conf: HomeShareConf?,
    val active: ActiveDataConf?,
    val log: LogData?
)
