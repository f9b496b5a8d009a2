/*
 * Returns the Pangle TTAdManager, initializing the SDK with the built config only when
 * TTAdSdk.getAdManager returns null.
 */
package com.dralarix.fusionsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 SDK 只初始化一次，返回其 TTAdManager
 */
public class TTAdInitializer {

    /**
     * Synchronized on the class, so two callers cannot both see null and initialize the SDK twice.
     */
    public static synchronized TTAdManager initTTAdSdk(TTAdConfig.Builder builder, int[] directDownloadNetworkType, Context context) {
        TTAdManager manager = TTAdSdk.getAdManager();
        return manager != null ? manager : TTAdSdk.init(context, builder.build());
    }
}
