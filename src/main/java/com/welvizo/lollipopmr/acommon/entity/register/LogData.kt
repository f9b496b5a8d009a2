/*
 * Wraps an optional StatConf of three Int values; only the nested class is Serializable.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class LogData(val buired: StatConf?){
    data class StatConf(
            val type: Int,
            val time: Int,
            val num: Int) : Serializable
}
