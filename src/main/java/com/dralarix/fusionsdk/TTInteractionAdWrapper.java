/*
 * Wraps a Pangle interaction interstitial as an InterstitialAd. onInteractionAdLoad keeps the ad,
 * registers this wrapper for its interaction and download events, and reports it as loaded at
 * once, with no render step. show then displays it on the given activity. Errors are reported with
 * ad type 3, and click, show and dismiss map to onAdClicked, onAdShow and onAdClosed. Of the
 * download events, only finished downloads and installs are passed to downloadListener, when it is
 * set.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

/**
 * 穿山甲插屏（loadInteractionAd）
 */
public class TTInteractionAdWrapper implements InterstitialAd, TTAdNative.InteractionAdListener, TTInteractionAd.AdInteractionListener, TTAppDownloadListener {
    public Activity activity;
    public AdConfig adConfig;
    public InterstitialAdListener listener;
    public AdDownloadListener downloadListener;
    public TTInteractionAd interactionAd;

    public TTInteractionAdWrapper(Activity activity, AdConfig adConfig, InterstitialAdListener listener) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    /**
     * Reports SDK load failures with ad type 3, the same type that TTExpressAdWrapper uses.
     */
    @Override public void onError(int code, String message) { if (listener != null) listener.onError(3, code, message); }

    @Override
    public void onInteractionAdLoad(TTInteractionAd ad) {
        // show reads interactionAd without a null check, so it must come after this callback. A
        // new load replaces the earlier ad.
        interactionAd = ad;
        ad.setAdInteractionListener(this);
        ad.setDownloadListener(this);
        if (listener != null) listener.onInterstitialAdLoad(this);
    }

    @Override public void show(Activity activity) { interactionAd.showInteractionAd(activity); }
    @Override public void destroy() { }
    @Override public void onAdClicked() { if (listener != null) listener.onAdClicked(); }
    @Override public void onAdShow() { if (listener != null) listener.onAdShow(); }
    @Override public void onAdDismiss() { if (listener != null) listener.onAdClosed(); }
    @Override public void onIdle() { }
    @Override public void onDownloadActive(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadPaused(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadFailed(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadFinished(long total, String fileName, String appName) { if (downloadListener != null) downloadListener.onDownloadFinished(total, fileName, appName); }
    @Override public void onInstalled(String fileName, String appName) { if (downloadListener != null) downloadListener.onInstalled(fileName, appName); }
}
