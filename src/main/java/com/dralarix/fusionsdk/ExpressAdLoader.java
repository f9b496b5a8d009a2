/*
 * Requests native express ads from the openadsdk library and hands them to a
 * NativeExpressAdListener. loadAd initialises the SDK with the configured app id and name, sizes
 * the request from the configuration and registers this loader as the SDK's listener. Each
 * returned ad is wrapped in an ExpressAd. The wrapper forwards click, show and render results to
 * the same listener, and download completion and install to downloadListener. Errors carry type 3.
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
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdLoader implements TTAdNative.NativeExpressAdListener {
    public AdConfig config;
    public Activity activity;
    public NativeExpressAdListener listener;

    public void loadAd() {
        Context appContext = activity.getApplicationContext();
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(config.appId)
                .useTextureView(true)
                .appName(config.appName);
        TTAdNative ttAdNative = TTAdInitializer.initTTAdSdk(builder, new int[]{}, appContext).createAdNative(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // An unset width falls back to the screen width in dp, for example 1080 px at density 2.0
        // gives 540. An unset height is sent as 0.
        float expressViewWidth = this.config.expressViewWidth > 0 ? this.config.expressViewWidth : metrics.widthPixels / metrics.density;
        float expressViewHeight = this.config.expressViewHeight > 0 ? this.config.expressViewHeight : 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.config.slotId)
                .setSupportDeepLink(true)
                .setAdCount(this.config.adCount)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(this.config.width, this.config.height)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, this);
    }

    public ExpressAdLoader(Activity activity, AdConfig adConfig, NativeExpressAdListener listener) {
        this.config = adConfig;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(3, code, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A successful answer with no ads still reaches the listener, as an error.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onError(3, -1003003001, "ads is empty");
            }
        } else {
            List<NativeExpressAd> expressAds = new ArrayList<NativeExpressAd>();
            for (TTNativeExpressAd ad : list) {
                // Each wrapper registers itself for its ad's interaction and download events while
                // it is being built.
                expressAds.add(new ExpressAd(ad));
            }
            if (listener != null) {
                listener.onNativeExpressAdLoad(expressAds);
            }
        }
    }

    /**
     * Adapts one SDK express ad to NativeExpressAd. Events carry the wrapper itself as the ad
     * argument, not the SDK ad.
     */
    public class ExpressAd implements NativeExpressAd, TTNativeExpressAd.ExpressAdInteractionListener, TTAppDownloadListener {
        public TTNativeExpressAd expressAd;

        public ExpressAd(TTNativeExpressAd ttAd) {
            this.expressAd = ttAd;
            this.expressAd.setExpressInteractionListener(this);
            this.expressAd.setDownloadListener(this);
        }

        @Override
        public void render() {
            expressAd.render();
        }

        @Override
        public void destroy() {
            expressAd.destroy();
        }

        @Override
        public View getNativeExpressView() {
            return expressAd.getExpressAdView();
        }

        @Override
        public void onAdClicked(View view, int type) {
            if (listener != null) {
                listener.onAdClicked(this, view);
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            if (listener != null) {
                listener.onAdShow(this);
            }
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            if (listener != null) {
                listener.onRenderFail(this);
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        }

        /**
         * Download progress states are not passed on; only completion and install are.
         */
        @Override
        public void onIdle() {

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
            // downloadListener is read when the event arrives, so it may be assigned after
            // construction as long as it is set before the download ends.
            if (downloadListener != null) {
                downloadListener.onDownloadFinished(totalBytes, fileName, appName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (downloadListener != null) {
                downloadListener.onInstalled(fileName, appName);
            }
        }
    }

    /**
     * Optional; when it is null, download completion and install events are dropped.
     */
    public AdDownloadListener downloadListener;
}
