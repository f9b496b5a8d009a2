package com.dralarix.adxsdk.ads.banner;

import android.view.View;

/**
 * 横幅广告，调用方把 getBannerView 放进自己的布局
 */
public interface XBannerAd {

    View getBannerView();
}
