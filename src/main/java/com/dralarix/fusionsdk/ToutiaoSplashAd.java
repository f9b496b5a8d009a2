/*
 * Wraps a TTSplashAd as a SplashAd. loadAd initialises the TT SDK and requests a splash for the
 * configured slot and image size. onSplashAdLoad stores the ad, registers this object for
 * interaction and download events, and reports creation to the SplashAdListener; showIn then
 * places the SDK's splash view in a container. Skip and time-over both end in onAdClosed, while a
 * load timeout and load errors go to onError with leading value 3.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class ToutiaoSplashAd implements SplashAd,
        TTAdNative.SplashAdListener,
        TTSplashAd.AdInteractionListener,
        TTAppDownloadListener {

    public Activity activity;
    /**
     * Null until onSplashAdLoad; showIn reads its view.
     */
    public TTSplashAd splashAd;
    public AdConfig adParams;
    public SplashAdListener listener;
    /**
     * Optional and not set by the constructor; only download-finished and installed events use it.
     */
    public AdDownloadListener downloadListener;

    public ToutiaoSplashAd(Activity activity, AdConfig config, SplashAdListener callback) {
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
        // Only the slot id, deep-link support and image size are set on this slot.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adParams.slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adParams.width, adParams.height)
                .build();
        adNative.loadSplashAd(adSlot, this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void showIn(ViewGroup container) {
        if (container != null) {
            // The view is fetched before the container is cleared; a null container skips both
            // steps.
            View view = splashAd.getSplashView();
            // Removing existing children leaves the splash view as the container's only child.
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        splashAd = ad;
        // Registered here because the TTSplashAd object exists only from this callback on.
        splashAd.setSplashInteractionListener(this);
        splashAd.setDownloadListener(this);
        if (listener != null) {
            // From this point showIn can be called.
            listener.onSplashAdCreated(this);
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            // Skipping ends the splash the same way as the timer running out in onAdTimeOver.
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdTimeOver() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onTimeout() {
        if (listener != null) {
            // A timeout comes with no SDK code, so a fixed local code and the message "timeout"
            // are used.
            listener.onError(3, -1005001001, "timeout");
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(3, code, message);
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
