package com.talnobex.appsdkdex.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.adxsdk.ads.splash.XSplashAd;
import com.dralarix.adxsdk.ads.splash.XSplashAdListener;
import com.talnobex.common.XAdSplashListener;

/**
 * The app's splash ad: requested from the ad exchange as soon as it is built and shown in the
 * container once loaded; its events go to the app's listener.
 */
public class WMSplashad {
    private XAdSplashListener listener;

    public WMSplashad(Activity activity, ViewGroup container, String appId, String appKey, String slotId, String channel,
                      XAdSplashListener splashListener) {
        this.listener = splashListener;
        AdxSDK.init(activity);
        listener.onAdRequest();
        AdxSDK.loadSplashAd(activity, channel, appId, slotId, new XSplashAdListener() {
            @Override
            public void onSplashAdLoad(XSplashAd ad) {
                if (listener != null) {
                    ad.showIn(container);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) listener.onNoAd(code + ":" + msg);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onClick();
            }

            @Override
            public void onAdShow() {
                if (listener != null) listener.onExposure();
            }

            @Override
            public void onAdClosed() {
                if (listener != null) listener.onAdDismissed();
            }
        });
    }

    /**
     * Called when the screen goes away: later events of the ad are not passed on.
     */
    public void wmSplashOnDestroy() {
        listener = null;
    }
}
