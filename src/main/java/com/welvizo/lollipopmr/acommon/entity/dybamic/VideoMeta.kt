/*
 * Subset of VideoBase fields, with Duration numeric and defaulting to 0.0.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class VideoMeta(
    val CoverURL: String = "",
    val Duration: Double = 0.0,
    val Status: String = "",
    val Title: String = "",
    val VideoId: String = ""
)
