/*
 * Serializable list of Interest entries, empty by default and non-null, so callers can iterate it
 * directly.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class ConfigInterestSelectionData(
    val interestList: List<Interest> = listOf()
) : Serializable
