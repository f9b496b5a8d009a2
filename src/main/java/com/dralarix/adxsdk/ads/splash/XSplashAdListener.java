package com.dralarix.adxsdk.ads.splash;

/**
 * 开屏广告生命周期监听
 */
public interface XSplashAdListener {

    void onSplashAdLoad(XSplashAd ad);

    void onError(int code, String msg);

    void onAdClicked();

    void onAdShow();

    /**
     * 倒计时结束或点击跳过
     */
    void onAdClosed();
}
