/*
 * Process-wide holder for the fusion server host, read from the fusion_service_host string
 * resource.
 */
package com.dralarix.fusionsdk;

import android.content.Context;

import com.welvizo.lollipopmr.R;

/**
 * SDK 配置：聚合服务器地址（设置 fusion_service_host）
 */
public class SdkConfigHolder {
    private static final SdkConfigHolder INSTANCE = new SdkConfigHolder();

    /**
     * Null until init is called, and each init call reads the resource again.
     */
    public String serverHost;

    public static SdkConfigHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        serverHost = context.getString(R.string.fusion_service_host);
    }
}
