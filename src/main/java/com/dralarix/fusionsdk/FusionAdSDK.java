/*
 * Public entry point for loading each ad format. Every load method builds an AdConfig from the
 * caller's AdCode and hands it to AdRequester.requestConfig, together with the code id and a
 * format-specific loader or waterfall. That loader receives the fetched configuration and reports
 * to the caller's listener. All calls are static, and init forwards to SdkManager. Only the splash
 * path returns its manager to the caller. The other formats give the caller no handle and report
 * only through the listener.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;
import com.dralarix.fusionsdk.model.AdCode;

/**
 * 聚合广告入口：按广告位向服务器取配置，交给对应的瀑布流加载器
 */
public class FusionAdSDK {

    /**
     * Only forwards to SdkManager.init. DeviceSnapshot reads SdkManager.appContext for its
     * installPkg field.
     */
    public static void init(Activity activity) {
        SdkManager.init(activity);
    }

    public static SplashAdManager loadSplashAd(Activity activity, AdCode adCode, SplashAdListener listener) {
        // The manager is built before the request so it can be returned at once and also passed as
        // the request's callback target.
        SplashAdManager manager = new SplashAdManager(activity, listener);
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), manager);
        return manager;
    }

    public static void loadBannerAd(Activity activity, AdCode adCode, BannerAdListener listener) {
        // The code id goes to requestConfig separately, because toConfig does not copy it into the
        // AdConfig.
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), new BannerAdLoader(activity, listener));
    }

    public static void loadInterstitialAd(Activity activity, AdCode adCode, InterstitialAdListener listener) {
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), new InterstitialWaterfall(activity, listener));
    }

    public static void loadNativeAd(Activity activity, AdCode adCode, NativeAdListener listener) {
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), new NativeAdLoader(activity, listener));
    }

    public static void loadNativeExpressAd(Activity activity, AdCode adCode, NativeExpressAdListener listener) {
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), new NativeExpressAdLoader(activity, listener));
    }

    public static void loadRewardVideoAd(Activity activity, AdCode adCode, RewardVideoAdListener listener) {
        AdRequester.requestConfig(activity, adCode.codeId, toConfig(adCode), new RewardVideoLoader(activity, listener));
    }

    // 调用方的取值：广告数、方向、图片尺寸、模板尺寸
    private static AdConfig toConfig(AdCode adCode) {
        AdConfig config = new AdConfig();
        config.adCount = adCode.adCount;
        config.screenType = adCode.orientation;
        config.width = adCode.imgAcceptedWidth;
        config.height = adCode.imgAcceptedHeight;
        config.expressViewWidth = adCode.expressViewAcceptedWidth;
        config.expressViewHeight = adCode.expressViewAcceptedHeight;
        return config;
    }
}
