/*
 * Adapts a splash ad to the native express interface. When a splash ad is created, it is wrapped
 * in a SplashExpressAd backed by a new FrameLayout and delivered as a one-item list. Show, click
 * and error callbacks forward to the native express listener, while load and close are ignored.
 * Download events pass to the optional downloadListener. getNativeExpressView shows the splash ad
 * into the frame, and render reports success at once.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.util.ArrayList;
import java.util.List;

public class SplashNativeExpressAdapter implements SplashAdListener, AdDownloadListener {

    public AdConfig config;
    public Activity activity;
    public NativeExpressAdListener listener;
    public SplashExpressAd expressAd;
    public AdDownloadListener downloadListener;

    public SplashNativeExpressAdapter(Activity activity, AdConfig config, NativeExpressAdListener listener) {
        this.config = config;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if(downloadListener != null)
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if(downloadListener != null)
            downloadListener.onInstalled(fileName, appName);
    }

    @Override
    public void onSplashAdCreated(SplashAd splashAd) {
        List<NativeExpressAd> expressAds = new ArrayList<>();
        // Each created ad replaces expressAd; show and click callbacks use the latest one.
        expressAd = new SplashExpressAd(activity, splashAd);
        expressAds.add(expressAd);
        if(listener != null)
            listener.onNativeExpressAdLoad(expressAds);
    }

    @Override
    public void onSplashAdLoad() {

    }

    @Override
    public void onError(int adType, int errorCode, String errorMessage) {
        if(listener != null)
            listener.onError(adType, errorCode, errorMessage);
    }

    @Override
    public void onAdShow() {
        if(listener != null)
            listener.onAdShow(expressAd);
    }

    @Override
    public void onAdClicked() {
        // Reads expressAd.container, so it relies on onSplashAdCreated having run; the frame is
        // passed as the clicked view.
        if(listener != null)
            listener.onAdClicked(expressAd, expressAd.container);
    }

    @Override
    public void onAdClosed() {
    }


    public class SplashExpressAd implements NativeExpressAd {

        public FrameLayout container;
        public SplashAd splashAd;

        public SplashExpressAd(Activity activity, SplashAd splashAd) {
            this.splashAd = splashAd;
            this.container = new FrameLayout(activity);
        }

        @Override
        public void destroy() {
            splashAd.destroy();
        }

        @Override
        public View getNativeExpressView() {
            // showIn is called every time this method is called, not only the first time.
            splashAd.showIn(container);
            return container;
        }

        @Override
        public void render() {
            // Reports success at once through the outer adapter's listener, without waiting on the
            // splash ad.
            listener.onRenderSuccess(this);
        }
    }
}
