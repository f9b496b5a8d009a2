/*
 * Tests that Config keeps the logged-in user and other settings, and that TimeUtil's server clock
 * moves with elapsed time. restartApp clears App's private static loggedInUser by reflection and
 * runs App.onCreate again, so the user can only come back from what Config stored. Config writes
 * finish off the test thread, so tests wait until the stored value shows the change.
 */
package com.welvizo.lollipopmr.acommon.utils

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.message.MessageSearchHistoryLocalData
import com.welvizo.lollipopmr.acommon.entity.register.AdConfData
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * F3: local settings and the server clock.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    /** App's start reads the user that Config kept; a new start is App.onCreate running again. */
    private fun restartApp() {
        App::class.java.getDeclaredField("loggedInUser").apply { isAccessible = true }.set(null, null)
        App.app.onCreate()
    }

    @Test
    fun f3_loggedInUserIsKeptAcrossAStartAndLogOutIsToo() {
        assertNull(App.registerData)
        App.registerData = registerData("token-1", "2001")
        // userInfo is stored in Config after the assignment rather than during it, hence the wait
        // before restarting.
        waitUntil { Config.instance.userInfo != null }
        restartApp()
        assertEquals("token-1", App.registerData!!.token)
        assertEquals("2001", App.registerData!!.userData.lollipopNum)

        App.registerData = null
        waitUntil { Config.instance.userInfo == null }
        restartApp()
        assertNull(App.registerData)
    }

    @Test
    fun f3_aKeptSettingSetToNullIsCleared() {
        val config = Config.instance
        // Each set writes on a thread of its own (a plain Thread-N); this waits until they end.
        fun written(set: () -> Unit) {
            val before = Thread.getAllStackTraces().keys
            set()
            // Only new threads with the default Thread-N name are waited for, which leaves out
            // threads that were running before set.
            val writers = Thread.getAllStackTraces().keys.filter { it !in before && it.name.matches(Regex("Thread-\\d+")) }
            waitUntil { writers.none { it.isAlive } }
        }
        written { config.adConfMessage = AdConfData(1, "slot"); config.messageSearchHistoryData = MessageSearchHistoryLocalData(arrayListOf("Anna")) }
        assertEquals("slot" to listOf("Anna"), config.adConfMessage!!.slot_id to config.messageSearchHistoryData!!.localSearchKeyData)
        written { config.adConfMessage = null; config.messageSearchHistoryData = null }
        assertNull(config.adConfMessage)
        assertNull(config.messageSearchHistoryData)
    }

    @Test
    fun serverClockMovesWithElapsedTimeAndIgnoresAMissingTime() {
        // Anchors the clock at 1,600,000,000,000 ms, then lets 90 s of elapsed time pass. The
        // update with 0 is ignored, so the clock reads 1,600,000,090,000.
        TimeUtil.updateSystemCurrentTime(1_600_000_000_000)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        TimeUtil.updateSystemCurrentTime(0)
        assertEquals(1_600_000_090_000, TimeUtil.getRealCurrentTime())
    }
}
