package com.talnobex.common;

/**
 * Events of a full-screen video ad.
 */
public interface XAdFullScreenVideoListener {
    void onAdLoad();

    void onExposure();

    void onClick();

    void onVideoComplete();

    void onSkippedVideo();

    void onAdClose();

    void onNoAD(String error);
}
