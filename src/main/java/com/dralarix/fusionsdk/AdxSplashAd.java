/*
 * Adapts an XSplashAd from AdxSDK to the SplashAd interface. loadAd starts a request with this
 * object as the SDK listener, and onSplashAdLoad stores the returned ad and reports creation.
 * showIn later hands a container to that stored ad. Every SDK event is forwarded to the
 * SplashAdListener given to the constructor, and is skipped when that listener is null.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.adxsdk.ads.splash.XSplashAd;
import com.dralarix.adxsdk.ads.splash.XSplashAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class AdxSplashAd implements SplashAd,
        XSplashAdListener {

    public Activity activity;
    /**
     * Null until onSplashAdLoad runs; showIn depends on it being set.
     */
    public XSplashAd splashAd;
    public AdConfig adParams;
    public SplashAdListener listener;

    public AdxSplashAd(Activity activity, AdConfig config, SplashAdListener callback) {
        this.adParams = config;
        this.activity = activity;
        this.listener = callback;
    }

    /**
     * Call after construction; results arrive only through the callbacks below.
     */
    public void loadAd() {
        AdxSDK.loadSplashAd(activity, adParams.channelId, adParams.appId, adParams.slotId, this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onSplashAdLoad(XSplashAd ad) {
        splashAd = ad;
        if (listener != null) {
            // Callers should wait for this before calling showIn, since this is the point where
            // splashAd becomes non-null.
            listener.onSplashAdCreated(this);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            // Errors from this class carry 1 as the first argument, where the Gdt wrappers pass 2
            // and the Toutiao wrappers pass 3.
            listener.onError(1, code, message);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null){
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null){
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null){
            listener.onAdClosed();
        }
    }

    @Override
    public void showIn(ViewGroup container) {
        if (container != null){
            // Clears whatever the container held so the ad view is its only child; a null
            // container does nothing.
            container.removeAllViews();
            splashAd.showIn(container);
        }
    }
}
