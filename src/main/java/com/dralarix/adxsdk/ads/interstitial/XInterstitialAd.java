package com.dralarix.adxsdk.ads.interstitial;

import android.app.Activity;

/**
 * 插屏广告，加载成功后由调用方在某个 Activity 上弹出
 */
public interface XInterstitialAd {

    void show(Activity activity);

    void destroy();
}
