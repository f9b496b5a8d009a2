/*
 * Loads native ads from the ADX platform's NativeAdLoader and passes them on as NativeAd objects.
 * loadAd starts a loader with the config's appId, slotId and channelId and makes this adapter its
 * listener. onNativeAdLoad wraps each XNativeAd in an XNativeAdWrapper, records the pair in ads,
 * and passes the wrapped list on. Show and click callbacks then look up the wrapper through ads,
 * so the listener receives the same objects it got at load.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.adxsdk.NativeAdLoader;
import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自有平台(ADX)信息流，XNativeAd 包成 NativeAd
 */
public class NativeAdAdapter implements XNativeAdListener {
    public Activity activity;
    public AdConfig config;
    public NativeAdListener listener;
    /**
     * Entries are added on each load and are keyed by the SDK's XNativeAd instance. An ad missing
     * from the map gives null in the show and click callbacks.
     */
    public Map<XNativeAd, NativeAd> ads = new HashMap<>();

    public NativeAdAdapter(Activity activity, AdConfig config, NativeAdListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    public void loadAd() {
        new NativeAdLoader(activity, config.appId, config.slotId, config.channelId, this).loadAd();
    }

    @Override
    public void onNativeAdLoad(List<XNativeAd> xads) {
        List<NativeAd> list = new ArrayList<>();
        for (XNativeAd x : xads) {
            NativeAd ad = new XNativeAdWrapper(x);
            ads.put(x, ad);
            list.add(ad);
        }
        if (listener != null) listener.onNativeAdLoad(list);
    }

    /**
     * Errors are reported with ad type 1, the value that WebNativeExpressLoader's switch routes to
     * this adapter.
     */
    @Override public void onError(int code, String msg) { if (listener != null) listener.onError(1, code, msg); }
    @Override public void onAdShow(XNativeAd ad) { if (listener != null) listener.onAdShow(ads.get(ad)); }
    @Override public void onAdClicked(XNativeAd ad, View view) { if (listener != null) listener.onAdClicked(ads.get(ad), view); }

    public static class XNativeAdWrapper implements NativeAd {
        public XNativeAd ad;

        public XNativeAdWrapper(XNativeAd ad) {
            this.ad = ad;
        }

        /**
         * ORs 0x1000000 (bit 24) into the ADX creative type. For example, type 2 becomes 0x1000002
         * (16777218).
         */
        @Override public int getCreativeType() { return 0x1000000 | ad.getCreativeType(); }
        @Override public String getTitle() { return ad.getTitle(); }
        @Override public String getDesc() { return ad.getDesc(); }
        @Override public String getIconUrl() { return ad.getIconUrl(); }
        @Override public String getImageUrl() { return ad.getImageUrl(); }
        @Override public List<String> getImageUrls() { return ad.getImageUrls(); }
        @Override public String getHtmlSnippet() { return ad.getHtmlSnippet(); }
        @Override public int getWidth() { return ad.getWidth(); }
        @Override public int getHeight() { return ad.getHeight(); }
        /**
         * The ADX SDK takes a list of clickable views, so the single view is wrapped in an
         * immutable one-element list.
         */
        @Override public void registerViewForInteraction(ViewGroup container, View clickableView) { ad.registerViewForInteraction(container, Collections.singletonList(clickableView)); }
        @Override public void resume() { }
        @Override public void destroy() { }
    }
}
