package com.dralarix.fusionsdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.widget.FrameLayout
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

/**
 * G7: the fusion waterfalls. Each code id's config (stubs/server/appserver/data/fusion_ads) has a first
 * group that doesn't fill (the ad networks' stand-ins fail "nofill" slots) and a second that does.
 */
@RunWith(RobolectricTestRunner::class)
class FusionAdSDKTest {
    private lateinit var server: AppServer
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        FusionAdSDK.init(activity)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun code(id: String) = AdCode.Builder().setCodeId(id).setAdCount(1).build()

    /** The events reported for a slot. */
    private fun reported(slot: String) =
        FusionAdRoutes.of(server).reports().filter { it["slotId"].asString == slot }.map { it["event"].asInt }

    private fun waitReports(failed: String, filled: String, vararg events: Int) {
        waitUntil { reported(failed) == listOf(7) && reported(filled).sorted() == events.toList() }
    }

    private fun onMain() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun g7_splashFallsThroughToTheNextGroupIsShownClickedAndClosed() {
        FusionAdSDK.loadSplashAd(activity, code("splash_demo"), object : SplashAdListener {
            override fun onSplashAdCreated(ad: SplashAd) { events += "created"; ad.showIn(container) }
            override fun onSplashAdLoad() { events += "load" }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked() { events += "click" }
            override fun onAdShow() { events += "show" }
            override fun onAdClosed() { events += "closed" }
        })
        waitUntil { events.contains("show") }
        val ad = (container.getChildAt(0) as ViewGroup).getChildAt(0)
        ad.performClick()
        waitUntil(15_000) { events.contains("closed") }
        assertEquals(listOf("load", "created", "show", "click", "closed"), events)
        waitReports("nofill-splash", "gdt-splash", 1, 2, 3)
    }

    @Test
    fun g7_bannerFallsThroughAndReportsItsExposureAndClick() {
        FusionAdSDK.loadBannerAd(activity, code("banner_demo"), object : BannerAdListener {
            override fun onBannerAdLoad(ad: BannerAd) { events += "load"; container.addView(ad.bannerView) }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked(view: View) { events += "click" }
            override fun onAdShow() { events += "show" }
        })
        waitUntil { events.contains("show") }
        container.getChildAt(0).performClick()
        assertEquals(listOf("load", "show", "click"), events)
        waitReports("nofill-banner", "tt-banner", 1, 2, 3)
    }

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
        waitUntil { interstitialListener.ad != null }
        interstitialListener.ad!!.show(activity)
        waitUntil { events.contains("show") }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        dialog.dismiss()
        onMain()
        assertEquals(listOf("load", "show", "click", "closed"), events)
        waitReports("nofill-inter", "tt-inter", 1, 2, 3)
    }

    @Test
    fun g7_nativeAdFallsThroughAndReportsExposureAndClickOfTheRowItIsBoundTo() {
        var ads: List<NativeAd>? = null
        FusionAdSDK.loadNativeAd(activity, code("native_demo"), object : NativeAdListener {
            override fun onNativeAdLoad(list: List<NativeAd>) { ads = list }
            override fun onError(type: Int, code: Int, msg: String) { events += "error:$msg" }
            override fun onAdClicked(ad: NativeAd, view: View?) { events += "click" }
            override fun onAdShow(ad: NativeAd) { events += "show" }
        })
        waitUntil { ads != null }
        assertEquals("Placeholder ad 1", ads!![0].title)
        val row = FrameLayout(activity).also { container.addView(it) }
        ads!![0].registerViewForInteraction(row, row)
        waitUntil { events.contains("show") }
        row.performClick()
        assertEquals(listOf("show", "click"), events)
        waitReports("nofill-feed", "gdt-native", 1, 2, 3)
    }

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
        waitUntil { events.contains("show") }
        container.getChildAt(0).performClick()
        assertEquals(listOf("load", "rendered", "show", "click"), events)
        waitReports("nofill-express", "tt-express", 1, 2, 3)
    }

    @Test
    fun g7_nativeExpressOwnHtmlTemplateGetsTheAdDataAndReportsWhatThePageSays() {
        val listener = ExpressListener()
        FusionAdSDK.loadNativeExpressAd(activity, code("express_html_demo"), listener)
        waitUntil { listener.ad != null }
        val webView = findWebView(listener.ad!!.nativeExpressView)!!
        // Robolectric runs no script: the test plays the template page's console messages.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.startsWith("<script>window.nativeAd={title:'Placeholder ad 1'"))
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("onRenderSuccess", "", 1, ConsoleMessage.MessageLevel.LOG))
        waitUntil { events.contains("show") }
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("onAdClicked", "", 1, ConsoleMessage.MessageLevel.LOG))
        assertEquals(listOf("load", "rendered", "show", "click"), events)
        waitReports("nofill-html", "gdt-html", 1, 2, 3)
    }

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
        waitUntil { video != null }
        video!!.show(activity)
        waitUntil { events.contains("reward") }
        ShadowDialog.getLatestDialog().dismiss()
        onMain()
        assertEquals(listOf("load", "cached", "show", "complete", "reward", "closed"), events)
        waitReports("nofill-reward", "tt-reward", 1, 2)
    }

    @Test
    fun noFillInAnyGroupEndsInNoAdMatch_unknownCodeIdIsTheServersError() {
        FusionAdSDK.loadInterstitialAd(activity, code("nofill_demo"), interstitialListener)
        FusionAdSDK.loadInterstitialAd(activity, code("no_such_code"), interstitialListener)
        waitUntil { events.size == 2 }
        assertEquals(setOf("error:no ad match", "error:unknown code id"), events.toSet())
        waitUntil { reported("nofill-a") == listOf(7) && reported("nofill-b") == listOf(7) }
    }

    @Test
    fun aGroupWhoseOnlySlotFailsAtOnceFallsThroughToTheNext() {
        FusionAdSDK.loadNativeExpressAd(activity, code("express_unsupported"), ExpressListener())
        waitUntil { events.contains("show") }
        assertEquals(listOf("load", "rendered", "show"), events)
        waitUntil { reported("any-banner") == listOf(7) }
    }
}
