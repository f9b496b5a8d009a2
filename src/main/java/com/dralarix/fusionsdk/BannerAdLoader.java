/*
 * Loads one banner ad from groups of ad configurations passed to onSuccess. Groups are tried in
 * order, and the configurations inside a group are requested in parallel. loadAdFromNextGroup
 * starts a BannerAdSlot for each supported configuration, each with its own timeout. The slots
 * report into shared state: cachedAds, failedAdIndexes, currentAdIndex and currentGroupIndex. The
 * ad shown comes from the lowest slot index that loads, so a faster later slot waits until every
 * earlier slot has failed or timed out. When a whole group fails the next group starts, and when
 * no groups remain the listener gets an error.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdLoader implements AdLoadCallback {

    /**
     * Failure of the configuration fetch itself: it is forwarded with type 0, and no group is
     * tried.
     */
    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onError(0, code, message);
        }
    }

    /**
     * Each inner list is one group, tried from index 0. configs must be set here before
     * loadAdFromNextGroup runs, because that method reads configs.size().
     */
    @Override
    public void onSuccess(List<List<AdConfig>> configs) {
        currentGroupIndex = 0;
        this.configs = configs;
        loadAdFromNextGroup();
    }

    /**
     * Resets the per-group state before starting the slots of the group at currentGroupIndex, so a
     * new group starts with no cached or failed slots. Slots from an older group may still answer,
     * but they are ignored because their group no longer matches. Calls itself for the next group
     * when this one yields no live request, and ends with an error once currentGroupIndex passes
     * the last group.
     */
    public final void loadAdFromNextGroup() {
        if (currentGroupIndex < configs.size()) {
            List<AdConfig> list = configs.get(currentGroupIndex);
            requestedCount = 0;
            currentAdIndex = 0;
            cachedAds.clear();
            failedAdIndexes.clear();
            requesting = true;
            for (AdConfig config :
                    list) {
                // adType picks the banner style and type picks the network, with version choosing
                // between two banner classes. Each continue skips the requestedCount++ at the end,
                // so slot indexes stay contiguous. For example, a group of supported, unsupported,
                // supported gets slot indexes 0 and 1.
                if (config.adType == 1) {
                    if (config.type == 3) {
                        BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                        if (config.version == 0) {
                            ToutiaoBannerAd bannerAd = new ToutiaoBannerAd(activity, config, slot);
                            bannerAd.downloadListener = slot;
                            // The timeout is started before loadAd, so a load that never answers
                            // still ends in onError.
                            slot.startTimeout();
                            bannerAd.loadAd();
                        } else {
                            ToutiaoExpressBannerAd bannerAd = new ToutiaoExpressBannerAd(activity, config, slot);
                            bannerAd.downloadListener = slot;
                            slot.startTimeout();
                            bannerAd.loadAd();
                        }
                    } else if (config.type == 2) {
                        if (config.version == 1) {
                            BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                            GdtBannerAd bannerAd = new GdtBannerAd(activity, config, slot);
                            slot.startTimeout();
                            bannerAd.bannerView.loadAD();
                        } else if (config.version == 2) {
                            BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                            GdtUnifiedBannerAd bannerAd = new GdtUnifiedBannerAd(activity, config, slot);
                            slot.startTimeout();
                            bannerAd.bannerView.loadAD();
                        } else {
                            continue;
                        }
                    } else if (config.type == 1) {
                        BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                        BannerAdAdapter bannerAd = new BannerAdAdapter(activity, config, slot);
                        slot.startTimeout();
                        bannerAd.loadAd();
                    } else {
                        continue;
                    }
                } else if (config.adType == 3 || config.adType == 6) {
                    BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                    NativeBannerAd expressBannerAd = new NativeBannerAd(activity, config, slot);
                    expressBannerAd.downloadCallback = slot;
                    slot.startTimeout();
                    AdConfig adConfig = expressBannerAd.adParams;
                    // An unsupported render type or network reports an error through the banner's
                    // listener at once, while requesting is still true, so only the check after
                    // the loop can end the group.
                    if (adConfig.renderType == 2) {
                        WebNativeExpressLoader nativeAd = new WebNativeExpressLoader(expressBannerAd.activity, adConfig, expressBannerAd, true);
                        nativeAd.downloadListener = expressBannerAd;
                        nativeAd.loadAd();
                    } else if (adConfig.renderType == 1) {
                        if (adConfig.type == 3) {
                            ExpressAdLoader expressAdLoader = new ExpressAdLoader(expressBannerAd.activity, adConfig, expressBannerAd);
                            expressAdLoader.downloadListener = expressBannerAd;
                            expressAdLoader.loadAd();
                        } else if (adConfig.type == 2) {
                            new GdtNativeExpressLoader(expressBannerAd.activity, adConfig, expressBannerAd).loadAd();
                        } else if (expressBannerAd.bannerListener != null) {
                            expressBannerAd.bannerListener.onError(adConfig.type, -1001004001, "not support sdk type");
                        }
                    } else if (expressBannerAd.bannerListener != null) {
                        expressBannerAd.bannerListener.onError(adConfig.type, -1001004002, "not support render type");
                    }
                } else if (config.adType == 5) {
                    BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                    SplashBannerAd splashBannerAd = new SplashBannerAd(activity, config, slot);
                    splashBannerAd.downloadCallback = slot;
                    slot.startTimeout();
                    AdConfig adConfig = splashBannerAd.adParams;
                    if (adConfig.type == 3) {
                        ToutiaoSplashAd ttSplashAd = new ToutiaoSplashAd(splashBannerAd.activity, adConfig, splashBannerAd);
                        ttSplashAd.downloadListener = splashBannerAd;
                        ttSplashAd.loadAd();
                    } else if (adConfig.type == 2) {
                        new GdtSplashAd(splashBannerAd.activity, adConfig, splashBannerAd).loadAd();
                    } else if (adConfig.type == 1) {
                        new AdxSplashAd(splashBannerAd.activity, adConfig, splashBannerAd).loadAd();
                    } else if (splashBannerAd.bannerListener != null) {
                        splashBannerAd.bannerListener.onError(adConfig.type, -1001003001, "not support sdk type");
                    }
                } else if (config.adType == 2 && config.type == 3) {
                    BannerAdSlot slot = new BannerAdSlot(currentGroupIndex, requestedCount, config);
                    buildAndLoadTtExpress(config, slot);
                } else {
                    continue;
                }
                requestedCount ++;
            }

            // nothing was requested in this group, or each slot failed while it was requested: try the next one
            requesting = false;
            if (requestedCount <= 0 || failedAdIndexes.size() == requestedCount) {
                currentGroupIndex++;
                loadAdFromNextGroup();
            }
        } else {
            // Reached once every group has been tried, or right away when configs is empty.
            if (listener != null) {
                listener.onError(0, -2001001, "no ad match");
            }
        }
    }

    /**
     * Follows the same order as the other branches: the timeout starts before the SDK is
     * initialised and the request is sent, and bannerAd receives the result. An unset width
     * defaults to the screen width in dp, for example 1080 px at density 3.0 gives 360. An unset
     * height is sent as 0. Exactly one ad is requested.
     */
    private void buildAndLoadTtExpress(AdConfig config, BannerAdSlot slot) {
        TtBannerAd bannerAd = new TtBannerAd(activity, config, slot);
        bannerAd.downloadCallback = slot;
        slot.startTimeout();
        Context appContext = bannerAd.activity.getApplicationContext();
        TTAdNative ttAdNative = TTAdInitializer.initTTAdSdk(new TTAdConfig.Builder()
                .appId(bannerAd.adParams.appId)
                .useTextureView(true)
                .appName(bannerAd.adParams.appName), new int[]{}, appContext).createAdNative(bannerAd.activity);
        DisplayMetrics metrics = bannerAd.activity.getResources().getDisplayMetrics();
        float expressViewWidth = bannerAd.adParams.expressViewWidth > 0 ? bannerAd.adParams.expressViewWidth : metrics.widthPixels / metrics.density;
        float expressViewHeight = bannerAd.adParams.expressViewHeight > 0 ? bannerAd.adParams.expressViewHeight : 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setNativeAdType(2)
                .setCodeId(bannerAd.adParams.slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(bannerAd.adParams.width, bannerAd.adParams.height)
                .build();
        ttAdNative.loadInteractionExpressAd(adSlot, bannerAd);
    }

    /**
     * Ads loaded in the current group, keyed by slot index. An ad waits here until its index
     * becomes currentAdIndex.
     */
    public SparseArray<BannerAd> cachedAds = new SparseArray<BannerAd>();

    public Activity activity;

    public BannerAdListener listener;

    public BannerAdLoader(Activity activity, BannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.cancelled = false;
    }

    public List<List<AdConfig>> configs;
    /**
     * Slots compare their own group with this value to drop results that arrive from earlier
     * groups.
     */
    public int currentGroupIndex;
    /**
     * Number of slots started in the current group; slot indexes run from 0 to requestedCount - 1.
     */
    public int requestedCount;
    /**
     * Set once an ad has been delivered. After that, late successes are destroyed and late
     * failures do nothing. Nothing here clears it after the constructor.
     */
    public boolean cancelled;
    /**
     * Slot whose result is awaited for display; it only moves forward, through advanceDisplay.
     */
    public int currentAdIndex;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;
    public List<Integer> failedAdIndexes = new ArrayList<Integer>();

    /**
     * Turns one configuration's results into the loader's shared state. It is also a Runnable, so
     * it serves as its own timeout task on the main looper.
     */
    public class BannerAdSlot implements BannerAdListener, AdDownloadListener, Runnable {

        public Handler handler;
        public AdConfig slotConfig;
        /**
         * Set on the first result, so a load that arrives after a timeout, or a second error, is
         * ignored.
         */
        public boolean notified;
        public int group;
        public int slotIndex;

        public BannerAdSlot(int group, int slotIndex, AdConfig slotConfig) {
            this.group = group;
            this.slotIndex = slotIndex;
            this.slotConfig = slotConfig;
            this.handler = new Handler(Looper.getMainLooper());
            this.notified = false;
        }

        public void startTimeout() {
            // The delay is the configuration's timeOut in milliseconds; run then reports a timeout
            // error.
            handler.postDelayed(this, this.slotConfig.timeOut);
        }

        @Override
        public void onError(int type, int code, String message) {
            // Clears the pending timeout so run cannot report a second error for this slot.
            handler.removeCallbacksAndMessages(null);
            if (group == currentGroupIndex && !this.notified) {
                this.notified = true;
                if (!BannerAdLoader.this.cancelled) {
                    failedAdIndexes.add(slotIndex);
                    // Only a failure of the awaited slot moves display on. A failure of a later
                    // slot waits in failedAdIndexes until advanceDisplay skips it.
                    if (currentAdIndex == slotIndex) {
                        advanceDisplay();
                    }
                    // every slot of this group failed, fall back to the next group
                    if (!requesting && failedAdIndexes.size() == requestedCount) {
                        currentGroupIndex++;
                        loadAdFromNextGroup();
                    }
                    AdRequester.reportRequest(activity, 7, this.slotConfig);
                    return;
                }
            }
        }

        @Override
        public void onBannerAdLoad(BannerAd ad) {
            handler.removeCallbacksAndMessages(null);
            if (group == currentGroupIndex && !this.notified) {
                this.notified = true;
                if (!BannerAdLoader.this.cancelled) {
                    // Example: slots 0, 1 and 2 are requested, and slot 1 loads first, so it is
                    // only cached. When slot 0 then fails, advanceDisplay moves to 1, finds it
                    // cached and delivers it.
                    cachedAds.put(slotIndex, ad);
                    if (slotIndex == currentAdIndex) {
                        deliverCachedAd();
                    }
                    AdRequester.reportRequest(activity, 1, this.slotConfig);
                    return;
                }
            }
            // result is stale or an ad was already delivered; release it
            ad.destroy();
        }

        @Override
        public void onAdClicked(View view) {
            // Clicks and shows from any slot of the current group are reported, but only the
            // displayed slot is forwarded to the outer listener.
            if (group == currentGroupIndex) {
                if (listener != null && slotIndex == currentAdIndex) {
                    listener.onAdClicked(view);
                }
                AdRequester.reportRequest(activity, 3, this.slotConfig);
            }
        }

        @Override
        public void onAdShow() {
            if (group == currentGroupIndex) {
                if (listener != null && slotIndex == currentAdIndex) {
                    listener.onAdShow();
                }
                AdRequester.reportRequest(activity, 2, this.slotConfig);
            }
        }

        @Override
        public void run() {
            onError(slotConfig.type, -2001002, "time out");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (group == currentGroupIndex && slotIndex == currentAdIndex) {
                AdRequester.reportRequest(activity, 4, this.slotConfig);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (group == currentGroupIndex && slotIndex == currentAdIndex) {
                AdRequester.reportRequest(activity, 5, this.slotConfig);
            }
        }

        // moves to the next slot in priority order, skipping slots that already failed
        public final void advanceDisplay() {
            // Stops at the first index that is neither cached nor failed and leaves it to that
            // slot's own callback. Past the last slot both checks miss and nothing happens.
            // contains gets a boxed Integer, so it matches by value, not by list position.
            currentAdIndex++;
            if (cachedAds.get(currentAdIndex) != null) {
                deliverCachedAd();
            } else {
                if (failedAdIndexes.contains(currentAdIndex)) {
                    advanceDisplay();
                }
            }
        }

        public final void deliverCachedAd() {
            // Marks the loader done before notifying, so results that arrive during or after the
            // callback are discarded.
            cancelled = true;
            if (listener != null) {
                listener.onBannerAdLoad(cachedAds.get(currentAdIndex));
            }

            // Every other cached ad is destroyed, including those of later slots; their entries
            // stay in the array.
            for (int i = 0; i < cachedAds.size(); i++) {
                if (cachedAds.keyAt(i) == currentAdIndex) {
                    continue;
                }
                BannerAd adToRemove = cachedAds.valueAt(i);
                if (adToRemove != null) {
                    adToRemove.destroy();
                }
            }
        }
    }
}
