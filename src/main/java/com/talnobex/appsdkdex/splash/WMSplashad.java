package com.talnobex.appsdkdex.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnobex.common.XAdSplashListener;
import com.talnobex.haoliang.HLWMSDKFactory;

/**
 * The app's splash ad: the fusion splash of the slot, requested through HLWMSDKFactory as soon as
 * this is built and shown in the container; its events go to the app's listener.
 */
public class WMSplashad {
    private XAdSplashListener listener;

    public WMSplashad(Activity activity, ViewGroup container, String appId, String appKey, String slotId, String channel,
                      XAdSplashListener splashListener) {
        this.listener = splashListener;
        listener.onAdRequest();
        new HLWMSDKFactory(activity, container, appId, slotId).splash(new XAdSplashListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onNoAd(String msg) {
                if (listener != null) listener.onNoAd(msg);
            }

            @Override
            public void onClick() {
                if (listener != null) listener.onClick();
            }

            @Override
            public void onExposure() {
                if (listener != null) listener.onExposure();
            }

            @Override
            public void onAdDismissed() {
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
