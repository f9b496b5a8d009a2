package com.dralarix.adxsdk.ads.banner;

import android.view.View;

/**
 * 横幅广告生命周期监听
 */
public interface XBannerAdListener {

    void onBannerAdLoad(XBannerAd ad);

    void onAdClicked(View view);

    void onAdShow();

    void onError(int code, String msg);
}
