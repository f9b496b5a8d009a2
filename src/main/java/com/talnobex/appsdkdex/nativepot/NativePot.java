package com.talnobex.appsdkdex.nativepot;

import android.content.Context;
import android.util.Log;

import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.XAdNativePotListener;
import com.talnobex.csj.CSJWMNativeSDKFactory;

/**
 * A native feed ad for the app: requested through CSJWMNativeSDKFactory as soon as it is built; each
 * ad arrives as the factory's NativeWmResponse, which the app renders and reports exposure and clicks
 * through.
 */
public class NativePot {

    public NativePot(Context context, String appId, String appKey, String slotId, String channel,
                     XAdNativePotListener listener) {
        listener.onAdRequest();
        new CSJWMNativeSDKFactory(context, appId, slotId).nativeAd(listener::onNativepresent, new NativeUpLoad() {
            @Override
            public void errorUpload() {
                listener.onNoAD("no ad");
            }

            @Override
            public void clickUpload() {
                Log.d("NativePot", "click " + slotId);
            }

            @Override
            public void showUpload() {
                Log.d("NativePot", "show " + slotId);
            }
        });
    }
}
