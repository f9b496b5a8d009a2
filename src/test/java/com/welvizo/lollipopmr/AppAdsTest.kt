/*
 * Tests the splash ad on WelcomeActivity and the ad row in the hot feed. The welcome helper does
 * the setup: it starts the server, grants storage and phone permissions, saves a user and sets the
 * splash slot in Config, then builds the activity. Each splash test chooses its outcome only
 * through the slot id. The feed test takes its server from DynamicWorld instead. Whichever server
 * a test set is stopped afterwards.
 */
package com.welvizo.lollipopmr

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.welvizo.lollipopmr.acommon.entity.register.AdConfData
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.dynamic.DynamicWorld
import com.dralarix.fusionsdk.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** G1 (the app's splash ad) and G2 (the hot feed's ad rows). */
@RunWith(RobolectricTestRunner::class)
class AppAdsTest {

    /**
     * Nullable because tests get their server in different ways; stop skips it when none was set.
     */
    private var server: AppServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun welcome(slot: String): WelcomeActivity {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
        )
        App.registerData = registerData("token-g1", "100011")
        Config.instance.adConfSplash = AdConfData(1, slot)
        return Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    }

    /**
     * Peeks without consuming, so repeated calls keep returning the same next activity's class
     * name, or null until one is started.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

    @Test
    fun g1_splashOfTheConfiguredSlotIsShownAndTheAppMovesOnWhenItIsDismissed() {
        val activity = welcome("splash_slot_1")
        val container = activity.findViewById<FrameLayout>(R.id.mSplashViewGroup)
        settle { container.childCount > 0 && container.getChildAt(0).isShown }
        // While the splash is shown, no activity has been started yet.
        assertEquals(null, started())
        waitUntil(15_000) { started() != null }
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun g1_withoutAFillTheAppMovesOnAfterItsDelay() {
        // A slot that gets no fill leaves the container empty, and the app still moves on to
        // MainActivity.
        val activity = welcome("nofill_slot")
        waitUntil { started() != null }
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.mSplashViewGroup).childCount)
    }

    @Test
    fun g2_hotFeedShowsAnAdRowFromTheFeedAdAndReportsItsExposure() {
        val w = DynamicWorld().also { server = it.server }
        // Sets conf to 1 on the stored feed ad. Together with the five text posts, the list is
        // then expected to hold the six items waited for below.
        w.server.store().feedAd().addProperty("conf", 1)
        for (i in 1..5) w.textPost("post $i")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        fun adTitle() = main.findViewById<RecyclerView>(R.id.hot_recycleview)
            ?.findViewById<TextView>(R.id.mItemDynamicAdTitle)?.text?.toString()
        val list = { main.findViewById<RecyclerView>(R.id.hot_recycleview) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) == 6 }
        // Scrolling to position 5, the last of six, lays that row out so findViewById can reach
        // its title and image.
        list().scrollToPosition(5)
        waitUntil { adTitle() == "Placeholder ad 1" }
        val image = main.findViewById<RecyclerView>(R.id.hot_recycleview).findViewById<android.widget.ImageView>(R.id.mItemDynamicAdImage)
        waitUntil { image.drawable != null }
        // Exposure is detected through the NativePot log tag, whose message names the slot
        // feed_slot_1.
        waitUntil { ShadowLog.getLogsForTag("NativePot").any { it.msg == "show feed_slot_1" } }
    }
}
