/*
 * Keeps an estimate of server time by pairing the last server timestamp with the monotonic
 * elapsedRealtime at the moment it arrived. getRealCurrentTime adds the time elapsed since then.
 * The "ago", day and short-date formatters all measure from that value, not from the device clock.
 * Before the first updateSystemCurrentTime the pair starts from local time taken when the class
 * loads. All state lives in the companion, so it is shared process-wide.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class TimeUtil {

    companion object {

        /**
         * 服务器时间
         * */
        private var serverTime = System.currentTimeMillis()

        /**
         * Read together with serverTime; the two must always be set as a pair.
         */
        private var elapsedRealtime: Long = SystemClock.elapsedRealtime()

        /**
         * 更新服务器时间
         * @param time 收到服务端发回的最新更新时间
         * */
        fun updateSystemCurrentTime(time: Long) {
            // Zero counts as "no server time" and leaves the previous pair in place.
            if (time == 0L) {
                // "服务端时间为空"
                return
            }

            this.serverTime = time
            // elapsedRealtime does not change when the user changes the wall clock, so the
            // estimate survives such changes.
            this.elapsedRealtime = SystemClock.elapsedRealtime()
        }

        /**
         * Shared by getCurrentDayString and getLastTimeString; it has a two-digit year.
         */
        private val DATE_FORMATTER = SimpleDateFormat("yy-MM-dd", Locale.CHINA)
        private fun getTimeString(date: Date, mask: String): String {
            return try {
                // A new formatter is built on each call for the given mask. Any exception, such as
                // a bad mask, returns "".
                val sdf = SimpleDateFormat(mask, Locale.CHINA)
                sdf.timeZone = TimeZone.getDefault()
                sdf.format(date)
            } catch (e: Exception) {
                ""
            }
        }

        fun getCurrentDayString(): String {
            return DATE_FORMATTER.format(getRealCurrentTime())
        }

        /**
         * 根据时间，计算出距当前服务器时间的描述
         * @param time 存在本地的时间
         */
        fun getLastTimeString(time: Long): String {
            // A time equal to or after the estimated now returns "".
            val diff: Long = getRealCurrentTime() - time
            if (diff <= 0) {
                return ""
            }
            val min: Long = diff / (1000 * 60)

            return when {
                // Over 43200 minutes (30 days) the date is shown. When the two-digit year matches
                // the current one, the "yy-" prefix is dropped, leaving MM-dd.
                min > 43200 -> {
                    var dstr = DATE_FORMATTER.format(time)
                    val nowStr = DATE_FORMATTER.format(getRealCurrentTime())
                    if (dstr.substring(0, 2) == nowStr.substring(0, 2)) {
                        dstr = dstr.substring(3)
                    }
                    dstr
                }
                // Integer division rounds down: 3000 minutes gives "2天前".
                min > 24 * 60 -> {
                    (min / (24 * 60)).toString() + "天" + "前"
                }
                // Exactly 60 minutes falls through to the minute branch ("60分钟前"), and 150 minutes
                // gives "2小时前".
                min > 60 -> {
                    (min / 60).toString() + "小时" + "前"
                }
                // Differences under one minute make min 0 and give "刚刚".
                min > 0 -> {
                    min.toString() + "分钟" + "前"
                }
                else -> {
                    "刚刚"
                }
            }
        }

        /**
         * 根据时间。计算出实际的服务器时间。
         * @return 实际的时间
         */
        fun getRealCurrentTime(): Long {
            return serverTime + (SystemClock.elapsedRealtime() - elapsedRealtime)
        }

        /**
         * Same day: "刚刚" within a minute, otherwise HH:mm. The two previous calendar days give
         * 昨天/前天. Under seven days gives the weekday name, and anything older gives yyyy/M/d. A
         * different year always gives the full date. showdetail appends HH:mm only to the
         * non-today branches, and an exception leaves "".
         */
        fun getTimeStringAutoShort(srcDate: Date, showdetail: Boolean): String {
            var result = ""
            try {
                val currentTime = GregorianCalendar()
                currentTime.time = Date(getRealCurrentTime())
                val currentYear = currentTime[Calendar.YEAR]
                val currentMonth = currentTime[Calendar.MONTH] + 1
                val currentDay = currentTime[Calendar.DAY_OF_MONTH]


                val inputTime = GregorianCalendar()
                inputTime.time = srcDate
                val inputYear = inputTime[Calendar.YEAR]
                val inputMonth = inputTime[Calendar.MONTH] + 1
                val inputDay = inputTime[Calendar.DAY_OF_MONTH]

                val inputTimeDetail = if (showdetail) " " + getTimeString(srcDate, "HH:mm") else ""
                if (currentYear == inputYear) {
                    // Whole hours between the two instants; the weekday test divides by 24.
                    val dayOffset = (currentTime.timeInMillis - inputTime.timeInMillis) / (1000L * 3600L)
                    if (currentMonth == inputMonth && currentDay == inputDay) {
                        result = if (currentTime.timeInMillis - inputTime.timeInMillis < 60000) {
                            "刚刚"
                        } else getTimeString(srcDate, "HH:mm")
                    } else {
                        // Clones keep currentTime unchanged, and add rolls across month starts so
                        // the 1st still finds the last day of the previous month.
                        val yesterday = currentTime.clone() as GregorianCalendar
                        yesterday.add(Calendar.DAY_OF_MONTH, -1)

                        val theDayBeforeYesterday = currentTime.clone() as GregorianCalendar
                        theDayBeforeYesterday.add(Calendar.DAY_OF_MONTH, -2)

                        result = if (inputMonth == yesterday[Calendar.MONTH] + 1 && inputDay == yesterday[Calendar.DAY_OF_MONTH]) {
                            "昨天" + inputTimeDetail
                        } else if (inputMonth == theDayBeforeYesterday[Calendar.MONTH] + 1 && inputDay == theDayBeforeYesterday[Calendar.DAY_OF_MONTH]) {
                            "前天" + inputTimeDetail
                        } else if (dayOffset / 24 < 7) {
                            val weekDays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
                            // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the array.
                            weekDays[inputTime[Calendar.DAY_OF_WEEK] - 1] + inputTimeDetail
                        } else {
                            getTimeString(srcDate, "yyyy/M/d") + inputTimeDetail
                        }
                    }
                } else {
                    result = getTimeString(srcDate, "yyyy/M/d") + inputTimeDetail
                }
            } catch (e: Exception) {
                System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：" + e.message + " 【NO】")
            }

            return result
        }

        /**
         * 音乐播放进度
         * */
        fun timeMinute(time: Int): String {
            try {
                val t = time / 1000
                // 125000 ms gives t = 125 and "02:05". Minutes wrap at 60, so whole hours are
                // dropped.
                return String.format("%02d:%02d", t / 60 % 60, t % 60)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "00:00"
        }
    }
}
