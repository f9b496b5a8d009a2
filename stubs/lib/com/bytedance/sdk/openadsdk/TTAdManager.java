// Stand-in for the Pangle ad SDK (not served by any registry; not rebuilt): makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdConfig getConfig() {
        return config;
    }

    public TTAdNative createAdNative(Context context) {
        return new PlaceholderAdNative(context);
    }
}
