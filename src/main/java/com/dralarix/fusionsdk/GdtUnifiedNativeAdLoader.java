/*
 * Loads self-rendered native ads through the com.qq.e NativeUnifiedAD API and exposes each
 * NativeUnifiedADData as the SDK's NativeAd. loadAd starts the request, and onADLoaded wraps every
 * result and hands the list to the NativeAdListener, or reports an error. Each wrapper registers
 * itself as its ad's event listener, so exposure, click and per-ad errors reach the same listener.
 * Before binding, registerViewForInteraction makes sure the caller's container sits inside a
 * NativeAdContainer, and inserts one into the view tree when needed.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染广点通原生
 */
public class GdtUnifiedNativeAdLoader implements NativeADUnifiedListener {

    public NativeUnifiedAD nativeAd;
    public AdConfig adConfig;
    public NativeAdListener listener;

    public GdtUnifiedNativeAdLoader(Activity activity, AdConfig adConfig, NativeAdListener listener) {
        this.adConfig = adConfig;
        this.nativeAd = new NativeUnifiedAD(activity, this.adConfig.appId, this.adConfig.slotId, this);
        this.listener = listener;
    }

    public void loadAd() {
        // adCount from the config sets how many ads one request asks for.
        nativeAd.loadData(adConfig.adCount);
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // A null or empty result list becomes an error with 2 as the ad type, so the listener
        // never receives an empty list.
        if (null != list && !list.isEmpty()) {
            List<NativeAd> ads = new ArrayList<>();
            for (NativeUnifiedADData ad : list) {
                ads.add(new NativeUnifiedAdWrapper(ad));
            }
            if (null != listener) {
                listener.onNativeAdLoad(ads);
            }
        } else {
            if (null != listener) {
                listener.onError(2, -1003004001, "ads is empty");
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (null != listener) {
            listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    public class NativeUnifiedAdWrapper implements NativeAd, NativeADEventListener {
        public NativeUnifiedADData adData;

        public NativeUnifiedAdWrapper(NativeUnifiedADData data) {
            adData = data;
            // The wrapper becomes the event listener as soon as it is created, so show, click and
            // error callbacks for this ad all go through the methods below.
            adData.setNativeAdEventListener(this);
        }

        @Override
        public void destroy() {
            adData.destroy();
        }

        @Override
        public String getTitle() {
            return adData.getTitle();
        }

        @Override
        public List<String> getImageUrls() {
            return adData.getImgList();
        }

        @Override
        public String getDesc() {
            return adData.getDesc();
        }

        @Override
        public int getCreativeType() {
            // The pattern type keeps its low bits with 0x2000000 set over it; for example, pattern
            // type 2 gives 0x2000002.
            return 0x2000000 | (adData.getAdPatternType());
        }

        @Override
        public String getIconUrl() {
            return adData.getIconUrl();
        }

        @Override
        public String getImageUrl() {
            return adData.getImgUrl();
        }

        @Override
        public String getHtmlSnippet() {
            return null;
        }

        @Override
        public int getWidth() {
            return adData.getPictureWidth();
        }

        @Override
        public int getHeight() {
            return adData.getPictureHeight();
        }

        @Override
        public void onADExposed() {
            if (null != listener) {
                listener.onAdShow(this);
            }
        }

        @Override
        public void onADClicked() {
            if (null != listener) {
                // The SDK callback carries no view, so null is passed where the clicked view would
                // go.
                listener.onAdClicked(this, null);
            }
        }

        @Override
        public void onADError(AdError adError) {
            if (null != listener) {
                listener.onError(2, adError.getErrorCode(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADStatusChanged() {
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickableView) {
            // Only the single clickable view is handed to the SDK.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(clickableView);
            ViewGroup realContainer = null;
            ViewGroup parent = (ViewGroup) container.getParent();
            int index = -1;
            ViewGroup.LayoutParams oldLayoutParam = null;
            //有容器
            if (null != parent) {
                // If an earlier call already wrapped this container, its parent is that
                // NativeAdContainer and is reused, so repeated calls do not nest containers.
                if (parent instanceof NativeAdContainer) {
                    realContainer = (NativeAdContainer) parent;
                } else {
                    int count = parent.getChildCount();
                    // The container's position is recorded so the wrapper can take the same place
                    // among its siblings.
                    for (int i = 0; i < count; ++i) {
                        View v = parent.getChildAt(i);
                        if (v == container) {
                            index = i;
                            break;
                        }
                    }
                    // The old layout params are given to the wrapper, so the parent lays it out as
                    // it laid out the container, while the container fills the wrapper.
                    oldLayoutParam = container.getLayoutParams();
                    // The container must leave its parent before it is added to the new wrapper,
                    // because a view can have only one parent.
                    parent.removeView(container);
                    NativeAdContainer nativeAdContainer = new NativeAdContainer(container.getContext());
                    nativeAdContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    realContainer = nativeAdContainer;
                    parent.addView(nativeAdContainer, index, oldLayoutParam);
                }
            } else {
                // Without a parent there is nowhere to insert the wrapper, so the call fails with
                // an exception.
                throw new InvalidParameterException("container has no parent");
            }

            // Both paths that reach this line set realContainer to a NativeAdContainer, so the
            // cast holds.
            adData.bindAdToView(container.getContext(), (NativeAdContainer) realContainer, null, clickableViews);
        }

        @Override
        public void resume() {
            adData.resume();
        }
    }
}
