/*
 * Loads native ads through the com.qq.e NativeAD API and adapts each returned NativeADDataRef to
 * the SDK's own NativeAd interface. A caller builds the loader with an AdConfig and a
 * NativeAdListener, then calls loadAd. NativeAD reports back to this loader, which wraps the
 * results and passes them, or an error, to the listener. Exposure is reported by a
 * NativeExposureView placed inside the caller's container, and clicks by the click listener that
 * the wrapper sets on the caller's view.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通原生
 */
public class GdtNativeAdLoader  implements NativeAD.NativeAdListener{

    public NativeAD nativeAd;
    public AdConfig adConfig;
    public NativeAdListener listener;

    /**
     * NativeAD is created before the listener is assigned. Callbacks read the listener field only
     * when they fire, and each forward is skipped while it is null.
     */
    public GdtNativeAdLoader(Activity activity, AdConfig adConfig, NativeAdListener listener) {
        this.adConfig = adConfig;
        this.nativeAd = new NativeAD(activity, this.adConfig.appId, this.adConfig.slotId, this);
        this.listener = listener;
    }

    public void loadAd() {
        // adCount from the config is passed as the number of ads to request in one call.
        nativeAd.loadAD(adConfig.adCount);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // A null or empty list is treated as a failure, so the listener gets either a non-empty
        // list or an error. Every onError call in this class passes 2 as the first argument.
        if (null != list && !list.isEmpty()) {
            List<NativeAd> ads = new ArrayList<>();
            for (NativeADDataRef dataRef : list) {
                // Each wrapper is an inner instance, so show and click events reach this loader's
                // listener without extra wiring.
                ads.add(new NativeAdDataWrapper(dataRef));
            }
            if (null != listener) {
                listener.onNativeAdLoad(ads);
            }
        } else {
            if (null != listener) {
                listener.onError(2, -1003005001, "ads is empty");
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (null != listener) {
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        // An error for a single ad is reported in the same form as onNoAD, without naming which ad
        // failed.
        if (null != listener) {
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    public class NativeAdDataWrapper implements NativeAd, ViewLifeCycleListener, View.OnClickListener{
        public NativeADDataRef adRef;
        // 外部加载器，供曝光视图读取监听器
        final GdtNativeAdLoader outer = GdtNativeAdLoader.this;

        public NativeAdDataWrapper(NativeADDataRef ref) {
            this.adRef = ref;
        }

        @Override
        public void destroy() {

        }

        @Override
        public String getTitle() {
            return adRef.getTitle();
        }

        @Override
        public List<String> getImageUrls() {
            return adRef.getImgList();
        }

        @Override
        public String getDesc() {
            return adRef.getDesc();
        }

        @Override
        public int getCreativeType() {
            // The SDK's pattern type stays in the low bits and 0x2000000 is set over it; for
            // example, pattern type 1 yields 0x2000001.
            return 0x2000000 | (adRef.getAdPatternType());
        }

        @Override
        public String getIconUrl() {
            return adRef.getIconUrl();
        }

        @Override
        public String getImageUrl() {
            return adRef.getImgUrl();
        }

        @Override
        public String getHtmlSnippet() {
            return null;
        }

        @Override
        public int getWidth() {
            return adRef.getPictureWidth();
        }

        @Override
        public int getHeight() {
            return adRef.getPictureHeight();
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickableView) {
            // An exposure view already in the container is reused, and the loop stops at the first
            // match. Registering the same container again therefore does not stack extra views.
            NativeExposureView exposureView = null;
            int i = 0;
            for (; i < container.getChildCount(); ++i) {
                View child = container.getChildAt(i);
                if (child instanceof NativeExposureView) {
                    exposureView = (NativeExposureView)child;
                    break;
                }
            }
            if (null == exposureView) {
                // The new view is zero by zero, so it takes no space but still gets the attach
                // callback that reports exposure.
                exposureView = new NativeExposureView(container.getContext());
                container.addView(exposureView);
            }
            exposureView.setViewLifeCycleListener(this);
            // This replaces any click listener the view already had. A click goes to adRef first,
            // then to the loader's listener.
            clickableView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adRef.onClicked(view);
            if (null != listener) {
                listener.onAdClicked(this, view);
            }
        }

        public void onViewDetached(View view) {

        }

        @Override
        public void resume() {

        }
    }
}
