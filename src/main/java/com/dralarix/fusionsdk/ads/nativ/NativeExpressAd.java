/*
 * Contract for a template ad: render it, then place its view.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

/**
 * 模板信息流广告
 */
public interface NativeExpressAd {
    void render();

    View getNativeExpressView();

    void destroy();
}
