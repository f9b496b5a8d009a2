/*
 * Static front for the adx formats. Each load call builds one SplashAdImpl, BannerAdImpl or
 * InterstitialAdImpl around its own NativeAdLoader and starts it with loadAd; that object then
 * hands results to the caller's listener. init only calls NetConfig.init and leaves its context
 * unused.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.content.Context;

import com.dralarix.adxsdk.ads.banner.XBannerAdListener;
import com.dralarix.adxsdk.ads.interstitial.XInterstitialAdListener;
import com.dralarix.adxsdk.ads.splash.XSplashAdListener;

/**
 * 自有广告平台(ADX)入口：开屏、横幅、插屏广告都基于 NativeAdLoader 请求的广告
 */
public class AdxSDK {

    public static void init(Context context) {
        NetConfig.init();
    }

    public static void loadSplashAd(Activity activity, String channelId, String appId, String slotId, XSplashAdListener listener) {
        // Callers pass the channel first, but the impl constructors take app id, slot, then
        // channel.
        SplashAdImpl splashAd = new SplashAdImpl(activity, appId, slotId, channelId, listener);
        splashAd.nativeLoader.loadAd();
    }

    public static void loadBannerAd(Activity activity, String channelId, String appId, String slotId, XBannerAdListener listener) {
        BannerAdImpl bannerAd = new BannerAdImpl(activity, appId, slotId, channelId, listener);
        bannerAd.nativeLoader.loadAd();
    }

    public static void loadInterstitialAd(Activity activity, String channelId, String appId, String slotId, XInterstitialAdListener listener) {
        InterstitialAdImpl interstitialAd = new InterstitialAdImpl(activity, appId, slotId, channelId, listener);
        interstitialAd.nativeLoader.loadAd();
    }
}
