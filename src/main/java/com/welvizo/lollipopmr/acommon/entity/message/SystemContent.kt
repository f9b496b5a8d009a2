/*
 * Holds one system message entry: a title, body text, a send time and integer flags.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class SystemContent(
    val content: String = "",
    val isRead: Int = 0,
    val openType: Int = 0,
    val openUrl: String = "",
    val sendTime: String = "",
    val systemId: Int = 0,
    val systemType: Int = 0,
    val title: String = ""
)
