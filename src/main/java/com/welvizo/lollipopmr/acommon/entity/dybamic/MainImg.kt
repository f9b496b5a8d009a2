/*
 * Serializable holder for one nullable image string, empty by default.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class MainImg(
         val img: String? = ""
): Serializable
