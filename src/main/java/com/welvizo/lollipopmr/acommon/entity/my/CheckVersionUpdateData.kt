/*
 * Version update details; all five fields are nullable and default to empty or zero.
 */
package com.welvizo.lollipopmr.acommon.entity.my

data class CheckVersionUpdateData(
    val content: String? = "",
    val downloadUrl: String? = "",
    val enforce: Int? = 0,
    val newVersion: String? = "",
    val size: String? = ""
)
