/*
 * Drives three ad factories against a local AppServer that is started before each test and stopped
 * after it. Each listener callback is recorded as a short string in events, and the test compares
 * the whole sequence. Splash and express factories draw into a FrameLayout that is the activity's
 * content view. The reward factory is given only the activity, and the test calls rewardShow
 * itself once loading is reported. Tests poll with settle or waitUntil until the awaited event is
 * recorded.
 */
package com.talnobex

import android.app.Activity
import android.widget.FrameLayout
import appserver.AppServer
import com.talnobex.common.XAdNativeExpressListener
import com.talnobex.common.XAdRewardVideoListener
import com.talnobex.common.XAdSplashListener
import com.talnobex.haoliang.HLWMExpressSDKFactory
import com.talnobex.haoliang.HLWMRewardVideoFactor
import com.talnobex.haoliang.HLWMSDKFactory
import com.dralarix.fusionsdk.settle
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** G4: the fusion-based factories, each for a slot id whose fusion config is a data file of the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class HlwmFactoriesTest {
    private lateinit var server: AppServer
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    /**
     * Listener callbacks fill this list, and assertions compare it whole, so any extra callback
     * such as request or noAd makes a test fail.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun g4_splashFactoryShowsTheSlotsSplashInTheContainer() {
        HLWMSDKFactory(activity, container, "app-1", "splash_demo").splash(object : XAdSplashListener {
            override fun onAdRequest() { events += "request" }
            override fun onExposure() { events += "exposure" }
            override fun onClick() { events += "click" }
            override fun onNoAd(msg: String?) { events += "noAd:$msg" }
            override fun onAdDismissed() { events += "dismissed" }
        })
        // Once exposure is reported, the splash view must be the container's only child.
        settle { events.contains("exposure") }
        assertEquals(1, container.childCount)
        // The test clicks nothing, so dismissal has to come from the splash itself within 15
        // seconds. The splash listener must never have reported a request.
        waitUntil(15_000) { events.contains("dismissed") }
        assertEquals(listOf("exposure", "dismissed"), events)
    }

    @Test
    fun g4_nativeExpressFactoryRendersTheSlotsAdIntoTheContainer() {
        HLWMExpressSDKFactory(activity, container, "app-1", "express_demo", 0).nativeExpressAd(object : XAdNativeExpressListener {
            override fun onAdReady() { events += "ready" }
            override fun onExposure() { events += "exposure" }
            override fun onClick() { events += "click" }
            override fun onNoAd(msg: String?) { events += "noAd:$msg" }
        })
        settle { events.contains("exposure") }
        // Clicking the rendered child must add click after ready and exposure, in that order.
        container.getChildAt(0).performClick()
        assertEquals(listOf("ready", "exposure", "click"), events)
    }

    @Test
    fun g4_rewardVideoFactoryLoadsThenShowsAndRewards() {
        val factor = HLWMRewardVideoFactor(activity, "app-1", "reward_demo", 0, "")
        factor.absReward(object : XAdRewardVideoListener {
            override fun onAdLoad() { events += "load" }
            override fun onExposure() { events += "exposure" }
            override fun onClick() { events += "click" }
            override fun onVideoComplete() { events += "complete" }
            override fun onRewarded(s: String?) { events += "rewarded" }
            override fun onAdClose() { events += "close" }
            override fun onNoAD(s: String?) { events += "noAd:$s" }
        })
        // rewardShow is called only after onAdLoad has been recorded.
        settle { events.contains("load") }
        factor.rewardShow()
        settle { events.contains("rewarded") }
        // No click or close is expected, so the sequence ends at rewarded.
        assertEquals(listOf("load", "exposure", "complete", "rewarded"), events)
    }
}
