/*
 * Serializable interest entry; only isselect can change, and every field has a default.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class Interest (
    var isselect: Boolean = false,
val id:Int=0,
val name: String="",
val pid:List<Pid> = listOf()
) : Serializable
