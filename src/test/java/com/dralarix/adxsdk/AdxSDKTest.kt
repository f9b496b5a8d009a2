/*
 * Robolectric tests that run the ad SDK against a local AppServer. Each test starts the server and
 * a fresh activity, initialises AdxSDK and loads one kind of ad. It then checks the request the
 * exchange received, the listener callbacks, the track and beacon hits that AdxRoutes recorded,
 * and the activity, download or dialog the ad starts. Hits are matched by kind and log type: 1
 * after a show, 2 after a click, 3 after a download click. waitUntil is used wherever a result
 * arrives later.
 */
package com.dralarix.adxsdk

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import appserver.AdxRoutes
import appserver.AppServer
import com.dralarix.adxsdk.activity.LandingPageActivity
import com.dralarix.adxsdk.ads.banner.XBannerAd
import com.dralarix.adxsdk.ads.banner.XBannerAdListener
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAd
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAdListener
import com.dralarix.adxsdk.ads.nativ.XNativeAd
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener
import com.dralarix.adxsdk.ads.splash.XSplashAd
import com.dralarix.adxsdk.ads.splash.XSplashAdListener
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * G8: the own ad exchange client fetches ads from the exchange (its stand-in in the app-server
 * replacement), shows them, reports impressions and clicks, and opens landing pages and downloads.
 */
@RunWith(RobolectricTestRunner::class)
class AdxSDKTest {
    private lateinit var server: AppServer
    private lateinit var activity: Activity
    /**
     * Declared as a getter, so each use calls AdxRoutes.of on the server of the current test.
     */
    private val adx get() = AdxRoutes.of(server)

    @Before
    fun start() {
        // Each test starts its own server on the fixed default port; stop shuts it down
        // afterwards, which frees the port for the next test.
        server = AppServer.start(AppServer.DEFAULT_PORT)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK is initialised with each new activity before any ad is loaded.
        AdxSDK.init(activity)
    }

    @After
    fun stop() {
        server.stop()
    }

    /** Lets seconds pass on the main looper, one at a time (idleFor runs a due task at the end of its span). */
    private fun seconds(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * Returns the first recorded hit of that kind and log type, or null while none has arrived;
     * callers poll it through waitUntil.
     */
    private fun hit(kind: String, logType: Int) = adx.hits().firstOrNull { it.kind == kind && it.logType == logType }

    /**
     * Records what a native listener received: the loaded ads, the last error, and counts of shows
     * and clicks.
     */
    private class NativeListener : XNativeAdListener {
        var ads: List<XNativeAd>? = null
        var error: Pair<Int, String>? = null
        var shown = 0
        var clicked = 0
        override fun onNativeAdLoad(ads: List<XNativeAd>) { this.ads = ads }
        override fun onError(code: Int, msg: String) { error = code to msg }
        override fun onAdShow(ad: XNativeAd) { shown++ }
        override fun onAdClicked(ad: XNativeAd, view: View) { clicked++ }
    }

    /**
     * Loads a native ad for the slot with app id app-1 and channel ch-1. single() fails the test
     * unless exactly one ad was delivered.
     */
    private fun loadNative(slot: String): Pair<XNativeAd, NativeListener> {
        val listener = NativeListener()
        NativeAdLoader(activity, "app-1", slot, "ch-1", listener).loadAd()
        waitUntil { listener.ads != null }
        return listener.ads!!.single() to listener
    }

    /** Puts the ad's image into a container on screen; returns the clickable image. */
    private fun show(ad: XNativeAd): ImageView {
        val container = FrameLayout(activity)
        val image = ImageView(activity)
        container.addView(image)
        // Only the image is registered as clickable, so callers click through it.
        ad.registerViewForInteraction(container, listOf<View>(image))
        activity.setContentView(container)
        return image
    }

    @Test
    fun g8_nativeAdIsShownTrackedAndItsClickOpensTheLandingPage() {
        val (ad, listener) = loadNative(AdxRoutes.SLOT_IMAGE)
        // Exactly one request must have reached the exchange, carrying the given app id, slot,
        // channel and this activity's package name.
        val request = adx.requests().single()
        assertEquals(listOf("app-1", AdxRoutes.SLOT_IMAGE, "ch-1", activity.packageName),
            listOf("appId", "adSlotId", "channel", "packageName").map { request[it].asString })
        // The creative address points back at the local server.
        assertTrue(ad.imageUrl.startsWith(server.baseUrl() + "/ad/creative/"))

        val image = show(ad)
        // A show must produce both a track hit and a beacon hit with log type 1.
        waitUntil { hit("track", 1) != null && hit("beacon", 1) != null }
        assertEquals(1, listener.shown)
        // The track query must not still contain the literal __TS__ text.
        assertFalse(hit("track", 1)!!.query.contains("__TS__"))
        assertTrue(hit("beacon", 1)!!.signed)

        image.performClick()
        // The click must start LandingPageActivity, with the landing address in its landUrl extra.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LandingPageActivity::class.java.name, started.component!!.className)
        val landUrl = started.getStringExtra("landUrl")!!
        assertEquals(server.baseUrl() + "/ad/land/1", landUrl)
        assertEquals(1, listener.clicked)
        waitUntil { hit("track", 2) != null && hit("beacon", 2) != null }
        assertTrue(hit("beacon", 2)!!.signed)

        // Building the started intent into a real activity checks that the page loads landUrl in
        // its web view and that the title bar's close button finishes it.
        val page = Robolectric.buildActivity(LandingPageActivity::class.java, started).setup().get()
        assertEquals(landUrl, shadowOf(page.webView).lastLoadedUrl)
        page.titleBar.closeView.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun downloadAdAsksTheClickAddressThenHandsTheApkToDownloadManager() {
        val (ad, _) = loadNative(AdxRoutes.SLOT_DOWNLOAD)
        show(ad).performClick()
        // For a download ad, the click report has log type 3.
        waitUntil { hit("track", 3) != null }
        val dm = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one download is queued. It is looked up by the id that the ad's download
        // receiver holds, which needs the cast to NativeAdWrapper.
        assertEquals(1, dm.requestCount)
        val downloadId = (ad as NativeAdLoader.NativeAdWrapper).downloadReceiver.downloadId
        assertEquals(server.baseUrl() + "/ad/apk/1.apk", shadowOf(dm.getRequest(downloadId)).uri.toString())
        // The click id the click address answered goes into the later reports.
        assertTrue(hit("track", 3)!!.query.endsWith("clickid=click-1"))
        // A download ad starts no activity, unlike the image ad.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun splashShowsInTheContainerCountsDownAndSkipCloses() {
        val events = mutableListOf<String>()
        var splash: XSplashAd? = null
        // The splash loader takes the channel before the app id, unlike NativeAdLoader, which
        // takes app id, slot, then channel.
        AdxSDK.loadSplashAd(activity, "ch-1", "app-1", AdxRoutes.SLOT_IMAGE, object : XSplashAdListener {
            override fun onSplashAdLoad(ad: XSplashAd) { splash = ad }
            override fun onError(code: Int, msg: String) { events += "error" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdShow() { events += "show" }
            override fun onAdClosed() { events += "closed" }
        })
        waitUntil { splash != null }
        val container = FrameLayout(activity)
        activity.setContentView(container)
        splash!!.showIn(container)
        // The countdown reads 5, and only the show callback has fired, as soon as showIn returns.
        val time = container.findViewById<TextView>(R.id.tv_time)!!
        assertEquals("5", time.text)
        assertEquals(listOf("show"), events)
        waitUntil { hit("track", 1) != null }

        // After two seconds the countdown reads 3. Skip then closes the splash, and ten more
        // seconds bring no further close, click or error.
        seconds(2)
        assertEquals("3", time.text)
        container.findViewById<View>(R.id.tv_skip)!!.performClick()
        seconds(10)
        assertEquals(listOf("show", "closed"), events)
    }

    @Test
    fun h5SplashClosesWhenTheCountdownEnds() {
        var splash: XSplashAd? = null
        var closed = 0
        AdxSDK.loadSplashAd(activity, "ch-1", "app-1", AdxRoutes.SLOT_HTML, object : XSplashAdListener {
            override fun onSplashAdLoad(ad: XSplashAd) { splash = ad }
            override fun onError(code: Int, msg: String) {}
            override fun onAdClicked() {}
            override fun onAdShow() {}
            override fun onAdClosed() { closed++ }
        })
        waitUntil { splash != null }
        val container = FrameLayout(activity)
        activity.setContentView(container)
        splash!!.showIn(container)
        val web = container.findViewById<WebView>(R.id.adx_webview)!!
        // The snippet is the page as it stands ("width:100%" in it), not a data: address whose % the engine decodes.
        val page = shadowOf(web).lastLoadDataWithBaseURL.data
        // The HTML must link to the landing page on the local server.
        assertTrue(page.contains(server.baseUrl() + "/ad/land/1") && page.contains("width:100%"))
        // The splash is still open after five seconds; the sixth second closes it exactly once.
        seconds(5)
        assertEquals(0, closed)
        seconds(1)
        assertEquals(1, closed)
    }

    @Test
    fun bannerIsDeliveredAndALinkInItsHtmlOpensTheLandingPage() {
        var banner: XBannerAd? = null
        var shown = 0
        var clicks = 0
        AdxSDK.loadBannerAd(activity, "ch-1", "app-1", AdxRoutes.SLOT_HTML, object : XBannerAdListener {
            override fun onBannerAdLoad(ad: XBannerAd) { banner = ad }
            override fun onAdClicked(view: View) { clicks++ }
            override fun onAdShow() { shown++ }
            override fun onError(code: Int, msg: String) {}
        })
        waitUntil { banner != null }
        // The banner view is a FrameLayout whose children include exactly one WebView.
        val view = banner!!.bannerView as FrameLayout
        activity.setContentView(view)
        // onAdShow must fire once the banner is put on screen.
        assertEquals(1, shown)
        val web = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<WebView>().single()
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("width:100%"))
        val land = server.baseUrl() + "/ad/land/1"
        // Calling the web view client directly with the landing link must return true. It must
        // also start an intent that carries landUrl with the new-task flag set, count one click
        // and send a log type 2 track hit.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, land))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(land, started.getStringExtra("landUrl"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(1, clicks)
        waitUntil { hit("track", 2) != null }
    }

    @Test
    fun interstitialIsDeliveredShownAndClosed() {
        val events = mutableListOf<String>()
        var interstitial: XInterstitialAd? = null
        AdxSDK.loadInterstitialAd(activity, "ch-1", "app-1", AdxRoutes.SLOT_IMAGE, object : XInterstitialAdListener {
            override fun onInterstitialAdLoad(ad: XInterstitialAd) { interstitial = ad }
            override fun onError(code: Int, msg: String) { events += "error" }
            override fun onAdShow() { events += "show" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdClosed() { events += "closed" }
        })
        waitUntil { interstitial != null }
        interstitial!!.show(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        waitUntil { hit("track", 1) != null }
        val root = dialog.findViewById<View>(android.R.id.content) as FrameLayout
        // The close control is taken as the second child of the dialog's first content child, so
        // this test depends on the layout the SDK builds.
        val close = (root.getChildAt(0) as FrameLayout).getChildAt(1)
        close.performClick()
        // Runs the pending main-looper tasks so that the dismissal has taken effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("show", "closed"), events)
    }

    @Test
    fun aSlotWithoutAdsReachesOnErrorWithTheNoAdCode() {
        var error: Pair<Int, String>? = null
        var loaded = false
        AdxSDK.loadSplashAd(activity, "ch-1", "app-1", "unknown-slot", object : XSplashAdListener {
            override fun onSplashAdLoad(ad: XSplashAd) { loaded = true }
            override fun onError(code: Int, msg: String) { error = code to msg }
            override fun onAdClicked() {}
            override fun onAdShow() {}
            override fun onAdClosed() {}
        })
        waitUntil { error != null }
        // An unknown slot must reach onError with ERROR_NO_AD and the message "no ad", and must
        // never reach onSplashAdLoad.
        assertEquals(AdLoadTask.ERROR_NO_AD to "no ad", error)
        assertFalse(loaded)

        // With the exchange unreachable the loader reports a network error.
        server.stop()
        val listener = NativeListener()
        NativeAdLoader(activity, "app-1", AdxRoutes.SLOT_IMAGE, "ch-1", listener).loadAd()
        waitUntil { listener.error != null }
        // Only the error code is compared; the message is not checked.
        assertEquals(AdLoadTask.ERROR_NETWORK, listener.error!!.first)
    }
}
