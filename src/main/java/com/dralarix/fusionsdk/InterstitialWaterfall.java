/*
 * Requests every interstitial slot of a group at the same time and delivers at most one ad: the
 * loaded ad with the lowest slot index, once all lower slots have failed or timed out. onSuccess
 * receives the groups and starts group 0. loadCurrentGroup resets the per-group state and starts
 * each supported slot with its own InterstitialSlotListener, which carries its group index, slot
 * index and a timeout. The slot listeners share loadedAds, failedIndexes, currentIndex and
 * finished with this object. They move currentIndex past failed slots and switch to the next group
 * when every slot of the group has failed. When no group is left, the caller's listener receives
 * one error.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求一组插屏广告，直到其中之一返回，其它忽略
 */
public class InterstitialWaterfall implements AdLoadCallback {
    public Activity activity;
    public InterstitialAdListener listener;
    public List<List<AdConfig>> adGroups;
    public int groupIndex; // 当前加载第几组广告
    public int adIndex; // 当前组内当前加载到了第几个广告
    public SparseArray<InterstitialAd> loadedAds = new SparseArray<>(); // index/ad
    /**
     * Slot indexes of the current group that failed or timed out. Its size is compared with
     * adIndex to detect a group in which every slot failed.
     */
    public List<Integer> failedIndexes = new ArrayList<>();
    /**
     * The slot whose result is awaited now. It only moves forward, past failed slots, and a loaded
     * ad is delivered only when it sits at this index.
     */
    public int currentIndex;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;

    public InterstitialWaterfall(Activity activity, InterstitialAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        finished = false;
    }

    /**
     * Set once an ad has been delivered, and only the constructor clears it. After that, any later
     * result from any group is destroyed instead of delivered.
     */
    public boolean finished;

    @Override
    public void onFailure(int code, String msg) {
        // The failure is forwarded with 0 as the ad type, and no group is requested.
        InterstitialAdListener callback = this.listener;
        if (null != callback) {
            callback.onError(0, code, msg);
        }
    }

    @Override
    public void onSuccess(List<List<AdConfig>> adGroups) {
        groupIndex = 0;
        this.adGroups = adGroups;
        loadCurrentGroup();
    }

    public final void loadCurrentGroup() {
        if (groupIndex < adGroups.size()) {
            List<AdConfig> adGroup = adGroups.get(groupIndex);
            adIndex = 0;
            currentIndex = 0;
            // Results of an earlier group are cleared here. Slot listeners from that group compare
            // their own groupIndex with the current one and drop any later callbacks.
            loadedAds.clear();
            failedIndexes.clear();
            requesting = true;

            // adIndex counts only started slots. Unsupported configs reach continue before the
            // increment, so slot indexes stay dense from 0.
            for (AdConfig adConfig : adGroup) {
                if (adConfig.adType == 2) {
                    if (adConfig.type == 2) {
                        if (adConfig.version == 1) {
                            InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                            GdtInterstitialAd iad = new GdtInterstitialAd(activity, adConfig, callback);
                            // The timeout is posted before the load call, so a result delivered
                            // synchronously still cancels it.
                            callback.scheduleTimeout();
                            iad.interstitialAD.loadAD();
                        } else if (adConfig.version == 2) {
                            InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                            QQInterstitialWrapper iad = new QQInterstitialWrapper(activity, adConfig, callback);
                            callback.scheduleTimeout();
                            iad.interstitialAD.loadAD();
                        } else {
                            // 不支持的配置不计入本组
                            continue;
                        }
                    } else if (adConfig.type == 3) {
                        if (adConfig.version == 0) {
                            InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                            TTInteractionAdWrapper iad = new TTInteractionAdWrapper(activity, adConfig, callback);
                            // The same slot listener also receives download and install events for
                            // this slot.
                            iad.downloadListener = callback;
                            callback.scheduleTimeout();
                            Context applicationContext = iad.activity.getApplicationContext();
                            TTAdNative adNative = TTAdInitializer.initTTAdSdk(new TTAdConfig.Builder().appId(iad.adConfig.appId)
                                    .useTextureView(true).appName(iad.adConfig.appName), new int[]{}, applicationContext)
                                    .createAdNative(iad.activity);
                            AdSlot.Builder slotBuilder = new AdSlot.Builder().setCodeId(iad.adConfig.slotId).setSupportDeepLink(true);
                            adNative.loadInteractionAd(slotBuilder.setImageAcceptedSize(iad.adConfig.width, iad.adConfig.height).build(), iad);
                        } else {
                            InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                            TTExpressAdWrapper iad = new TTExpressAdWrapper(activity, adConfig, callback);
                            iad.downloadListener = callback;
                            callback.scheduleTimeout();
                            Context applicationContext = iad.activity.getApplicationContext();
                            TTAdNative adNative = TTAdInitializer.initTTAdSdk(new TTAdConfig.Builder().appId(iad.adConfig.appId)
                                    .useTextureView(true).appName(iad.adConfig.appName), new int[]{}, applicationContext)
                                    .createAdNative(iad.activity);
                            DisplayMetrics displayMetrics = iad.activity.getResources().getDisplayMetrics();
                            float expressWidth = iad.adConfig.expressViewWidth;
                            // The negated test also treats NaN as unset. With 1080 px at density
                            // 3.0, the fallback is 360 dp.
                            if (!(expressWidth > 0.0F)) {
                                // 未配置宽度时使用屏幕宽度(dp)
                                expressWidth = displayMetrics.widthPixels / displayMetrics.density;
                            }
                            float expressHeight = iad.adConfig.expressViewHeight;
                            if (!(expressHeight > 0.0F)) {
                                // Non-positive and NaN heights are both sent as 0.
                                expressHeight = 0.0F;
                            }
                            AdSlot.Builder slotBuilder = new AdSlot.Builder().setNativeAdType(2).setCodeId(iad.adConfig.slotId)
                                    .setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(expressWidth, expressHeight);
                            adNative.loadInteractionExpressAd(slotBuilder.setImageAcceptedSize(iad.adConfig.width, iad.adConfig.height).build(), iad);
                        }
                    } else if (adConfig.type == 1) {
                        InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                        XInterstitialAdWrapper iad = new
                                XInterstitialAdWrapper(activity, adConfig, callback);
                        callback.scheduleTimeout();
                        AdxSDK.loadInterstitialAd(iad.activity, iad.adConfig.channelId, iad.adConfig.appId, iad.adConfig.slotId, iad);
                    } else {
                        continue;
                    }
                } else if (adConfig.adType == 1) {
                    InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                    // Which loader runs is chosen below from the config's type and version, and
                    // the router receives that loader's callbacks.
                    InterstitialRouter iad = new InterstitialRouter(activity, adConfig, callback);
                    iad.downloadListener = callback;
                    callback.scheduleTimeout();
                    AdConfig routerConfig = iad.adConfig;
                    int version = routerConfig.version;
                    int type = routerConfig.type;
                    if (type == 3) {
                        if (version == 0) {
                            ToutiaoBannerAd loader = new ToutiaoBannerAd(iad.activity, routerConfig, iad);
                            loader.downloadListener = iad;
                            loader.loadAd();
                        } else {
                            ToutiaoExpressBannerAd loader = new ToutiaoExpressBannerAd(iad.activity, routerConfig, iad);
                            loader.downloadListener = iad;
                            loader.loadAd();
                        }
                    } else if (type == 2) {
                        if (version == 1) {
                            new GdtBannerAd(iad.activity, routerConfig, iad).bannerView.loadAD();
                        } else if (version == 2) {
                            new GdtUnifiedBannerAd(iad.activity, routerConfig, iad).bannerView.loadAD();
                        } else {
                            // An unsupported combination still counts as a started slot, because
                            // its error goes to the router's listener instead of skipping the
                            // config.
                            InterstitialAdListener routerListener = iad.listener;
                            if (routerListener != null) {
                                routerListener.onError(type, -1002002001, "not support gdt in ver");
                            }
                        }
                    } else if (type == 1) {
                        new BannerAdAdapter(iad.activity, routerConfig, iad).loadAd();
                    } else {
                        InterstitialAdListener routerListener = iad.listener;
                        if (routerListener != null) {
                            routerListener.onError(type, -1002002002, "not support sdk type");
                        }
                    }
                } else if (adConfig.adType == 5) {
                    InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                    RewardAdRouter iad = new RewardAdRouter(activity, adConfig, callback);
                    iad.downloadListener = callback;
                    callback.scheduleTimeout();
                    AdConfig routerConfig = iad.adConfig;
                    int type = routerConfig.type;
                    if (type == 3) {
                        ToutiaoRewardVideoAd loader = new ToutiaoRewardVideoAd(iad.activity, routerConfig, iad);
                        loader.downloadListener = iad;
                        loader.loadAd();
                    } else if (type == 2) {
                        new GdtRewardVideoAd(iad.activity, routerConfig, iad).rewardVideoAd.loadAD();
                    } else {
                        InterstitialAdListener routerListener = iad.listener;
                        if (routerListener != null) {
                            routerListener.onError(type, -1002003001, "not support sdk type");
                        }
                    }
                } else if (adConfig.adType == 3 || adConfig.adType == 6) {
                    InterstitialSlotListener callback = new InterstitialSlotListener(groupIndex, adIndex, adConfig);
                    // renderType picks the loader: 2 uses the web express loader for any SDK type,
                    // 1 picks by SDK type, and any other value is reported as an error.
                    InterstitialAdImpl iad = new InterstitialAdImpl(activity, adConfig, callback);
                    iad.downloadListener = callback;
                    callback.scheduleTimeout();
                    AdConfig nativeConfig = iad.config;
                    int renderType = nativeConfig.renderType;
                    if (renderType == 2) {
                        WebNativeExpressLoader loader = new WebNativeExpressLoader(iad.activity, nativeConfig, iad, true);
                        loader.downloadListener = iad;
                        loader.loadAd();
                    } else if (renderType == 1) {
                        int type = nativeConfig.type;
                        if (type == 3) {
                            ExpressAdLoader loader = new ExpressAdLoader(iad.activity, nativeConfig, iad);
                            loader.downloadListener = iad;
                            loader.loadAd();
                        } else if (type == 2) {
                            new GdtNativeExpressLoader(iad.activity, nativeConfig, iad).loadAd();
                        } else {
                            InterstitialAdListener implListener = iad.adListener;
                            if (implListener != null) {
                                implListener.onError(type, -1002004001, "not support sdk type");
                            }
                        }
                    } else {
                        InterstitialAdListener implListener = iad.adListener;
                        if (implListener != null) {
                            implListener.onError(nativeConfig.type, -1002004002, "not support render type");
                        }
                    }
                } else {
                    continue;
                }

                // Reached only for slots that were started.
                adIndex++;
            }
            requesting = false;
            // A group with no started slots, or whose slots all failed during the loop, is skipped
            // at once. Otherwise the asynchronous callbacks decide. Example: three slots, two
            // failing during the loop and one pending, gives failedIndexes size 2 against adIndex
            // 3, so the group waits.
            if (adIndex <= 0 || failedIndexes.size() == adIndex) {
                groupIndex++;
                loadCurrentGroup();
            }
        } else {
            InterstitialAdListener callback = this.listener;
            if (null != callback) {
                callback.onError(0, -2002001, "no ad match");
            }
        }
    }

    /**
     * Callback for one slot. It remembers its group and slot index, owns a main-thread timeout,
     * and acts only on the first result. handled turns every later result from the same slot into
     * a no-op, the timeout included.
     */
    public class InterstitialSlotListener implements InterstitialAdListener, AdDownloadListener, Runnable {
        public int groupIndex;
        public int adIndex;
        public AdConfig adConfig;
        public Handler timeoutHandler;
        public boolean handled;

        public void scheduleTimeout() {
            // timeOut is used as the postDelayed delay, in milliseconds.
            timeoutHandler.postDelayed(this, adConfig.timeOut);
        }

        public InterstitialSlotListener(int groupIndex, int adIndex, AdConfig adConfig) {
            this.groupIndex = groupIndex;
            this.adIndex = adIndex;
            this.adConfig = adConfig;
            // Each slot has its own Handler, so removeCallbacksAndMessages(null) clears only this
            // slot's timeout.
            timeoutHandler = new Handler(Looper.getMainLooper());
            handled = false;
        }

        @Override
        public void onInterstitialAdLoad(InterstitialAd ad) {
            // Cancelling first means the timeout can no longer fire once the slot has answered.
            timeoutHandler.removeCallbacksAndMessages(null);
            // A load from an older group, a second result for this slot, or any load after an ad
            // was delivered falls through to destroy.
            if (groupIndex == InterstitialWaterfall.this.groupIndex && !handled) {
                handled = true;
                if (!finished) {
                    // The ad is stored even when it is not the current slot, and waits until all
                    // lower slots fail. Example: slot 2 loads first, then slots 0 and 1 fail, and
                    // advance delivers slot 2.
                    loadedAds.put(adIndex, ad);

                    if (adIndex == currentIndex) {
                        onLoadSucceeded();
                    }
                    AdRequester.reportRequest(activity, 1, adConfig);
                    return;
                }
            }
            ad.destroy();
        }

        public final void onLoadSucceeded() {
            // finished is set before the caller is notified, so results that arrive during or
            // after the callback are destroyed.
            finished = true;
            if (null != listener) {
                listener.onInterstitialAdLoad(loadedAds.get(currentIndex));
            }
            // 销毁当前组其它已加载的广告
            int count = loadedAds.size();
            // The delivered ad is kept and the other ads already loaded in this group are
            // destroyed. Slots still pending destroy their ads on arrival because finished is set.
            for (int i = 0; i < count; ++i) {
                if (loadedAds.keyAt(i) != currentIndex) {
                    InterstitialAd ad = loadedAds.valueAt(i);
                    if (null != ad) {
                        ad.destroy();
                    }
                }
            }
        }

        @Override
        public void onAdShow() {
            // Show and click are reported for any slot of the current group, but forwarded to the
            // caller only for the slot at currentIndex.
            if (groupIndex == InterstitialWaterfall.this.groupIndex) {
                if (null != listener && adIndex == currentIndex) {
                    listener.onAdShow();
                }
                AdRequester.reportRequest(activity, 2, adConfig);
            }
        }

        @Override
        public void onAdClicked() {
            if (groupIndex == InterstitialWaterfall.this.groupIndex) {
                if (null != listener && adIndex == currentIndex) {
                    listener.onAdClicked();
                }
                AdRequester.reportRequest(activity, 3, adConfig);
            }
        }

        @Override
        public void onAdClosed() {
            if (groupIndex == InterstitialWaterfall.this.groupIndex) {
                if (null != listener && adIndex == currentIndex) {
                    listener.onAdClosed();
                }
            }
        }

        @Override
        public void onError(int adType, int errorCode, String msg) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // Same guards as a load: stale groups and repeated results are ignored, and after
            // delivery a failure is not recorded.
            if (groupIndex == InterstitialWaterfall.this.groupIndex && !handled) {
                handled = true;
                if (!finished) {
                    failedIndexes.add(adIndex);
                    if (currentIndex == adIndex) {
                        // Only a failure of the awaited slot moves the pointer. A failure of a
                        // later slot is just recorded, and that slot is skipped when the pointer
                        // reaches it.
                        advance();
                    }

                    // 本组全部失败，加载下一组
                    if (!requesting && failedIndexes.size() == InterstitialWaterfall.this.adIndex) {
                        InterstitialWaterfall.this.groupIndex++;
                        loadCurrentGroup();
                    }

                    AdRequester.reportRequest(activity, 7, adConfig);
                    return;
                }
            }
        }

        /**
         * Moves past consecutive failed slots recursively, delivers the first loaded one it
         * reaches, and stops at a slot still pending. Example: slots 1 and 2 failed, slot 3
         * loaded, and slot 0 now fails; slots 1 and 2 are skipped and slot 3 is delivered.
         */
        public final void advance() {
            currentIndex++;
            if (loadedAds.get(currentIndex) != null) {
                onLoadSucceeded();
            } else if (failedIndexes.contains(currentIndex)) {
                advance();
            }
        }

        @Override
        public void onInstalled(String appName, String packageName) {
            // Download and install reports are sent only for the awaited slot of the current
            // group.
            if (groupIndex == InterstitialWaterfall.this.groupIndex) {
                if (adIndex == currentIndex) {
                    // 向广告系统上报
                    AdRequester.reportRequest(activity, 5, adConfig);
                }
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String filename, String appName) {
            if (groupIndex == InterstitialWaterfall.this.groupIndex) {
                if (adIndex == currentIndex) {
                    // 向广告系统上报
                    AdRequester.reportRequest(activity, 4, adConfig);
                }
            }
        }

        @Override
        public void run() {
            // A timeout is handled as a failure of this slot, with its config type as the ad type.
            onError(adConfig.type, -2002002, "time out");
        }
    }
}
