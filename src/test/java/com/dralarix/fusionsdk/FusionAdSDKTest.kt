/*
 * Drives the ad SDK end to end against a local AppServer under Robolectric. Each test starts the
 * server, builds an activity whose content is an empty FrameLayout, and inits FusionAdSDK. It then
 * loads one code id through a listener that appends named callbacks to a shared list. Loads finish
 * asynchronously, so tests poll with settle, which runs the paused main looper's due tasks between
 * checks, and then assert the exact callback order. Last, waitReports reads the server's recorded
 * reports by slot id and expects the unfilled slot's single event 7 and the filled slot's given
 * events.
 */
package com.dralarix.fusionsdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.widget.FrameLayout
import android.widget.TextView
import appserver.AppServer
import appserver.FusionAdRoutes
import com.dralarix.fusionsdk.ads.banner.BannerAd
import com.dralarix.fusionsdk.ads.banner.BannerAdListener
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener
import com.dralarix.fusionsdk.ads.nativ.NativeAd
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener
import com.dralarix.fusionsdk.ads.splash.SplashAd
import com.dralarix.fusionsdk.ads.splash.SplashAdListener
import com.dralarix.fusionsdk.model.AdCode
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the main looper's due tasks, its clock standing still (so no ad slot times out while the
 * machine is slow), until the condition holds.
 */
fun settle(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    // The deadline uses wall time, not the looper's clock, so a condition that never holds fails
    // after timeoutMs of real time instead of spinning forever.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // check throws IllegalStateException with the message "timed out" once the deadline has
        // passed and the condition is still false.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The short real sleep gives work on other threads time to post its results before the
        // next pass checks again.
        Thread.sleep(10)
    }
}

/**
 * G7: the fusion waterfalls. Most code ids' configs (stubs/server/appserver/data/fusion_ads) have a first
 * group that doesn't fill (the ad networks' stand-ins fail "nofill" slots) and a second that does.
 */
@RunWith(RobolectricTestRunner::class)
class FusionAdSDKTest {
    /**
     * Started anew before each test on AppServer.DEFAULT_PORT and stopped after it; reported()
     * reads the reports recorded by this instance.
     */
    private lateinit var server: AppServer
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    /**
     * Holds callback names in the order the listeners received them. JUnit makes a new instance
     * per test, so each test starts with an empty list. Assertions compare the list whole, so a
     * missing or duplicated callback fails.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        // setup() drives the activity through create, start and resume and makes it visible, so
        // views added under its content are attached to a window.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        // init runs after the content view is set and before any load call in the tests.
        FusionAdSDK.init(activity)
    }

    @After
    fun stop() {
        // Stopping the server frees AppServer.DEFAULT_PORT for the next test's start.
        server.stop()
    }

    /**
     * Every test asks for a single ad per load, and the code id selects the configured waterfall.
     */
    private fun code(id: String) = AdCode.Builder().setCodeId(id).setAdCount(1).build()

    /** The events reported for a slot. */
    private fun reported(slot: String) =
        FusionAdRoutes.of(server).reports().filter { it["slotId"].asString == slot }.map { it["event"].asInt }

    /**
     * Holds once the failed slot has reported exactly [7] and the filled slot's events, in any
     * order, equal the given ones. Only the report list is sorted, so events must be passed
     * ascending. For example, ("nofill-splash", "gdt-splash", 1, 2, 3) is met when gdt-splash
     * reports arrive as 3, 1, 2.
     */
    private fun waitReports(failed: String, filled: String, vararg events: Int) {
        settle { reported(failed) == listOf(7) && reported(filled).sorted() == events.toList() }
    }

    /**
     * Runs the tasks due on the main looper once, with no condition. After a dialog dismiss, this
     * lets the posted dismiss callback reach the listener before the assertion.
     */
    private fun onMain() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun g7_splashFallsThroughToTheNextGroupIsShownClickedAndClosed() {
        // The listener calls showIn from onSplashAdCreated, yet the expected order puts "load"
        // before "created", so onSplashAdLoad must fire first.
        FusionAdSDK.loadSplashAd(activity, code("splash_demo"), object : SplashAdListener {
            override fun onSplashAdCreated(ad: SplashAd) { events += "created"; ad.showIn(container) }
            override fun onSplashAdLoad() { events += "load" }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked() { events += "click" }
            override fun onAdShow() { events += "show" }
            override fun onAdClosed() { events += "closed" }
        })
        settle { events.contains("show") }
        // The clicked view is the first child of the container's first child, which must be a
        // ViewGroup, so showIn has to produce exactly that nesting.
        val ad = (container.getChildAt(0) as ViewGroup).getChildAt(0)
        ad.performClick()
        // The test never closes the splash itself, so "closed" has to come from the SDK within the
        // 15_000 limit given to waitUntil.
        waitUntil(15_000) { events.contains("closed") }
        assertEquals(listOf("load", "created", "show", "click", "closed"), events)
        waitReports("nofill-splash", "gdt-splash", 1, 2, 3)
    }

    @Test
    fun g7_bannerFallsThroughAndReportsItsExposureAndClick() {
        FusionAdSDK.loadBannerAd(activity, code("banner_demo"), object : BannerAdListener {
            // The banner view goes into the container inside onBannerAdLoad, so it is the
            // container's first child when the test clicks it.
            override fun onBannerAdLoad(ad: BannerAd) { events += "load"; container.addView(ad.bannerView) }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked(view: View) { events += "click" }
            override fun onAdShow() { events += "show" }
        })
        settle { events.contains("show") }
        container.getChildAt(0).performClick()
        // performClick runs the click listener synchronously, so "click" is already in the list
        // without settling.
        assertEquals(listOf("load", "show", "click"), events)
        waitReports("nofill-banner", "tt-banner", 1, 2, 3)
    }

    /**
     * Shared by the interstitial test and the no-fill test. ad keeps the delivered interstitial so
     * the interstitial test can show it after load.
     */
    private val interstitialListener = object : InterstitialAdListener {
        var ad: InterstitialAd? = null
        override fun onInterstitialAdLoad(ad: InterstitialAd) { events += "load"; this.ad = ad }
        override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
        override fun onAdShow() { events += "show" }
        override fun onAdClicked() { events += "click" }
        override fun onAdClosed() { events += "closed" }
    }

    @Test
    fun g7_interstitialFallsThroughIsShownInADialogClickedAndClosed() {
        FusionAdSDK.loadInterstitialAd(activity, code("interstitial_demo"), interstitialListener)
        settle { interstitialListener.ad != null }
        interstitialListener.ad!!.show(activity)
        settle { events.contains("show") }
        val dialog = ShadowDialog.getLatestDialog()
        // The clicked view is the first child of the dialog window's content frame, where the
        // interstitial must have placed its view.
        dialog.window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        dialog.dismiss()
        // Dialog.dismiss hands its dismiss listener to a handler, so onMain has to run that
        // message for "closed" to be recorded before the assertion.
        onMain()
        assertEquals(listOf("load", "show", "click", "closed"), events)
        waitReports("nofill-inter", "tt-inter", 1, 2, 3)
    }

    @Test
    fun g7_nativeAdFallsThroughAndReportsExposureAndClickOfTheRowItIsBoundTo() {
        // Set inside the load callback. This listener appends no "load" event, so the expected
        // list starts at "show".
        var ads: List<NativeAd>? = null
        FusionAdSDK.loadNativeAd(activity, code("native_demo"), object : NativeAdListener {
            override fun onNativeAdLoad(list: List<NativeAd>) { ads = list }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked(ad: NativeAd, view: View?) { events += "click" }
            override fun onAdShow(ad: NativeAd) { events += "show" }
        })
        settle { ads != null }
        assertEquals("Placeholder ad 1", ads!![0].title)
        val row = FrameLayout(activity).also { container.addView(it) }
        // The row is added to the attached container before it is registered, and it is passed for
        // both arguments. The later click on it must yield exactly one "click".
        ads!![0].registerViewForInteraction(row, row)
        settle { events.contains("show") }
        row.performClick()
        assertEquals(listOf("show", "click"), events)
        waitReports("nofill-feed", "gdt-native", 1, 2, 3)
    }

    /**
     * Inner, so its callbacks can append to this test's events and add views to its container.
     * Only the first delivered ad is kept and rendered, and on render success its view joins the
     * container, which gives the order load, rendered, show.
     */
    private inner class ExpressListener : NativeExpressAdListener {
        var ad: NativeExpressAd? = null
        override fun onNativeExpressAdLoad(list: List<NativeExpressAd>) { events += "load"; ad = list[0]; list[0].render() }
        override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
        override fun onAdClicked(ad: NativeExpressAd, view: View?) { events += "click" }
        override fun onAdShow(ad: NativeExpressAd) { events += "show" }
        override fun onRenderSuccess(ad: NativeExpressAd) { events += "rendered"; container.addView(ad.nativeExpressView) }
        override fun onRenderFail(ad: NativeExpressAd) { events += "renderFail" }
    }

    @Test
    fun g7_nativeExpressSdkTemplateFallsThroughRendersAndReports() {
        FusionAdSDK.loadNativeExpressAd(activity, code("express_demo"), ExpressListener())
        settle { events.contains("show") }
        container.getChildAt(0).performClick()
        assertEquals(listOf("load", "rendered", "show", "click"), events)
        waitReports("nofill-express", "tt-express", 1, 2, 3)
    }

    @Test
    fun g7_nativeExpressOwnHtmlTemplateGetsTheAdDataAndReportsWhatThePageSays() {
        val listener = ExpressListener()
        FusionAdSDK.loadNativeExpressAd(activity, code("express_html_demo"), listener)
        settle { listener.ad != null }
        // findWebView searches the express view's tree for the ExpressWebView, and "!!" fails the
        // test if there is none.
        val webView = findWebView(listener.ad!!.nativeExpressView)!!
        // Robolectric runs no script: the test plays the template page's console messages.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.startsWith("<script>window.nativeAd={title:'Placeholder ad 1'"))
        // The console message text names the callback being played. The source id, line number and
        // level are the same in both calls; only the message differs.
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("onRenderSuccess", "", 1, ConsoleMessage.MessageLevel.LOG))
        settle { events.contains("show") }
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("onAdClicked", "", 1, ConsoleMessage.MessageLevel.LOG))
        assertEquals(listOf("load", "rendered", "show", "click"), events)
        waitReports("nofill-html", "gdt-html", 1, 2, 3)
    }

    @Test
    fun aSlotThatFillsAfterTheGroupsAdWasDeliveredIsReleasedUnrendered() {
        FusionAdSDK.loadNativeExpressAd(activity, code("express_two_demo"), ExpressListener())
        settle { events.contains("show") }
        assertEquals(listOf("load", "rendered", "show"), events)
        // The expected sorted reports for tt-express are only 1 and 2, so any 3 recorded for that
        // slot fails the wait.
        settle { reported("tt-express").sorted() == listOf(1, 2) }
    }

    @Test
    fun aSplashSkippedBeforeItsCountdownEndsIsClosedOnce() {
        // a banner (splash_banner_demo) and a Pangle express ad (splash_express_demo) shown as a splash with a skip badge
        for (id in listOf("splash_banner_demo", "splash_express_demo")) {
            // The list is cleared for each code id, so each iteration's assertion sees only its
            // own splash's callbacks.
            events.clear()
            FusionAdSDK.loadSplashAd(activity, code(id), object : SplashAdListener {
                override fun onSplashAdCreated(ad: SplashAd) { ad.showIn(container) }
                override fun onSplashAdLoad() {}
                override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
                override fun onAdClicked() {}
                override fun onAdShow() { events += "show" }
                override fun onAdClosed() { events += "closed" }
            })
            settle { events.contains("show") }
            // findText returns the first TextView, depth first, whose text equals that literal
            // exactly, and "!!" fails if none is in the container.
            findText(container, "跳过")!!.performClick()
            // Advancing the paused clock by seven seconds lets any pending countdown run out, so a
            // second close after the skip would show up as an extra "closed".
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
            // The code id is the assertion message, so a failure names which of the two splashes
            // broke.
            assertEquals(id, listOf("show", "closed"), events)
        }
    }

    /**
     * Children are searched in index order, and the first match in the subtree wins.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Uses the same depth-first search as findText, but matches by type instead of by text.
     */
    private fun findWebView(v: View): ExpressWebView? = when (v) {
        is ExpressWebView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findWebView(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun g7_rewardVideoFallsThroughPlaysRewardsAndCloses() {
        var video: RewardVideoAd? = null
        FusionAdSDK.loadRewardVideoAd(activity, code("reward_demo"), object : RewardVideoAdListener {
            override fun onRewardVideoAdLoad(ad: RewardVideoAd) { events += "load"; video = ad }
            override fun onRewardVideoCached() { events += "cached" }
            override fun onAdShow() { events += "show" }
            override fun onAdClicked() { events += "click" }
            override fun onReward() { events += "reward" }
            override fun onVideoComplete() { events += "complete" }
            override fun onVideoError() { events += "videoError" }
            override fun onAdClosed() { events += "closed" }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
        })
        settle { video != null }
        video!!.show(activity)
        // Waits for the reward, then dismisses the latest dialog; onMain delivers the resulting
        // close.
        settle { events.contains("reward") }
        ShadowDialog.getLatestDialog().dismiss()
        onMain()
        // "cached" must follow "load" directly, and "complete" must come before "reward". No click
        // is expected because the test never clicks.
        assertEquals(listOf("load", "cached", "show", "complete", "reward", "closed"), events)
        // Only events 1 and 2 are expected for tt-reward.
        waitReports("nofill-reward", "tt-reward", 1, 2)
    }

    @Test
    fun noFillInAnyGroupEndsInNoAdMatch_unknownCodeIdIsTheServersError() {
        // Both loads share interstitialListener and run at once, so their two errors are compared
        // as a set and may arrive in either order.
        FusionAdSDK.loadInterstitialAd(activity, code("nofill_demo"), interstitialListener)
        FusionAdSDK.loadInterstitialAd(activity, code("no_such_code"), interstitialListener)
        settle { events.size == 2 }
        assertEquals(setOf("error:no ad match", "error:unknown code id"), events.toSet())
        settle { reported("nofill-a") == listOf(7) && reported("nofill-b") == listOf(7) }
    }

    @Test
    fun aGroupWhoseOnlySlotFailsAtOnceFallsThroughToTheNext() {
        FusionAdSDK.loadNativeExpressAd(activity, code("express_unsupported"), ExpressListener())
        settle { events.contains("show") }
        assertEquals(listOf("load", "rendered", "show"), events)
        // The single event 7 from any-banner shows that the group's only slot was tried and failed
        // before the next group filled.
        settle { reported("any-banner") == listOf(7) }
    }
}
