/*
 * Loads one template (express) ad into a caller-supplied container and forwards its lifecycle
 * events to a CSJNAtiveExpressListener. nativeExpressAd initialises the shared ad manager, creates
 * a TTAdNative on first use, and requests a slot sized by SizeSet. On load it keeps the first ad,
 * attaches an interaction listener and calls render. The container is filled only when rendering
 * succeeds, and any Throwable raised while starting the request is reported to the listener as no
 * ad.
 */
package com.talnobex.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.talnobex.common.CSJNAtiveExpressListener;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

import java.util.List;

public class CSJWMExpressSDKFactory {
    private boolean show_log=true;
    private Activity activity;
    private ViewGroup mViewgroup;
    private TTAdNative mTTAdNative;
    private String mSlotId;
    private String mAppId;
    private int adCount;
    private TTNativeExpressAd mTTAd;
    /**
     * The activity is used both to initialise the ad manager and to create the TTAdNative, and the
     * view group is the container that receives the rendered ad view.
     */
    public CSJWMExpressSDKFactory(Activity activity, ViewGroup viewGroup, String appId, String slotId, int adCount) {
        this.activity=activity;
        this.mViewgroup=viewGroup;
        this.mAppId=appId;
        this.mSlotId=slotId;
    }
    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("CSJWMExpressSDKFactory", msg);
        }
    }
    /**
     * The accepted size comes from the static SizeSet values, so every instance asks for the same
     * dimensions; if the builder throws, null is returned and passed on to the load call.
     */
    private AdSlot initAdSlot(String posId, int adCount) {
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告id
                    .setAdCount(1) //请求的条数为1
                    .setExpressViewAcceptedSize(SizeSet.nativeWidth,SizeSet.nativeHeight)  //广告的宽高
                    .setSupportDeepLink(true)
                    .build();
        } catch (Throwable e) {

        }
        return adSlot;
    }

    public void nativeExpressAd(final CSJNAtiveExpressListener wmExpressListener) {
        try {
            TTAdManagerHolder.init(activity, mAppId);
            // Created once per instance and reused by later calls, while TTAdManagerHolder.init
            // still runs on every call.
            if (mTTAdNative == null) {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            }
            AdSlot adSlot=initAdSlot(mSlotId,3);
            mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    LogUtil("onError"+s);
                    wmExpressListener.onNoAd(s);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty result returns silently, so the listener gets neither
                    // onAdReady nor onNoAd for that request.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // onAdReady is sent before rendering, so a render failure can still follow
                    // with onNoAd for the same load.
                    wmExpressListener.onAdReady();
                    LogUtil("onNativeExpressAdLoad"+list.size());
                    // Only the first ad is kept, and each later load overwrites mTTAd.
                    mTTAd = list.get(0);
                    mTTAd.setSlideIntervalTime(0);
                    mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            LogUtil("onAdClicked");
                            wmExpressListener.onClick();
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            LogUtil("onAdShow");
                            wmExpressListener.onExposure();
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            LogUtil("onRenderFail--"+s);
                            wmExpressListener.onNoAd("msg:"+s+"--code:"+i);
                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            LogUtil("onRenderSuccess");
                            // Clearing first leaves the new ad as the container's only child, so
                            // repeated loads do not stack views.
                            mViewgroup.removeAllViews();
                            mViewgroup.addView(view);
                        }
                    });

                    // The view is added only from onRenderSuccess, not here.
                    mTTAd.render();
                }
            });
        } catch (Throwable e) {
            LogUtil("Throwable"+e.toString());
            // Failures before or while issuing the request, such as ad manager setup, reach the
            // listener as a fixed no-ad message.
            if (wmExpressListener!=null){
                wmExpressListener.onNoAd("暂无广告");
            }

        }
    }
}
