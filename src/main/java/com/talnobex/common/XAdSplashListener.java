package com.talnobex.common;

/**
 * Events of a splash ad shown to the app.
 */
public interface XAdSplashListener {
    void onAdRequest();

    void onExposure();

    void onClick();

    void onNoAd(String error);

    void onAdDismissed();
}
