/*
 * Serializable time-windowed configuration whose availability check combines that window with a
 * non-empty address.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import com.welvizo.lollipopmr.acommon.utils.TimeUtil

import java.io.Serializable

data class HomeActiveConf(
        val endTime: Long = 0,
        val icon: String = "",
        val startTime: Long = 0,
        val address: String = ""
) : Serializable {
    fun isAvailable(): Boolean {
        val realCurrentTime = TimeUtil.getRealCurrentTime()
        // Example: with startTime 100, the current time must be at least 101 and below endTime;
        // default-constructed instances fail because address is empty.
        return startTime + 1 <= realCurrentTime
                && endTime > realCurrentTime
                && address.isNotEmpty()
    }
}
