package com.talnobex.csj.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle SDK once, with the first app id it is given, and hands out its manager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static synchronized void init(Context context, String appId) {
        if (sInit) return;
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .build());
        sInit = true;
    }

    public static TTAdManager get() {
        if (!sInit) throw new IllegalStateException("TTAdManagerHolder.init was not called");
        return TTAdSdk.getAdManager();
    }
}
