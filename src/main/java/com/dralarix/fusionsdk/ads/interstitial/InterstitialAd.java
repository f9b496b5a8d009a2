/*
 * Contract for an interstitial that is shown on an activity and then destroyed.
 */
package com.dralarix.fusionsdk.ads.interstitial;

import android.app.Activity;

/**
 * 插屏广告
 */
public interface InterstitialAd {
    void show(Activity activity);

    void destroy();
}
