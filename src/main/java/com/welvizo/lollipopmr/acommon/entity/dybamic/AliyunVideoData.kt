/*
 * Holds a PlayAuth and a PlayInfo, each defaulting to a new instance.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class AliyunVideoData(
    val playAuth: PlayAuth = PlayAuth(),
    val playInfo: PlayInfo = PlayInfo()
) {
    override fun toString(): String {
        return "AliyunVideoData(playAuth=$playAuth, playInfo=$playInfo)"
    }
}
