/*
 * Describes a channel by id, name and an integer isDefault flag, each zero or empty by default.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class ChannelTitleData(
    val channelId: Int = 0,
    val name: String = "",
    val isDefault: Int = 0
) {
    override fun toString(): String {
        return "ChannelTitleData(channelId=$channelId, name=$name, isDefault=$isDefault)"
    }
}
