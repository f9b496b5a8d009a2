/*
 * Wraps the PlayInfo list of PlayInfoX entries, empty by default.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PlayInfoList(
    val PlayInfo: List<PlayInfoX> = listOf()
)
