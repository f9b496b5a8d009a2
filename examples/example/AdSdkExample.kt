// The libraries' example: one screen that calls each public call of the ad SDK
// (com.talnobex, com.dralarix) and the DAO (DaoExample.kt) as an app that uses them would. One button per
// call, labelled with its name; the ad shows in the container below the id field, each callback adds a
// line to the log below it (emptied at each tap). The id field gives another id (or link, or video) for the next call; empty, each call
// asks with the id that the stand-ins fill. Started by `bash build/start.sh --screen example.AdSdkExample`.
package example

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dralarix.adxsdk.AdxSDK
import com.dralarix.adxsdk.NativeAdLoader
import com.dralarix.adxsdk.ads.banner.XBannerAd
import com.dralarix.adxsdk.ads.banner.XBannerAdListener
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAd
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAdListener
import com.dralarix.adxsdk.ads.nativ.XNativeAd
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener
import com.dralarix.adxsdk.ads.splash.XSplashAd
import com.dralarix.adxsdk.ads.splash.XSplashAdListener
import com.dralarix.fusionsdk.FusionAdSDK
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
import com.talnobex.appsdkdex.WmAdActivity
import com.talnobex.appsdkdex.WmDexLoader
import com.talnobex.appsdkdex.utils.Utils
import com.talnobex.common.CSJNAtiveExpressListener
import com.talnobex.common.CSJWMInterListener
import com.talnobex.common.CSJWMNativeListener
import com.talnobex.common.NativeUpLoad
import com.talnobex.common.XAdFullScreenVideoListener
import com.talnobex.common.XAdNativeExpressListener
import com.talnobex.common.XAdRewardVideoListener
import com.talnobex.common.XAdSplashListener
import com.talnobex.csj.CSJWMExpressSDKFactory
import com.talnobex.csj.CSJWMFullScreenVideoFactor
import com.talnobex.csj.CSJWMNativeSDKFactory
import com.talnobex.csj.CSJWMPopupSDKFactory
import com.talnobex.haoliang.HLWMExpressSDKFactory
import com.talnobex.haoliang.HLWMRewardVideoFactor
import com.talnobex.haoliang.HLWMSDKFactory
import com.talnobex.miit.MiitHelperFactory
import com.talnobex.utils.CustomVideoView
import com.welvizo.lollipopmr.R

/**
 * Passed as the app id to every csj, hl and adx call below; the fusion calls carry only a code id,
 * and WmDexLoader takes a token and key instead.
 */
private const val APP_ID = "app-1"
/**
 * Channel for the adx calls only. AdxSDK takes it before the app id, but NativeAdLoader takes it
 * after the slot id, so keep each call's own argument order.
 */
private const val CHANNEL = "ch-1"

/**
 * Every view is created once in onCreate and never replaced. All buttons share one container and
 * one log, so an ad left in the container stays there until a later call clears it.
 */
class AdSdkExample : Activity() {
    /**
     * All three are assigned in onCreate before any button exists, so the click lambdas can read
     * them without a check.
     */
    private lateinit var field: EditText
    private lateinit var container: FrameLayout
    private lateinit var log: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both SDKs are initialised before any button can be tapped; AdxSDK.init only prepares
        // NetConfig, which the adx requests go through.
        FusionAdSDK.init(this)
        AdxSDK.init(this)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The resource id lets Android save and restore the typed text when the activity is
        // recreated, so an entered id survives a rotation.
        field = EditText(this).apply { id = R.id.example_ad_id; hint = "id (empty: the call's own)"; isSingleLine = true }
        container = FrameLayout(this).apply { id = R.id.example_ad }
        log = TextView(this)
        column.addView(field)
        // Container height is 200 dp turned into pixels: at density 2.0 that is 400 px, at 3.0 it
        // is 600 px; the width fills the column.
        column.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, (200 * resources.displayMetrics.density).toInt())
        column.addView(log)
        // Clearing the log before the call means the log starts empty at each tap, though a
        // listener from an earlier request can still append later. isAllCaps off keeps each label
        // exactly as the call's name.
        calls().forEach { (label, call) -> column.addView(Button(this).apply { text = label; isAllCaps = false; setOnClickListener { log.text = ""; call() } }) }
        // The ScrollView lets the long list of buttons below the fixed-height container be reached
        // on small screens.
        setContentView(ScrollView(this).apply { addView(column) })
    }

    /**
     * Appending goes through runOnUiThread so a callback on any thread can log. A newline is added
     * only when the log already has text, so the first line after a tap has none before it.
     */
    private fun log(line: String) = runOnUiThread { log.append((if (log.text.isEmpty()) "" else "\n") + line) }

    /** The id in the field, or the call's own. */
    private fun id(default: String) = field.text.toString().trim().ifEmpty { default }

    /**
     * Empties the container before adding, so it holds only the newest ad view.
     */
    private fun show(ad: View) {
        container.removeAllViews()
        container.addView(ad)
    }

    /** A self-rendered ad's view: its title and image (registered with the SDK before it is shown). */
    private fun adRow(title: String?, image: String?) = LinearLayout(this).apply {
        // Title on top, image below; the row is complete before any SDK registers it or it is
        // shown.
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = title })
        // Glide loads the image asynchronously into the ImageView, so the row can be registered
        // and shown before the picture arrives.
        addView(ImageView(context).also { Glide.with(context).load(image).into(it) })
    }

    /**
     * Each fusion request asks for one ad, which is why the native and express listeners read only
     * the first element of the returned list.
     */
    private fun code(id: String) = AdCode.Builder().setCodeId(id).setAdCount(1).build()

    /**
     * The list order is the button order; each lambda runs on the main thread when its button is
     * tapped.
     */
    private fun calls(): List<Pair<String, () -> Unit>> = listOf(
        // G3: Pangle through com.talnobex.csj.
        "CSJWMExpressSDKFactory" to {
            // The factory is handed the container itself, so the previous ad is cleared here
            // rather than through show().
            container.removeAllViews()
            CSJWMExpressSDKFactory(this, container, APP_ID, id("csj_express"), 1).nativeExpressAd(object : CSJNAtiveExpressListener {
                override fun onAdReady() = log("csj express: ready")
                override fun onExposure() = log("csj express: exposure")
                override fun onClick() = log("csj express: click")
                override fun onNoAd(error: String) = log("csj express: error $error")
            })
        },
        "CSJWMNativeSDKFactory" to {
            // Only the first response is used; it gets its exposure and click registrations before
            // the row enters the container.
            CSJWMNativeSDKFactory(this, APP_ID, id("csj_feed")).nativeAd(CSJWMNativeListener { responses ->
                log("csj native: load")
                val row = adRow(responses[0].title, responses[0].imgUrl)
                // Exposure is tied to the row right after it is built, before it is shown.
                responses[0].onExposured(row)
                // The factory's onClick registers the row: a tap on it is the ad's click.
                responses[0].onClick(row, Point(), Point())
                show(row)
            }, object : NativeUpLoad {
                override fun errorUpload() = log("csj native: error")
                override fun clickUpload() = log("csj native: click")
                override fun showUpload() = log("csj native: show")
            })
        },
        // The video and the pop-up are shown once their load callback has returned (the factory keeps the ad after it).
        "CSJWMFullScreenVideoFactor" to {
            // The factory is kept in a local so the load callback can call fullScreenShow on the
            // same instance that loaded the video.
            val video = CSJWMFullScreenVideoFactor(this, APP_ID, id("csj_video"))
            video.absFullScreen(object : XAdFullScreenVideoListener {
                override fun onAdLoad() { log("csj video: load"); container.post { video.fullScreenShow() } }
                override fun onExposure() = log("csj video: exposure")
                override fun onClick() = log("csj video: click")
                override fun onVideoComplete() = log("csj video: complete")
                override fun onSkippedVideo() = log("csj video: skipped")
                override fun onAdClose() = log("csj video: close")
                override fun onNoAD(error: String) = log("csj video: error $error")
            })
        },
        "CSJWMPopupSDKFactory" to {
            val popup = CSJWMPopupSDKFactory(this, APP_ID, id("csj_popup"))
            popup.topup(object : CSJWMInterListener {
                override fun onAdReady() { log("csj popup: ready"); container.post { popup.showAd() } }
                override fun onExposure() = log("csj popup: exposure")
                override fun onClick() = log("csj popup: click")
                override fun onAdClose() = log("csj popup: close")
                override fun onNoAd(error: String) = log("csj popup: error $error")
            })
            // topup receives the listener first and loadAd then starts the request, so the ready
            // callback already has a listener to reach.
            popup.loadAd()
        },
        // G4: the fusion waterfalls through com.talnobex.haoliang (ids: data/fusion_ads of the server's stand-in).
        "HLWMSDKFactory" to {
            // The splash is drawn by the factory straight into the container, which is emptied
            // first.
            container.removeAllViews()
            HLWMSDKFactory(this, container, APP_ID, id("splash_demo")).splash(object : XAdSplashListener {
                override fun onAdRequest() = log("hl splash: request")
                override fun onExposure() = log("hl splash: exposure")
                override fun onClick() = log("hl splash: click")
                override fun onNoAd(error: String?) = log("hl splash: error $error")
                override fun onAdDismissed() = log("hl splash: dismissed")
            })
        },
        "HLWMExpressSDKFactory" to {
            container.removeAllViews()
            HLWMExpressSDKFactory(this, container, APP_ID, id("express_demo"), 0).nativeExpressAd(object : XAdNativeExpressListener {
                override fun onAdReady() = log("hl express: ready")
                override fun onExposure() = log("hl express: exposure")
                override fun onClick() = log("hl express: click")
                override fun onNoAd(error: String?) = log("hl express: error $error")
            })
        },
        "HLWMRewardVideoFactor" to {
            val reward = HLWMRewardVideoFactor(this, APP_ID, id("reward_demo"), 0, "")
            reward.absReward(object : XAdRewardVideoListener {
                // Unlike the csj video, the reward video is shown straight from onAdLoad without
                // posting.
                override fun onAdLoad() { log("hl reward: load"); reward.rewardShow() }
                override fun onExposure() = log("hl reward: exposure")
                override fun onClick() = log("hl reward: click")
                override fun onRewarded(reward: String?) = log("hl reward: rewarded")
                override fun onVideoComplete() = log("hl reward: complete")
                override fun onAdClose() = log("hl reward: close")
                override fun onNoAD(error: String?) = log("hl reward: error $error")
            })
        },
        // G5: the ad module's check and download (no callback: a later tap shows the version it stored), and the landing page.
        "WmDexLoader" to {
            // The application context is passed, not the activity; the field replaces only the
            // token, and the key stays fixed.
            WmDexLoader.initWMADModule(application, id("wm-token-1"), "wm-key-1")
            // An empty version string is logged as "none".
            log("wmdex: module version ${Utils.getDexApkVersion(this).ifEmpty { "none" }}")
        },
        "WmAdActivity" to {
            // With an empty field, the landing URL is the service host from resources followed by
            // /ad/land/1. Text in the field replaces the whole URL, not just the path. It reaches
            // WmAdActivity as the LOAD_URL extra.
            startActivity(Intent(this, WmAdActivity::class.java).putExtra("LOAD_URL", id(getString(R.string.adx_service_host) + "/ad/land/1")))
        },
        // G6
        "MiitHelperFactory" to { log("miit: oaid ${MiitHelperFactory.getMiitID(this)}") },
        // G7: com.dralarix.fusionsdk (ids: data/fusion_ads of the server's stand-in).
        "FusionAdSDK.loadSplashAd" to {
            FusionAdSDK.loadSplashAd(this, code(id("splash_demo")), object : SplashAdListener {
                // The splash goes into the cleared container as soon as the SDK hands over the
                // object, before onSplashAdLoad; no other callback here touches the container.
                override fun onSplashAdCreated(ad: SplashAd) { container.removeAllViews(); ad.showIn(container) }
                override fun onSplashAdLoad() = log("fusion splash: load")
                override fun onError(type: Int, code: Int, msg: String) = log("fusion splash: error $code $msg")
                override fun onAdClicked() = log("fusion splash: click")
                override fun onAdShow() = log("fusion splash: show")
                override fun onAdClosed() = log("fusion splash: close")
            })
        },
        "FusionAdSDK.loadBannerAd" to {
            FusionAdSDK.loadBannerAd(this, code(id("banner_demo")), object : BannerAdListener {
                // The banner view goes through show(), so it replaces whatever ad the container
                // held.
                override fun onBannerAdLoad(ad: BannerAd) { log("fusion banner: load"); show(ad.bannerView) }
                override fun onError(type: Int, code: Int, msg: String) = log("fusion banner: error $code $msg")
                override fun onAdClicked(view: View) = log("fusion banner: click")
                override fun onAdShow() = log("fusion banner: show")
            })
        },
        "FusionAdSDK.loadInterstitialAd" to {
            FusionAdSDK.loadInterstitialAd(this, code(id("interstitial_demo")), object : InterstitialAdListener {
                // this@AdSdkExample is needed because inside the listener object plain this is the
                // listener, not the activity; the interstitial is shown as soon as it loads.
                override fun onInterstitialAdLoad(ad: InterstitialAd) { log("fusion interstitial: load"); ad.show(this@AdSdkExample) }
                override fun onError(type: Int, code: Int, msg: String) = log("fusion interstitial: error $code $msg")
                override fun onAdShow() = log("fusion interstitial: show")
                override fun onAdClicked() = log("fusion interstitial: click")
                override fun onAdClosed() = log("fusion interstitial: close")
            })
        },
        "FusionAdSDK.loadNativeAd" to {
            FusionAdSDK.loadNativeAd(this, code(id("native_demo")), object : NativeAdListener {
                override fun onNativeAdLoad(ads: List<NativeAd>) {
                    log("fusion native: load")
                    // The row is shown first and then passed twice to registerViewForInteraction,
                    // as both of its view arguments.
                    adRow(ads[0].title, ads[0].imageUrl).let { show(it); ads[0].registerViewForInteraction(it, it) }
                }
                override fun onError(type: Int, code: Int, msg: String) = log("fusion native: error $code $msg")
                override fun onAdClicked(ad: NativeAd, view: View?) = log("fusion native: click")
                override fun onAdShow(ad: NativeAd) = log("fusion native: show")
            })
        },
        "FusionAdSDK.loadNativeExpressAd" to {
            FusionAdSDK.loadNativeExpressAd(this, code(id("express_demo")), object : NativeExpressAdListener {
                // render() is called on the first ad. Its view enters the container only in
                // onRenderSuccess, so a failed render leaves the container as it was.
                override fun onNativeExpressAdLoad(ads: List<NativeExpressAd>) { log("fusion express: load"); ads[0].render() }
                override fun onError(type: Int, code: Int, msg: String) = log("fusion express: error $code $msg")
                override fun onAdClicked(ad: NativeExpressAd, view: View?) = log("fusion express: click")
                override fun onAdShow(ad: NativeExpressAd) = log("fusion express: show")
                override fun onRenderSuccess(ad: NativeExpressAd) { log("fusion express: rendered"); show(ad.nativeExpressView) }
                override fun onRenderFail(ad: NativeExpressAd) = log("fusion express: render fail")
            })
        },
        "FusionAdSDK.loadRewardVideoAd" to {
            FusionAdSDK.loadRewardVideoAd(this, code(id("reward_demo")), object : RewardVideoAdListener {
                // Shown on load without waiting for onRewardVideoCached, which is only logged.
                override fun onRewardVideoAdLoad(ad: RewardVideoAd) { log("fusion reward: load"); ad.show(this@AdSdkExample) }
                override fun onRewardVideoCached() = log("fusion reward: cached")
                override fun onAdShow() = log("fusion reward: show")
                override fun onAdClicked() = log("fusion reward: click")
                override fun onReward() = log("fusion reward: reward")
                override fun onVideoComplete() = log("fusion reward: complete")
                override fun onVideoError() = log("fusion reward: video error")
                override fun onAdClosed() = log("fusion reward: close")
                override fun onError(type: Int, code: Int, msg: String) = log("fusion reward: error $code $msg")
            })
        },
        // G8: com.dralarix.adxsdk (slots of the ad exchange's stand-in, AdxRoutes).
        "NativeAdLoader" to { adxNative("adx native", id("adx_image")) },
        "NativeAdLoader (download)" to { adxNative("adx download", id("adx_download")) },
        "AdxSDK.loadSplashAd" to {
            // The order here is channel, app id, slot. The splash, banner, interstitial and plain
            // native buttons share the same default slot, so one slot serves all four formats.
            AdxSDK.loadSplashAd(this, CHANNEL, APP_ID, id("adx_image"), object : XSplashAdListener {
                // The splash clears the container itself and shows there, bypassing show().
                override fun onSplashAdLoad(ad: XSplashAd) { log("adx splash: load"); container.removeAllViews(); ad.showIn(container) }
                override fun onError(code: Int, msg: String) = log("adx splash: error $code $msg")
                override fun onAdClicked() = log("adx splash: click")
                override fun onAdShow() = log("adx splash: show")
                override fun onAdClosed() = log("adx splash: close")
            })
        },
        "AdxSDK.loadBannerAd" to {
            AdxSDK.loadBannerAd(this, CHANNEL, APP_ID, id("adx_image"), object : XBannerAdListener {
                override fun onBannerAdLoad(ad: XBannerAd) { log("adx banner: load"); show(ad.bannerView) }
                override fun onAdClicked(view: View) = log("adx banner: click")
                override fun onAdShow() = log("adx banner: show")
                override fun onError(code: Int, msg: String) = log("adx banner: error $code $msg")
            })
        },
        "AdxSDK.loadInterstitialAd" to {
            AdxSDK.loadInterstitialAd(this, CHANNEL, APP_ID, id("adx_image"), object : XInterstitialAdListener {
                override fun onInterstitialAdLoad(ad: XInterstitialAd) { log("adx interstitial: load"); ad.show(this@AdSdkExample) }
                override fun onError(code: Int, msg: String) = log("adx interstitial: error $code $msg")
                override fun onAdShow() = log("adx interstitial: show")
                override fun onAdClicked() = log("adx interstitial: click")
                override fun onAdClosed() = log("adx interstitial: close")
            })
        },
        // G10: a video (the app's own clip unless the field gives a path or link).
        "CustomVideoView" to {
            // The view is added before any source is set, so it takes the container's place first.
            val video = CustomVideoView(this)
            show(video)
            // Both listeners are attached before setVideoURI, so the prepared event of this source
            // has a listener.
            video.setOnPreparedListener { log("video: prepared") }
            video.setOnCompletionListener { log("video: complete") }
            video.setVideoURI(Uri.parse(id("android.resource://$packageName/${R.raw.video_bg}")))
            // start follows setVideoURI directly, without waiting for the prepared callback.
            video.start()
        },
        // G9
        "SqliteDao" to { daoExample(this, ::log) },
    )

    /**
     * Shared by both NativeAdLoader buttons: the name only prefixes log lines, and the slot picks
     * which ad is requested.
     */
    private fun adxNative(name: String, slot: String) {
        // NativeAdLoader takes app id, slot, then channel, unlike AdxSDK's channel-first order;
        // loadAd is called on the new loader at once.
        NativeAdLoader(this, APP_ID, slot, CHANNEL, object : XNativeAdListener {
            override fun onNativeAdLoad(ads: List<XNativeAd>) {
                log("$name: load")
                // Inside also, the row is registered as the only click view before show adds it to
                // the container.
                show(adRow(ads[0].title, ads[0].imageUrl).also { ads[0].registerViewForInteraction(it, listOf<View>(it)) })
            }
            override fun onError(code: Int, msg: String) = log("$name: error $code $msg")
            override fun onAdShow(ad: XNativeAd) = log("$name: show")
            override fun onAdClicked(ad: XNativeAd, view: View) = log("$name: click")
        }).loadAd()
    }
}
