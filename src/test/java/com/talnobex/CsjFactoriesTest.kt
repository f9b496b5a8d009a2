/*
 * Drives each factory directly under Robolectric, with no server. Each test builds an activity
 * whose content is an empty FrameLayout, creates a factory from an app id and a code id, and
 * records listener callbacks in order. Code ids starting "nofill" get no ad; others fill. Loads
 * finish asynchronously, so tests poll with waitUntil. After a dialog is dismissed, they idle the
 * main looper so the close callback runs before the whole list is asserted.
 */
package com.talnobex

import android.app.Activity
import android.graphics.Point
import android.widget.FrameLayout
import com.talnobex.common.CSJNAtiveExpressListener
import com.talnobex.common.CSJWMInterListener
import com.talnobex.common.CSJWMNativeListener
import com.talnobex.common.NativeUpLoad
import com.talnobex.common.NativeWmResponse
import com.talnobex.common.XAdFullScreenVideoListener
import com.talnobex.csj.CSJWMExpressSDKFactory
import com.talnobex.csj.CSJWMFullScreenVideoFactor
import com.talnobex.csj.CSJWMNativeSDKFactory
import com.talnobex.csj.CSJWMPopupSDKFactory
import com.welvizo.lollipopmr.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** G3: the Pangle-based factories (Pangle's stand-in fills any code id but those starting "nofill"). */
@RunWith(RobolectricTestRunner::class)
class CsjFactoriesTest {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    /**
     * Appended in callback order and compared whole; each test instance starts with it empty.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    /**
     * Shared by the two express tests. Each callback appends one named event, and onNoAd adds its
     * error text.
     */
    private val express = object : CSJNAtiveExpressListener {
        override fun onAdReady() { events += "ready" }
        override fun onExposure() { events += "exposure" }
        override fun onClick() { events += "click" }
        override fun onNoAd(error: String) { events += "noAd:$error" }
    }

    @Test
    fun g3_expressFeedAdIsRenderedIntoTheContainerAndReportsExposureAndClick() {
        CSJWMExpressSDKFactory(activity, container, "app-1", "feed-1", 1).nativeExpressAd(express)
        waitUntil { events.contains("exposure") }
        // The rendered ad must be the container's only child, and performClick runs its click
        // listener synchronously.
        assertEquals(1, container.childCount)
        container.getChildAt(0).performClick()
        assertEquals(listOf("ready", "exposure", "click"), events)
    }

    @Test
    fun unfilledRequestsReportNoAd() {
        // Both factories are loaded before a single wait, which holds once each of them has
        // reported.
        CSJWMExpressSDKFactory(activity, container, "app-1", "nofill-1", 1).nativeExpressAd(express)
        val uploads = mutableListOf<String>()
        // A null listener is passed here, so only the upload callbacks can show the outcome.
        CSJWMNativeSDKFactory(activity, "app-1", "nofill-2").nativeAd(null, object : NativeUpLoad {
            override fun errorUpload() { uploads += "error" }
            override fun clickUpload() {}
            override fun showUpload() {}
        })
        waitUntil { events.isNotEmpty() && uploads.isNotEmpty() }
        // Only the express listener's text is asserted; for the native request, any upload is
        // enough.
        assertEquals(listOf("noAd:no fill"), events)
        assertEquals(0, container.childCount)
    }

    @Test
    fun nativeFeedDeliversTwoResponsesThatReportExposureAndClick() {
        var responses: List<NativeWmResponse>? = null
        val uploads = mutableListOf<String>()
        CSJWMNativeSDKFactory(activity, "app-1", "feed-2").nativeAd(CSJWMNativeListener { responses = it }, object : NativeUpLoad {
            override fun errorUpload() { uploads += "error" }
            override fun clickUpload() { uploads += "click" }
            override fun showUpload() { uploads += "show" }
        })
        waitUntil { responses != null }
        // The single request delivers two responses.
        assertEquals(2, responses!!.size)
        assertEquals("Placeholder ad 1", responses!![0].title)
        val row = FrameLayout(activity).also { container.addView(it) }
        // Exposure is triggered by calling onExposured with the attached row, and the wait holds
        // once exactly "show" has been uploaded.
        responses!![0].onExposured(row)
        waitUntil { uploads == listOf("show") }
        // Both the direct onClick call and the row click run before the assertion, yet the uploads
        // must hold a single "click".
        responses!![0].onClick(row, Point(1, 1), Point(1, 1))
        row.performClick()
        assertEquals(listOf("show", "click"), uploads)
    }

    @Test
    fun fullScreenVideoLoadsThenPlaysAndCloses_showBeforeLoadIsNoAd() {
        val listener = object : XAdFullScreenVideoListener {
            override fun onAdLoad() { events += "load" }
            override fun onExposure() { events += "exposure" }
            override fun onClick() { events += "click" }
            override fun onVideoComplete() { events += "complete" }
            override fun onSkippedVideo() { events += "skipped" }
            override fun onAdClose() { events += "close" }
            override fun onNoAD(error: String) { events += "noAd:$error" }
        }
        val factor = CSJWMFullScreenVideoFactor(activity, "app-1", "video-1")
        factor.absFullScreen(listener)
        // Showing before the load has finished must report no ad with that literal message, which
        // is why it leads the expected list.
        factor.fullScreenShow()
        waitUntil { events.contains("load") }
        factor.fullScreenShow()
        waitUntil { events.contains("complete") }
        // Dismissing the dialog ends playback, and idling the main looper then delivers the close.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Neither "click" nor "skipped" may appear, because the test neither clicks nor skips.
        assertEquals(listOf("noAd:暂无广告", "load", "exposure", "complete", "close"), events)
    }

    @Test
    fun popupInterstitialIsReadiedShownAndClosed() {
        val factory = CSJWMPopupSDKFactory(activity, "app-1", "pop-1")
        // topup registers the listener before loadAd, so the ready callback has a receiver.
        factory.topup(object : CSJWMInterListener {
            override fun onAdReady() { events += "ready" }
            override fun onExposure() { events += "exposure" }
            override fun onClick() { events += "click" }
            override fun onAdClose() { events += "close" }
            override fun onNoAd(error: String) { events += "noAd:$error" }
        })
        factory.loadAd()
        waitUntil { events.contains("ready") }
        // showAd is called only after "ready" has arrived, and the following wait expects the
        // exposure.
        factory.showAd()
        waitUntil { events.contains("exposure") }
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ready", "exposure", "close"), events)
    }
}
