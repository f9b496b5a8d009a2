/*
 * Adapts the TTAdNative express-ad load callbacks to the SDK's own NativeExpressAd and
 * NativeExpressAdListener types. On a successful load each TTNativeExpressAd is wrapped in an
 * ExpressAdWrapper, which registers itself as that ad's interaction and download listener. Later
 * show, click, render and download events then come back through the loader's shared listener and
 * downloadListener fields. Load errors, an empty result and render failures all reach
 * listener.onError with 3 as its first argument.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressLoader implements TTAdNative.NativeExpressAdListener {

    public Activity activity;
    public AdConfig config;
    public NativeExpressAdListener listener;
    /**
     * Not set by the constructor; until a caller assigns it, download-finished and installed
     * events are dropped.
     */
    public AdDownloadListener downloadListener;

    public NativeExpressLoader(Activity activity, AdConfig config, NativeExpressAdListener listener) {
        this.config = config;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            // The ad SDK's own error code and message pass through unchanged.
            listener.onError(3, code, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
        // A null or empty list becomes an error, so the listener's load callback is only called
        // with at least one ad.
        if (ttNativeExpressAds == null || ttNativeExpressAds.isEmpty()) {
            if (listener != null) {
                listener.onError(3, -1003008001, "ads is empty");
            }
            return;
        }
        // Wrappers keep the order of the list the ad SDK returned.
        List<NativeExpressAd> ads = new ArrayList<>();
        for (TTNativeExpressAd ttAd : ttNativeExpressAds) {
            ads.add(new ExpressAdWrapper(ttAd));
        }
        if (listener != null) {
            listener.onNativeExpressAdLoad(ads);
        }
    }

    public class ExpressAdWrapper implements NativeExpressAd, TTNativeExpressAd.ExpressAdInteractionListener, TTAppDownloadListener {

        public TTNativeExpressAd nativeAd;

        public ExpressAdWrapper(TTNativeExpressAd nativeAd) {
            this.nativeAd = nativeAd;
            // Registering in the constructor routes this ad's events to this wrapper from the
            // moment it is created, before render is called.
            this.nativeAd.setExpressInteractionListener(this);
            this.nativeAd.setDownloadListener(this);
        }

        @Override
        public View getNativeExpressView() {
            return nativeAd.getExpressAdView();
        }

        @Override
        public void render() {
            // The result arrives later through onRenderSuccess or onRenderFail below, not as a
            // return value.
            nativeAd.render();
        }

        @Override
        public void destroy() {
            nativeAd.destroy();
        }

        // TTAppDownloadListener
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        }

        // TTAppDownloadListener
        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (downloadListener != null) {
                downloadListener.onDownloadFinished(totalBytes, fileName, appName);
            }
        }

        // TTAppDownloadListener
        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        }

        // TTAppDownloadListener
        @Override
        public void onInstalled(String fileName, String appName) {
            if (downloadListener != null) {
                downloadListener.onInstalled(fileName, appName);
            }
        }

        // TTAppDownloadListener
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        }

        // TTAppDownloadListener
        @Override
        public void onIdle() {
        }

        // ExpressAdInteractionListener
        @Override
        public void onAdClicked(View view, int type) {
            // The clicked view is passed on; the click type is dropped.
            if (listener != null) {
                listener.onAdClicked(this, view);
            }
        }

        // ExpressAdInteractionListener
        @Override
        public void onAdShow(View view, int type) {
            if (listener != null) {
                listener.onAdShow(this);
            }
        }

        // ExpressAdInteractionListener
        @Override
        public void onRenderFail(View view, String message, int code) {
            if (listener != null) {
                // Example: message "bad size" with code 107 reaches the listener as onError(3,
                // 107, "render fail bad size").
                listener.onError(3, code, "render fail " + message);
            }
        }

        // ExpressAdInteractionListener
        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // The rendered width and height are not forwarded; the listener only gets the wrapper.
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        }
    }
}
