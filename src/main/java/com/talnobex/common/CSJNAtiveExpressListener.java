package com.talnobex.common;

/**
 * Events of an express feed ad loaded into a container.
 */
public interface CSJNAtiveExpressListener {
    void onAdReady();

    void onExposure();

    void onClick();

    void onNoAd(String error);
}
