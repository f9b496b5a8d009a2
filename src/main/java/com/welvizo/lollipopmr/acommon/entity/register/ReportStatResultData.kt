/*
 * Holds report ids, each wrapped in a nested Data object, defaulting empty.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class ReportStatResultData(
    val ids: List<Data> = listOf()
) {
    data class Data(
        val reportId: Int
    )
}
