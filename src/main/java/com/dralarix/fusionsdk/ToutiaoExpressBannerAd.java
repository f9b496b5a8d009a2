/*
 * Loads and renders a native express banner as a BannerAd. loadAd initialises the TT SDK, sizes an
 * AdSlot for a single ad and calls loadBannerExpressAd. onNativeExpressAdLoad keeps the first ad,
 * attaches this object for interaction and download events, and calls render. The BannerAdListener
 * hears of success only from onRenderSuccess, so a load that then fails to render ends in onError.
 * Load errors, render failures and an empty result list all go to onError with leading value 3.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

import java.util.List;

public class ToutiaoExpressBannerAd implements BannerAd,
        TTAdNative.NativeExpressAdListener,
        TTNativeExpressAd.ExpressAdInteractionListener,
        TTAppDownloadListener {

    public Activity activity;
    public AdConfig adParams;
    public BannerAdListener listener;
    /**
     * Optional and left null by the constructor, in which case download-finished and installed
     * events are dropped.
     */
    public AdDownloadListener downloadListener;
    /**
     * Set only in onNativeExpressAdLoad from a non-empty list; destroy checks it for null, but
     * getBannerView reads it directly, so call that only after onBannerAdLoad has fired.
     */
    public TTNativeExpressAd expressAd;


    public ToutiaoExpressBannerAd(Activity activity, AdConfig config, BannerAdListener callback) {
        this.adParams = config;
        this.activity = activity;
        this.listener = callback;
    }

    public void loadAd() {
        Context context = activity.getApplicationContext();
        TTAdNative adNative = TTAdInitializer
                .initTTAdSdk(new TTAdConfig
                                .Builder()
                                .appId(adParams.appId)
                                .useTextureView(true)
                                .appName(adParams.appName),
                        new int[]{},
                        context)
                .createAdNative(activity);

        // Display metrics supply the fallback width in dp.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        // A positive configured width wins; otherwise screen width in pixels is divided by density
        // to give dp, so 1080 px at density 3.0 gives 360.
        float expressViewWidth = adParams.expressViewWidth > 0 ? adParams.expressViewWidth : (metrics.widthPixels / metrics.density);
        // A configured height that is zero or negative becomes 0, which is passed to the slot as
        // is.
        float expressViewHeight = adParams.expressViewHeight > 0 ? adParams.expressViewHeight : 0;
        // setAdCount(1) asks for one ad, matching onNativeExpressAdLoad, which keeps only index 0;
        // setNativeAdType(1) is passed as given.
        AdSlot adSlot = new AdSlot.Builder().setNativeAdType(1).setCodeId(adParams.slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(adParams.width, adParams.height)
                .build();
        adNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public View getBannerView() {
        // Returns the rendered express view and depends on expressAd having been set.
        return expressAd.getExpressAdView();
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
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
    public void onRenderFail(View view, String message, int code) {
        if (listener != null) {
            // Prefixes the SDK message with "render fail " so it can be told apart from a load
            // error that has the same leading value.
            listener.onError(3, code, "render fail " + message);
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (listener != null) {
            // This callback, not onNativeExpressAdLoad, is the success signal, so the view handed
            // out by getBannerView has already rendered.
            listener.onBannerAdLoad(this);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(3, code, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // Guards against both a null and an empty list; either one ends the request with a fixed
        // local code, and no ad is stored.
        if (ads == null || ads.isEmpty()) {
            if (listener != null) {
                listener.onError(3, -1001001001, "ads is empty");
            }
            return;
        }
        // Any ads after the first are ignored.
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        expressAd.setDownloadListener(this);
        // The result of rendering arrives through onRenderSuccess or onRenderFail.
        expressAd.render();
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
