/*
 * Wraps a TTBannerAd as a BannerAd. loadAd builds a TTAdConfig from the AdConfig, initialises the
 * SDK through TTAdInitializer, creates a TTAdNative for the activity and requests a banner with
 * this object as the load listener. When onBannerAdLoad delivers the ad, this object also
 * registers itself for interaction and download events. Clicks and shows go to the
 * BannerAdListener, finished downloads and installs go to the optional downloadListener, and other
 * download states are ignored.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

public class ToutiaoBannerAd implements BannerAd,
        TTAdNative.BannerAdListener,
        TTBannerAd.AdInteractionListener,
        TTAppDownloadListener {
    /**
     * Null until onBannerAdLoad; getBannerView needs it set.
     */
    public TTBannerAd bannerAd;
    public AdConfig adParams;
    public Activity activity;
    public BannerAdListener listener;
    /**
     * Not set by the constructor; assign it before loading to receive download-finished and
     * installed events.
     */
    public AdDownloadListener downloadListener;


    public ToutiaoBannerAd(Activity activity, AdConfig config, BannerAdListener callback) {
        this.adParams = config;
        this.activity = activity;
        this.listener = callback;
    }

    public void loadAd() {
        // The application context goes to SDK initialisation, while the activity itself is used to
        // create the TTAdNative.
        Context context = activity.getApplicationContext();
        // Initialisation runs on every loadAd call with the config's appId and appName; the empty
        // array matches the directDownloadNetworkType value ToutiaoRewardVideoAd passes.
        TTAdNative adNative = TTAdInitializer
                .initTTAdSdk(new TTAdConfig
                                .Builder()
                                .appId(adParams.appId)
                                .useTextureView(true)
                                .appName(adParams.appName),
                        new int[]{},
                        context)
                .createAdNative(activity);
        // The config's width and height become the accepted image size, and deep links are
        // allowed.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adParams.slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adParams.width, adParams.height)
                .build();
        adNative.loadBannerAd(adSlot, this);
    }

    @Override
    public void onBannerAdLoad(TTBannerAd ad) {
        bannerAd = ad;
        // Listeners are attached here rather than in loadAd because the TTBannerAd object exists
        // only from this callback on.
        bannerAd.setBannerInteractionListener(this);
        bannerAd.setDownloadListener(this);
        if (listener != null) {
            listener.onBannerAdLoad(this);
        }
    }


    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            // Errors carry 3 as the leading argument, the value every Toutiao wrapper here uses.
            listener.onError(3, code, message);
        }
    }

    @Override
    public View getBannerView() {
        // Delegates to the SDK ad, so call it only after onBannerAdLoad.
        return bannerAd.getBannerView();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
            // Forwards the view the SDK reports and drops the type argument.
            listener.onAdClicked(view);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName, appName);
        }
    }
}
