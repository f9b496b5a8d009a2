/*
 * Uses a template native ad as a splash ad. The native-express side delivers ads to
 * onNativeExpressAdLoad, which keeps the first one and renders it. Only after a successful render
 * is this wrapper reported to the SplashAdListener as created; showIn then adds the rendered view
 * to the caller's container. An empty list or a failed render becomes an onError carrying the
 * config's type.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.util.List;

/**
 * 模板信息流当开屏用：渲染成功即创建开屏，展示时放进容器
 */
public class SplashAdWrapper implements SplashAd, NativeExpressAdListener, AdDownloadListener {
    public Activity activity;
    public AdConfig config;
    public SplashAdListener listener;
    public AdDownloadListener downloadListener;
    public NativeExpressAd expressAd;

    public SplashAdWrapper(Activity activity, AdConfig config, SplashAdListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            // Both null and empty input stop here, so no render starts and onSplashAdCreated is
            // never reported for this load.
            onError(config.type, -1005004003, "ads is empty");
            return;
        }
        // Only the first ad is used, and the rest of the list is ignored.
        expressAd = ads.get(0);
        expressAd.render();
    }

    @Override public void onRenderSuccess(NativeExpressAd ad) { if (listener != null) listener.onSplashAdCreated(this); }
    @Override public void onRenderFail(NativeExpressAd ad) { onError(config.type, -1005004004, "render fail"); }
    @Override public void onError(int adType, int errorCode, String errorMessage) { if (listener != null) listener.onError(adType, errorCode, errorMessage); }
    @Override public void onAdClicked(NativeExpressAd ad, View view) { if (listener != null) listener.onAdClicked(); }
    @Override public void onAdShow(NativeExpressAd ad) { if (listener != null) listener.onAdShow(); }

    @Override
    public void showIn(ViewGroup container) {
        // expressAd is null until a non-empty list has loaded, so showIn belongs after
        // onSplashAdCreated.
        container.addView(expressAd.getNativeExpressView());
    }

    @Override public void destroy() { if (expressAd != null) expressAd.destroy(); }
    @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) { if (downloadListener != null) downloadListener.onDownloadFinished(totalBytes, fileName, appName); }
    @Override public void onInstalled(String fileName, String appName) { if (downloadListener != null) downloadListener.onInstalled(fileName, appName); }
}
