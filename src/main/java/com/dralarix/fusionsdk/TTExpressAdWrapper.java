/*
 * Wraps a Pangle template interstitial as an InterstitialAd. The Pangle load callback delivers ads
 * to onNativeExpressAdLoad, which keeps the first one, attaches this wrapper as its interaction
 * and download listener, and starts rendering. onRenderSuccess then reports the wrapper as loaded,
 * so the listener learns of the ad only after it has rendered. Load and render failures go to
 * onError with ad type 3. Interaction events map to show, click and close, and finished downloads
 * and installs are passed to downloadListener when it is set.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

import java.util.List;

/**
 * 穿山甲模板插屏（loadInteractionExpressAd），渲染成功后可展示
 */
public class TTExpressAdWrapper implements InterstitialAd, TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener, TTAppDownloadListener {
    public Activity activity;
    public AdConfig adConfig;
    public InterstitialAdListener listener;
    public AdDownloadListener downloadListener;
    public TTNativeExpressAd expressAd;

    public TTExpressAdWrapper(Activity activity, AdConfig adConfig, InterstitialAdListener listener) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    /**
     * Pangle's load error callback, also used here for empty results and render failures. It
     * always reports ad type 3.
     */
    @Override public void onError(int code, String message) { if (listener != null) listener.onError(3, code, message); }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            onError(-1002001001, "ads is empty");
            return;
        }
        expressAd = ads.get(0);
        // The listeners are set before render starts, so events from rendering onward reach this
        // wrapper.
        expressAd.setExpressInteractionListener(this);
        expressAd.setDownloadListener(this);
        expressAd.render();
    }

    @Override public void onRenderSuccess(View view, float width, float height) { if (listener != null) listener.onInterstitialAdLoad(this); }
    /**
     * Passes the SDK's code through and appends its message. For example, code 101 with message
     * "timeout" becomes onError(3, 101, "render fail timeout").
     */
    @Override public void onRenderFail(View view, String message, int code) { onError(code, "render fail " + message); }
    /**
     * expressAd is null until a non-empty load has happened, so show belongs after
     * onInterstitialAdLoad.
     */
    @Override public void show(Activity activity) { expressAd.showInteractionExpressAd(activity); }
    @Override public void destroy() { if (expressAd != null) expressAd.destroy(); }
    @Override public void onAdClicked(View view, int type) { if (listener != null) listener.onAdClicked(); }
    @Override public void onAdShow(View view, int type) { if (listener != null) listener.onAdShow(); }
    @Override public void onAdDismiss() { if (listener != null) listener.onAdClosed(); }
    @Override public void onIdle() { }
    @Override public void onDownloadActive(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadPaused(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadFailed(long total, long current, String fileName, String appName) { }
    @Override public void onDownloadFinished(long total, String fileName, String appName) { if (downloadListener != null) downloadListener.onDownloadFinished(total, fileName, appName); }
    @Override public void onInstalled(String fileName, String appName) { if (downloadListener != null) downloadListener.onInstalled(fileName, appName); }
}
