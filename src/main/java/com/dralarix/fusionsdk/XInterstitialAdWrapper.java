/*
 * Adapts an ADX XInterstitialAd to InterstitialAd. onInterstitialAdLoad stores the SDK's ad and
 * reports this wrapper as loaded, and show and destroy forward to that ad. Errors, shows, clicks
 * and closes are relayed to the InterstitialAdListener, with errors carrying ad type 1.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.adxsdk.ads.interstitial.XInterstitialAd;
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAdListener;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

/**
 * 自有平台(ADX)插屏
 */
public class XInterstitialAdWrapper implements InterstitialAd, XInterstitialAdListener {
    public Activity activity;
    public AdConfig adConfig;
    public InterstitialAdListener listener;
    public XInterstitialAd interstitialAd;

    public XInterstitialAdWrapper(Activity activity, AdConfig adConfig, InterstitialAdListener listener) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public void onInterstitialAdLoad(XInterstitialAd ad) {
        // show has no null check, so it may only be called after this callback has run; destroy
        // does check for null.
        interstitialAd = ad;
        if (listener != null) listener.onInterstitialAdLoad(this);
    }

    @Override public void onError(int code, String msg) { if (listener != null) listener.onError(1, code, msg); }
    @Override public void onAdShow() { if (listener != null) listener.onAdShow(); }
    @Override public void onAdClicked() { if (listener != null) listener.onAdClicked(); }
    @Override public void onAdClosed() { if (listener != null) listener.onAdClosed(); }
    @Override public void show(Activity activity) { interstitialAd.show(activity); }
    @Override public void destroy() { if (interstitialAd != null) interstitialAd.destroy(); }
}
