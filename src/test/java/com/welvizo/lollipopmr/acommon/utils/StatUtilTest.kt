package com.welvizo.lollipopmr.acommon.utils

import appserver.AppServer
import com.google.gson.JsonParser
import com.welvizo.lollipopmr.acommon.database.StatDBHelper
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * F2: statistics events are kept in SQLite and uploaded in batches to buiredLog/set.
 */
@RunWith(RobolectricTestRunner::class)
class StatUtilTest {
    private lateinit var server: AppServer

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun f2_eventsAreStoredThenUploadedAndTheAcknowledgedRowsDeleted() {
        val pages = listOf("f2a", "f2b", "f2c", "f2d")
        for (page in pages) {
            StatUtil.instance.onPageOpen(page)
        }
        StatUtil.instance.onClick("f2b", PosCode.DYNAMIC_HOT_LIST, "item-9")
        // A click without a position code is dropped.
        StatUtil.instance.onClick("f2b", "", "item-9")

        // Rows left by earlier screens may go up in the same batches.
        fun events() = server.store().statBatches().flatMap { it.items }.map { JsonParser.parseString(it.reportData).asJsonObject }
            .filter { it["pagecode"].asString in pages }
        waitUntil { events().size >= 5 && StatDBHelper.instance.getStatCount() == 0 }
        val events = events()
        // The events are recorded on a pool of threads, so their order is not fixed.
        assertEquals(listOf("f2a", "f2b", "f2b", "f2c", "f2d"), events.map { it["pagecode"].asString }.sorted())
        val click = events.single { it["report_type"].asInt == 2 }
        assertEquals(PosCode.DYNAMIC_HOT_LIST to "item-9", click["positioncode"].asString to click["itemcode"].asString)
        assertEquals(0, StatDBHelper.instance.getStats(0, 100).size)
    }
}
