package com.talnobex.common;

/**
 * Events of a pop-up interstitial ad.
 */
public interface CSJWMInterListener {
    void onAdReady();

    void onExposure();

    void onClick();

    void onAdClose();

    void onNoAd(String error);
}
