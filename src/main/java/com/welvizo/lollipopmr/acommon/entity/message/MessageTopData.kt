/*
 * Groups the comment, enjoy and message summaries; each defaults to null when absent.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class MessageTopData(
    val commentInfo:MessageTopCustomDataBean? = null,
    val enjoyInfo:MessageTopCustomDataBean? = null,
    val messageInfo:MessageTopCustomDataBean? = null
)
