package com.welvizo.lollipopmr.acommon.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The time labels of chat messages.
 */
class ImChatTimeManager {
    companion object {
        private val instance = ImChatTimeManager()

        fun getInstance(): ImChatTimeManager = instance
    }

    /**
     * The label of a message sent at createTime (ms), against the server's now: "HH:mm" today,
     * "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year, "yyyy-MM-dd HH:mm" before that.
     */
    fun getImTimeFormat(createTime: Long): String {
        val now = Calendar.getInstance().apply { timeInMillis = TimeUtil.getRealCurrentTime() }
        val time = Calendar.getInstance().apply { timeInMillis = createTime }
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        val pattern = when {
            sameDay(time, now) -> "HH:mm"
            sameDay(time, yesterday) -> "'昨天' HH:mm"
            time.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(createTime))
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
