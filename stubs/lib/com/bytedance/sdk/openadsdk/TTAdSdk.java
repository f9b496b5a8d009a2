// Stand-in for the Pangle ad SDK (not served by any registry; not rebuilt): its entry point. init keeps the
// config and hands out the one manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        if (manager == null) manager = new TTAdManager(config);
        return manager;
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
