/*
 * Pairs a list of HomeAdapterData entries with an integer isVip.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class HomeResponseData(val matchList: List<HomeAdapterData>, val isVip: Int)
