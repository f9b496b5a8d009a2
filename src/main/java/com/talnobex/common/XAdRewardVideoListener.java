package com.talnobex.common;

/**
 * Events of a rewarded video ad.
 */
public interface XAdRewardVideoListener {
    void onAdLoad();

    void onExposure();

    void onClick();

    void onRewarded(String reward);

    void onVideoComplete();

    void onAdClose();

    void onNoAD(String error);
}
