/*
 * Requests feed ads from the openadsdk library and exposes each one as a NativeAd to a
 * NativeAdListener. loadAd initialises the SDK, asks for config.adCount ads at the configured
 * image size and receives the answer in onError or onFeedAdLoad. A FeedAd wrapper reports clicks
 * and shows only after registerViewForInteraction attaches it to views. Download completion and
 * install go to downloadListener from construction on. Errors carry type 3.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FeedAdLoader implements TTAdNative.FeedAdListener {

    public AdConfig config;
    public Activity activity;
    public NativeAdListener listener;

    public void loadAd() {
        Context appContext = activity.getApplicationContext();
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(config.appId)
                .useTextureView(true)
                .appName(config.appName);
        TTAdNative ttAdNative = TTAdInitializer.initTTAdSdk(builder, new int[]{}, appContext).createAdNative(activity);
        // No express view size is set here, only the image size from the configuration.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.slotId)
                .setSupportDeepLink(true)
                .setAdCount(config.adCount)
                .setImageAcceptedSize(config.width, config.height)
                .build();
        ttAdNative.loadFeedAd(adSlot, this);
    }

    public FeedAdLoader(Activity activity, AdConfig adConfig, NativeAdListener listener) {
        this.config = adConfig;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(3, code, message);
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        // The listener gets either a non-empty list or an error, never an empty list.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onError(3, -1003002001, "ads is empty");
            }
        } else {
            List<NativeAd> nativeAds = new ArrayList<NativeAd>();
            for (TTFeedAd feedAd : list) {
                nativeAds.add(new FeedAd(feedAd));
            }
            if (listener != null) {
                listener.onNativeAdLoad(nativeAds);
            }
        }
    }

    /**
     * Wraps one feed ad as a NativeAd; each callback passes the wrapper as the ad.
     */
    public class FeedAd implements NativeAd, TTNativeAd.AdInteractionListener, TTAppDownloadListener {
        public TTFeedAd feedAd;

        public FeedAd(TTFeedAd feedAd) {
            this.feedAd = feedAd;
            // Only the download listener is set here; interaction events need
            // registerViewForInteraction.
            this.feedAd.setDownloadListener(this);
        }

        @Override
        public int getCreativeType() {
            // Keeps the image mode in the low bits and sets 0x3000000 on top, so image mode 3
            // gives 0x3000003.
            return feedAd.getImageMode() | 0x3000000;
        }

        @Override
        public String getTitle() {
            return feedAd.getTitle();
        }

        @Override
        public String getDesc() {
            return feedAd.getDescription();
        }

        @Override
        public String getIconUrl() {
            return feedAd.getIcon().getImageUrl();
        }

        @Override
        public int getWidth() {
            // Returns the requested width from the configuration, not a size read from the
            // creative; getHeight does the same.
            return config.width;
        }

        @Override
        public int getHeight() {
            return config.height;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View root) {
            // Passes this wrapper as the interaction listener, which is what enables onAdClicked,
            // onAdCreativeClick and onAdShow below.
            feedAd.registerViewForInteraction(container, root, this);
        }

        @Override
        public String getImageUrl() {
            // a video creative has no image
            return feedAd.getImageList().isEmpty() ? null : feedAd.getImageList().get(0).getImageUrl();
        }

        @Override
        public List<String> getImageUrls() {
            // Keeps the SDK's image order; an empty image list gives an empty list, not null.
            List<String> urls = new ArrayList<String>();
            for (TTImage img : feedAd.getImageList()) {
                urls.add(img.getImageUrl());
            }
            return urls;
        }

        @Override
        public String getHtmlSnippet() {
            return null;
        }

        /**
         * destroy and resume are both empty, so neither one reaches the wrapped feed ad.
         */
        @Override
        public void destroy() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            if (listener != null) {
                listener.onAdClicked(this, view);
            }
        }

        /**
         * A creative click is reported the same way as a plain click, so the listener cannot tell
         * them apart.
         */
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            if (listener != null) {
                listener.onAdClicked(this, view);
            }
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            if (listener != null) {
                listener.onAdShow(this);
            }
        }

        /**
         * Download progress states are ignored; only completion and install are forwarded.
         */
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        /**
         * downloadListener is read for each event, so assigning it after construction still takes
         * effect for later events.
         */
        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (downloadListener != null) {
                downloadListener.onDownloadFinished(totalBytes, fileName, appName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (downloadListener != null) {
                downloadListener.onInstalled(fileName, appName);
            }
        }
    }

    /**
     * Optional; when it is null, download completion and install events are dropped.
     */
    public AdDownloadListener downloadListener;
}
