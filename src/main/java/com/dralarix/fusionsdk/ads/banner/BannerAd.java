/*
 * Gives a banner's view for placement and a destroy call to release it.
 */
package com.dralarix.fusionsdk.ads.banner;

import android.view.View;

/**
 * 横幅广告
 */
public interface BannerAd {
    View getBannerView();

    void destroy();
}
