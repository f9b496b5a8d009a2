/*
 * Bundles PlayAuth and RequestId strings with a nested VideoMeta, all defaulted.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PlayAuth(
    val PlayAuth: String = "",
    val RequestId: String = "",
    val VideoMeta: VideoMeta = VideoMeta()
)
