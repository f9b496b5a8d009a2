/*
 * Collects analytics events (page open and close, show, click, custom) as JSON records, stores
 * each one through StatDBHelper, and uploads them to the server in batches. Each public event
 * method builds and inserts its record on mStatExecutor, then checks whether the stored row count
 * has reached reportLimit, which queues an upload for the active mode. Two report runnables also
 * run every reportTime seconds, but only the one matching isLiveReport does any work. An upload
 * marks its batch with status 1 and sends it; afterwards acknowledged rows are deleted and the
 * rest go back to status 0. Failures raise reportFailCount, which holds back count-triggered
 * uploads, and page codes from recordPageCode supply each record's previous page.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.database.StatDBHelper
import com.welvizo.lollipopmr.acommon.entity.register.ReportStatResultData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import java.util.Locale
import java.util.Random
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The only instance is built by the companion object, and building it starts both fixed-rate
 * schedules in init.
 */
class StatUtil private constructor() {
    companion object {
        private const val TAG = "StatUtil"
        /**
         * Created eagerly when the companion initialises, so Config.instance must already hold its
         * stat settings at that moment, because the fields below read them once.
         */
        @JvmField val instance = StatUtil()
        fun getInstance() = instance
    }

    /**
     * Adds 0 to 9 seconds of jitter to the failure backoff.
     */
    private val RANDOM = Random()

    /**
     * Upper bound on how many stored rows one upload sends.
     */
    private val MAX_REPORT_COUNT = 100

    /**
     * True when statConf is missing or its type is anything other than 1. It is fixed for the life
     * of the instance and picks which runnable and executor do the uploading.
     */
    private val isLiveReport = (Config.instance.statConf?.type != 1)

    /**
     * Assigned only in the error callbacks, so the backoff window is measured from the last failed
     * upload.
     */
    private var lastReportTime = 0L

    /**
     * Period in seconds for both fixed-rate schedules; 5 when no config is present.
     */
    private val reportTime: Int = Config.instance.statConf?.time ?: 5//统计上报间隔 秒
    /**
     * Stored-row threshold that lets an event trigger an upload immediately instead of waiting for
     * the schedule.
     */
    private val reportLimit: Int = Config.instance.statConf?.num ?: 5//达到设置的上报条数后一定时间上报 条

    //request errors
    internal var reportFailCount = 0


    /**
     * Its value is written as report_type in each record.
     */
    enum class StatEventType(val value: Int) {
        /**
         * 浏览事件
         */
        BROWSE_EVENT(0),

        /**
         * 曝光事件
         */
        SHOW_EVENT(1),

        /**
         * 点击事件
         */
        CLICK_EVENT(2),

        /**
         * 自定义事件
         */
        CUSTOM_EVENT(3)
    }

    /**
     * Its value is written as actiontype; show, click and custom events always send OPEN_EVENT.
     */
    enum class StatBrowseEventType(val value: Int) {
        /**
         * 打开页面
         */
        OPEN_EVENT(0),

        /**
         * 关闭页面
         */
        CLOSE_EVENT(1)
    }

    /**
     * Three threads shared by event building, inserts, local checks and local uploads, so these
     * tasks can run at the same time.
     */
    private val mStatExecutor = ScheduledThreadPoolExecutor(3)
    private val mLiveStatExecutor = ScheduledThreadPoolExecutor(3)
    /**
     * Each flag is claimed before a runnable reads the database. It is cleared on every early
     * return and in both network callbacks, so only one upload per mode is in flight.
     */
    internal val posting = AtomicBoolean(false)
    internal val postingWithLive = AtomicBoolean(false)

    //页面向走路径或者行为路径(最多存放10条)
    private val pageCodePath = mutableListOf<String>()

    /**
     * The instance on the schedule; reportWithLocal and reportWithLive submit fresh instances,
     * each with its own canceled flag.
     */
    private var mLocalStatReportRunnable = LocalStatReportRunnable()

    private var mLiveStatReportRunnable = LiveStatReportRunnable()

    /**
     * Initial delay 0 makes the first attempt run during construction. Both schedules start
     * whatever the mode, and the runnable for the other mode returns at its first check.
     */
    init {
        mStatExecutor.scheduleAtFixedRate(mLocalStatReportRunnable, 0, reportTime.toLong(), TimeUnit.SECONDS)
        mLiveStatExecutor.scheduleAtFixedRate(mLiveStatReportRunnable, 0, reportTime.toLong(), TimeUnit.SECONDS)
    }


    /**
     * Runs on an executor thread and reads device, display, locale and network details again for
     * every record. lollipopNum is an empty string when no registered user data exists.
     */
    private fun buildStatisticsData(
        eventType: StatEventType, browseEventType: StatBrowseEventType,
        pageCode: String, startTime: Long,
        posCode: String, itemCode: String,
        ext: JsonObject?
    ): JsonObject {
        val statJson = JsonObject()
        //lollipopNum
        val lollipopNum = App.registerData?.userData?.lollipopNum ?: ""
        statJson.addProperty("lollipopNum", lollipopNum)

        //1.事件类型0浏览 1曝光 2 点击 3自定义
        statJson.addProperty("report_type", eventType.value)

        //2.行为事件类型0打开1关闭
        statJson.addProperty("actiontype", browseEventType.value)

        //3.渠道号
        statJson.addProperty("channel", "Xiaomi")

        //4.系统版本
        statJson.addProperty("sysversion", Build.VERSION.RELEASE)

        //5.操作系统
        statJson.addProperty("os", 1)

        //6.设备标识
        statJson.addProperty("device", Settings.Secure.getString(App.app.contentResolver, Settings.Secure.ANDROID_ID))

        //7.品牌
        statJson.addProperty("brand", Build.BRAND?.trim())

        //8.机型
        statJson.addProperty("model", Build.MODEL?.trim())

        //9.屏幕分辨率
        (App.app.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let {
            // getRealSize gives the full display size, producing strings such as 1080x2340.
            val point = Point()
            it.defaultDisplay.getRealSize(point)
            statJson.addProperty("resolution", point.x.toString() + "x" + point.y)
        }
        //10.用户语言
        statJson.addProperty("userlanguage", Locale.getDefault().language)

        //11.开始时间（统计客户端）
        statJson.addProperty("starttime", startTime)

        //12.上一页面编码
        statJson.addProperty("prepagecode", getPrePageCode(pageCode))

        //13.页面编号
        statJson.addProperty("pagecode", pageCode)

        //14.位置编号
        statJson.addProperty("positioncode", posCode)

        //15.项目编号
        statJson.addProperty("itemcode", itemCode)

        //16.网络类型
        statJson.addProperty("network", NetUtil.getCurrentNetType(App.app))

        //17.客户端版本号
        statJson.addProperty("clientversion", 10.toString())

        //18.扩展字段
        statJson.add("ext", ext ?: JsonObject())

        // Logs the whole record, including the device identifier.
        LogI(TAG, "statJson-->$statJson")
        return statJson
    }

    /**
     * Submitted as its own task on the live executor, so the count is read after the insert task
     * that called it has finished.
     */
    private fun checkLiveStatisticsCount() {
        mLiveStatExecutor.execute(object : Runnable {
            override fun run() {
                val count = StatDBHelper.instance.getStatCount()
                if (count >= reportLimit) {
                    if (reportFailCount != 0) {
                        // Exponential backoff in seconds from the shared failure count. One
                        // failure gives 3, three give 12, and nine give 3 shl 8 = 768, capped to
                        // 600. The jitter then adds 0 to 9, so one failure waits 3 to 12 seconds.
                        var sleep = 3 shl (reportFailCount - 1)
                        sleep = (if (sleep > 60 * 10) 60 * 10 else sleep) + RANDOM.nextInt(10)
                        LogD(TAG, "checkStatisticsCount-->$sleep---reportFailCount-->$reportFailCount")
                        // sleep is in seconds and the elapsed time in milliseconds, hence the
                        // ×1000. Inside the window the check exits and leaves the rows for the
                        // fixed-rate run.
                        if (System.currentTimeMillis() - lastReportTime < sleep * 1000) {
                            return
                        }
                    } else {
                        LogD(TAG, "checkStatisticsCount-->0---reportFailCount-->$reportFailCount")
                    }
                    // Queues a new upload task instead of uploading on this thread.
                    reportWithLive()
                }
            }
        })
    }

    /**
     * Same threshold and backoff as the live check, but on mStatExecutor and ending in a local
     * upload.
     */
    private fun checkLocalStatisticsCount() {
        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val count = StatDBHelper.instance.getStatCount()
                if (count >= reportLimit) {
                    if (reportFailCount != 0) {
                        var sleep = 3 shl (reportFailCount - 1)
                        sleep = (if (sleep > 60 * 10) 60 * 10 else sleep) + RANDOM.nextInt(10)
                        LogD(TAG, "checkStatisticsCount-->$sleep---reportFailCount-->$reportFailCount")
                        if (System.currentTimeMillis() - lastReportTime < sleep * 1000) {
                            return
                        }
                    } else {
                        LogD(TAG, "checkStatisticsCount-->0---reportFailCount-->$reportFailCount")
                    }
                    reportWithLocal()
                }
            }
        })
    }

    /**
     * Picks the check for the configured mode. Callers run it from inside an mStatExecutor task.
     */
    private fun checkStatisticsCount() {
        if (isLiveReport) {
            checkLiveStatisticsCount()
        } else {
            checkLocalStatisticsCount()
        }
    }

    /**
     * Records are dropped silently unless both posCode and itemCode are non-empty. startTime's
     * default is taken on the caller's thread, at the moment of the call.
     */
    fun onClick(pageCode: String, posCode: String, itemCode: String, startTime: Long = TimeUtil.getRealCurrentTime(), ext: JsonObject? = null) {
        if (posCode.isEmpty() || itemCode.isEmpty()) {
            return
        }

        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val statJson = buildStatisticsData(
                    StatEventType.CLICK_EVENT, StatBrowseEventType.OPEN_EVENT,
                    pageCode, startTime, posCode, itemCode, ext
                )

                val statStr = statJson.toString()
                // Inserting before the check lets the new row count toward reportLimit.
                StatDBHelper.instance.insert(statStr)

                checkStatisticsCount()
            }
        })
    }

    /**
     * Only itemCode is required, and posCode falls back to mr101 when omitted.
     */
    fun onCustom(pageCode: String, posCode: String = "mr101", itemCode: String, startTime: Long = TimeUtil.getRealCurrentTime(), ext: JsonObject? = null) {
        if (itemCode.isEmpty()) {
            return
        }

        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val statJson = buildStatisticsData(
                    StatEventType.CUSTOM_EVENT, StatBrowseEventType.OPEN_EVENT,
                    pageCode, startTime, posCode, itemCode, ext
                )

                val statStr = statJson.toString()
                StatDBHelper.instance.insert(statStr)

                checkStatisticsCount()
            }
        })
    }

    /**
     * pageCode is required; position and item are sent empty and ext as an empty object.
     */
    fun onPageClose(pageCode: String, startTime: Long = TimeUtil.getRealCurrentTime()) {
        if (pageCode.isEmpty()) {
            return
        }

        //统计数据
        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val statJson = buildStatisticsData(
                    StatEventType.BROWSE_EVENT, StatBrowseEventType.CLOSE_EVENT,
                    pageCode, startTime, "", "", null
                )

                val statStr = statJson.toString()
                StatDBHelper.instance.insert(statStr)

                checkStatisticsCount()
            }
        })
    }

    /**
     * Same shape as onPageClose, but with OPEN_EVENT as actiontype.
     */
    fun onPageOpen(pageCode: String, startTime: Long = TimeUtil.getRealCurrentTime()) {
        if (pageCode.isEmpty()) {
            return
        }

        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val statJson = buildStatisticsData(
                    StatEventType.BROWSE_EVENT, StatBrowseEventType.OPEN_EVENT,
                    pageCode, startTime, "", "", null
                )

                val statStr = statJson.toString()
                StatDBHelper.instance.insert(statStr)

                checkStatisticsCount()
            }
        })
    }

    /**
     * Same rules as onClick; only the event type differs.
     */
    fun onShow(pageCode: String, posCode: String, itemCode: String, startTime: Long = TimeUtil.getRealCurrentTime(), ext: JsonObject? = null) {
        if (posCode.isEmpty() || itemCode.isEmpty()) {
            return
        }

        mStatExecutor.execute(object : Runnable {
            override fun run() {
                val statJson = buildStatisticsData(
                    StatEventType.SHOW_EVENT, StatBrowseEventType.OPEN_EVENT,
                    pageCode, startTime, posCode, itemCode, ext
                )

                val statStr = statJson.toString()
                StatDBHelper.instance.insert(statStr)

                checkStatisticsCount()
            }
        })
    }

    /**
     * Keeps the last 10 codes in order, oldest first, and duplicates are allowed. The lock is
     * needed because builders read this list on executor threads.
     */
    fun recordPageCode(pageCode: String) {
        synchronized(pageCodePath) {
            if (pageCodePath.size >= 10) {
                pageCodePath.removeAt(0)
            }
            pageCodePath.add(pageCode)

            LogE(TAG, "record page code path: $pageCode")
        }
    }


    // most recent recorded page code that differs from the given one
    private fun getPrePageCode(pageCode: String): String {
        // An empty code returns "" at once, without taking the lock.
        if (pageCode.isEmpty()) {
            return ""
        }
        synchronized(pageCodePath) {
            // Walks newest to oldest and skips entries equal to pageCode. With path [A, B, C] and
            // pageCode C the result is B; with path [A] and pageCode A the result is "". The path
            // is read when the task runs, so it reflects calls made before then.
            for (prePageCode in pageCodePath.reversed()) {
                if (pageCode != prePageCode) {
                    return prePageCode
                }
            }
        }
        return ""
    }

    /**
     * A fresh instance each call, so its canceled flag starts false.
     */
    private fun reportWithLive() {
        mLiveStatExecutor.execute(LiveStatReportRunnable())
    }

    private fun reportWithLocal() {
        mStatExecutor.execute(LocalStatReportRunnable())
    }

    /**
     * Inner class so it can use the outer executor, flags, failure count and lastReportTime.
     */
    inner class LocalStatReportRunnable : Runnable {

        /**
         * Read before and after the database fetch; cancel(false) clears it again.
         */
        private val canceled = AtomicBoolean(false)

        fun cancel(cancel: Boolean = true) {
            canceled.set(cancel)
        }

        override fun run() {
            // The mode check comes first, so runs for the other mode never touch posting.
            if (isLiveReport)
                return
            // Checking and setting under one lock stops two tasks from both claiming posting.
            synchronized(posting) {
                if (posting.get()) {
                    return
                }
                posting.set(true)
            }
            if (canceled.get()) {
                posting.set(false)
                return
            }
            // get max N log to report
            val dbModels = StatDBHelper.instance.getStats(0, MAX_REPORT_COUNT)
            // A null or empty fetch ends the run and releases the flag.
            if (dbModels.isNullOrEmpty()) {
                posting.set(false)
                return
            }
            val dataArray = JsonArray()
            val ids = mutableListOf<String>()
            for (dbModel in dbModels) {
                val itemObj = JsonObject()
                // report_data carries the stored JSON as a string, so the server receives it
                // nested and escaped inside this array.
                itemObj.addProperty("report_id", dbModel.id)
                itemObj.addProperty("report_data", dbModel.data)
                dataArray.add(itemObj)
                ids.add(dbModel.id.toString())
            }
            // Cancellation is checked again after the database read, before any row status
            // changes.
            if (dataArray.size() < 1 || canceled.get()) {
                posting.set(false)
                return
            }
            // Status 1 marks the batch as in flight. Every callback below either deletes a row or
            // sets it back to 0.
            StatDBHelper.instance.updateStatus(ids, 1)
            LogI(TAG, "begin send statistics data to server, count: ${dataArray.size()}")

            // report to server
            val params = dataArray.toString()
            // The call is asynchronous, so posting stays true until a callback runs, and runs
            // started meanwhile return early.
            RegisterMethods.instance.reportStat(params, object : BaseObserver<ReportStatResultData>(null) {
                override fun doOnError(e: Throwable) {
                    LogI(TAG, "end send statistics data to server: failed!")
                    // On failure every row in the batch returns to 0 to be retried, and the count
                    // and timestamp feed the backoff.
                    StatDBHelper.instance.updateStatus(ids, 0)
                    reportFailCount++
                    lastReportTime = System.currentTimeMillis()
                    posting.set(false)
                }

                override fun doOnNext(t: ReportStatResultData) {
                    // A response with no ids deletes nothing and resets every row, yet still
                    // counts as success below.
                    if (t.ids.isNullOrEmpty()) {
                        LogI(TAG, "end send statistics data to server: success, but ids is empty")
                        StatDBHelper.instance.updateStatus(ids, 0)
                    } else {
                        LogI(TAG, "end send statistics data to server: success, ids count: ${t.ids.size}")
                        val succeedIds = mutableListOf<String>()
                        for (resultId in t.ids) {
                            succeedIds.add(resultId.reportId.toString())
                        }
                        // Only ids the server returned are deleted. For batch [5, 6, 7] with
                        // returned ids 5 and 7, rows 5 and 7 are removed and 6 is reset to 0.
                        StatDBHelper.instance.deleteStat(succeedIds)

                        ids.removeAll(succeedIds)
                        StatDBHelper.instance.updateStatus(ids, 0)
                    }
                    // Any response clears the shared failure count, which removes the backoff for
                    // both modes.
                    reportFailCount = 0
                    posting.set(false)
                }
            })
        }
    }

    /**
     * Mirror of LocalStatReportRunnable with the mode test inverted and postingWithLive as its
     * flag; cancel here can only set the flag.
     */
    inner class LiveStatReportRunnable : Runnable {

        private val canceled = AtomicBoolean(false)

        fun cancel() {
            canceled.set(true)
        }

        /**
         * Runs only in live mode, whether from the fixed-rate schedule or from reportWithLive.
         */
        override fun run() {
            if (!isLiveReport)
                return
            synchronized(postingWithLive) {
                if (postingWithLive.get()) {
                    return
                }
                postingWithLive.set(true)
            }
            if (canceled.get()) {
                postingWithLive.set(false)
                return
            }
            // get max N log to report
            val dbModels = StatDBHelper.instance.getStats(0, MAX_REPORT_COUNT)
            if (dbModels.isNullOrEmpty()) {
                postingWithLive.set(false)
                return
            }
            val dataArray = JsonArray()
            val ids = mutableListOf<String>()
            for (dbModel in dbModels) {
                val itemObj = JsonObject()
                itemObj.addProperty("report_id", dbModel.id)
                itemObj.addProperty("report_data", dbModel.data)
                dataArray.add(itemObj)
                ids.add(dbModel.id.toString())
            }
            if (dataArray.size() < 1 || canceled.get()) {
                postingWithLive.set(false)
                return
            }
            // Status 1 marks the batch as in flight until one of the callbacks below resets or
            // deletes its rows.
            StatDBHelper.instance.updateStatus(ids, 1)
            LogI(TAG, "begin send statistics data to server, count: ${dataArray.size()}")

            // report to server
            val params = dataArray.toString()
            // postingWithLive stays claimed until one of these callbacks runs.
            RegisterMethods.instance.reportStat(params, object : BaseObserver<ReportStatResultData>(null) {
                override fun doOnError(e: Throwable) {
                    LogI(TAG, "end send statistics data to server: failed!")
                    StatDBHelper.instance.updateStatus(ids, 0)
                    reportFailCount++
                    lastReportTime = System.currentTimeMillis()
                    postingWithLive.set(false)
                }

                override fun doOnNext(t: ReportStatResultData) {
                    if (t.ids.isNullOrEmpty()) {
                        LogI(TAG, "end send statistics data to server: success, but ids is empty")
                        StatDBHelper.instance.updateStatus(ids, 0)
                    } else {
                        LogI(TAG, "end send statistics data to server: success, ids count: ${t.ids.size}")
                        val succeedIds = mutableListOf<String>()
                        for (resultId in t.ids) {
                            succeedIds.add(resultId.reportId.toString())
                        }
                        StatDBHelper.instance.deleteStat(succeedIds)

                        // Rows the server did not acknowledge stay stored with status 0 for a
                        // later batch.
                        ids.removeAll(succeedIds)
                        StatDBHelper.instance.updateStatus(ids, 0)
                    }
                    // A successful response clears the shared failure count for both modes.
                    reportFailCount = 0
                    postingWithLive.set(false)
                }
            })
        }
    }
}
