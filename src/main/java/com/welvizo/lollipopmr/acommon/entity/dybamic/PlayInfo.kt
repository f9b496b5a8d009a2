/*
 * Groups a PlayInfoList, RequestId and VideoBase, each with a default value.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PlayInfo(
    val PlayInfoList: PlayInfoList = PlayInfoList(),
    val RequestId: String = "",
    val VideoBase: VideoBase = VideoBase()
)
