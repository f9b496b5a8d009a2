package com.dralarix.adxsdk.ads.interstitial;

/**
 * 插屏广告生命周期监听
 */
public interface XInterstitialAdListener {

    void onInterstitialAdLoad(XInterstitialAd ad);

    void onError(int code, String msg);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
