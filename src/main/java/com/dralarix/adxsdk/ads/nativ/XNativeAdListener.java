package com.dralarix.adxsdk.ads.nativ;

import android.view.View;

import java.util.List;

/**
 * 信息流广告生命周期监听
 */
public interface XNativeAdListener {

    void onNativeAdLoad(List<XNativeAd> ads);

    void onError(int code, String msg);

    void onAdShow(XNativeAd ad);

    void onAdClicked(XNativeAd ad, View view);
}
