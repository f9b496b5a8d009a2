package com.talnobex.common;

/**
 * Events of a native express ad loaded into a container.
 */
public interface XAdNativeExpressListener {
    void onAdReady();

    void onExposure();

    void onClick();

    void onNoAd(String error);
}
