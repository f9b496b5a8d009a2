/*
 * Serializable data class carrying the configuration of one ad entry, and optionally its loaded
 * native ad response.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import com.talnobex.common.NativeWmResponse
import java.io.Serializable

/**
 * Every parameter has a default, so any subset of them can be passed; adSourceData alone is a var,
 * so a NativeWmResponse can be attached after construction.
 */
data class DynamicAdConf(
    val adName: String? = "",
    val adNum: String? = "",
    val adType: Int? = 0,
    val address: String? = "",
    val conf: Int? = 0,
    val content: String? = "",
    val localType: Int? = 0,
    val mainImg: List<MainImg>? = listOf(),
    val positionType: Int? = 0,
    val ptvImg: String? = "",
    val sdkType: Int? = 0,
    val slot_id: String? = "",
    val title: String? = "",
    val type: Int? = 0,
    var adSourceData: NativeWmResponse? = null
) : Serializable
