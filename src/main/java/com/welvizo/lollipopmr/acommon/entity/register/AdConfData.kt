/*
 * Serializable record of an integer conf value and a slot_id string, defaulting to zero and empty.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class AdConfData(
    val conf: Int = 0,
    val slot_id: String = ""
) : Serializable
