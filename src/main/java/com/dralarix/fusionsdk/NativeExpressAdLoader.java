/*
 * Runs a group-by-group loading scheme for express ads, which the listener can also ask to render.
 * Each slot is routed by adType, then by renderType or SDK type and version, either to an express
 * loader or to an adapter that presents a banner or splash ad as a NativeExpressAd. Every route
 * reports to a NativeExpressLoadTask that holds the slot's group and position. In each group the
 * first position that did not fail is delivered and the other loaded ads are destroyed. A group
 * whose slots all fail moves on to the next, and after the last group the listener gets an error.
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
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdLoader implements AdLoadCallback {

    public Activity activity;
    public NativeExpressAdListener listener;
    /**
     * Set only by a delivery and never reset, so this loader delivers at most once; after that,
     * late loads are destroyed and late errors are ignored.
     */
    public boolean cancelled;

    /**
     * Count of started slots in the current group and the position the next started slot receives;
     * routes that start nothing do not advance it.
     */
    public int slotIndex;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;
    /**
     * Group being loaded; a task whose own groupIndex differs is from an earlier group, and its
     * results are ignored or destroyed.
     */
    public int groupIndex;
    public List<List<AdConfig>> adGroups;
    /**
     * Awaited position: a load here is delivered at once, and a failure here moves the cursor past
     * every failed position.
     */
    public int positionIndex;
    public SparseArray<List<NativeExpressAd>> loadedAds = new SparseArray<>();
    public List<Integer> failedPositions = new ArrayList<>();

    public NativeExpressAdLoader(Activity activity, NativeExpressAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        cancelled = false;
    }

    @Override
    public void onSuccess(List<List<AdConfig>> slotConfigs) {
        groupIndex = 0;
        adGroups = slotConfigs;
        loadCurrentGroup();
    }

    @Override
    public void onFailure(int code, String msg) {
        if (null != listener) {
            listener.onError(0, code, msg);
        }
    }

    public final void loadCurrentGroup() {
        if (groupIndex < adGroups.size()) {
            List<AdConfig> slotConfigs = adGroups.get(groupIndex);
            slotIndex = 0;
            positionIndex = 0;
            loadedAds.clear();
            failedPositions.clear();
            requesting = true;
            int size = slotConfigs.size();
            for (int i = 0; i < size; i++) {
                AdConfig slotConfig = slotConfigs.get(i);
                int adType = slotConfig.adType;
                // adType 6 and 3 share one path. With renderType 1 the SDK type picks the Gdt
                // loader or ExpressAdLoader; any other type starts nothing and takes no position.
                if (adType == 6 || adType == 3) {
                    int renderType = slotConfig.renderType;
                    if (renderType == 1) {
                        int sdkType = slotConfig.type;
                        if (sdkType == 2) {
                            NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                            GdtNativeExpressLoader gdtLoader = new GdtNativeExpressLoader(activity, slotConfig, loadTask);
                            loadTask.startTimeout();
                            gdtLoader.loadAd();
                            slotIndex++;
                        } else if (sdkType == 3) {
                            NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                            ExpressAdLoader ttLoader = new ExpressAdLoader(activity, slotConfig, loadTask);
                            ttLoader.downloadListener = loadTask;
                            loadTask.startTimeout();
                            ttLoader.loadAd();
                            slotIndex++;
                        }
                    } else if (renderType == 2) {
                        // renderType 2 uses WebNativeExpressLoader whatever the slot's SDK type.
                        NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                        WebNativeExpressLoader loader = new WebNativeExpressLoader(activity, slotConfig, loadTask, true);
                        loader.downloadListener = loadTask;
                        loadTask.startTimeout();
                        loader.loadAd();
                        slotIndex++;
                    }
                } else if (adType == 1) {
                    // banner ads wrapped as express ads
                    NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                    // The adapter is the banner's listener and forwards to the task, so banner
                    // load, show, click and error events reach the task as express-ad events.
                    BannerExpressAdapter loader = new BannerExpressAdapter(activity, slotConfig, loadTask);
                    // Download events pass from the banner loader to the adapter and then to the
                    // task; the Gdt banner routes below set no download listener.
                    loader.downloadListener = loadTask;
                    // The timeout is started before the SDK branch, so an unsupported type still
                    // has a pending timeout until its synchronous error clears it.
                    loadTask.startTimeout();
                    AdConfig bannerConfig = loader.slotConfig;
                    int version = bannerConfig.version;
                    int sdkType = bannerConfig.type;
                    if (sdkType == 3) {
                        // For type 3, version 0 selects ToutiaoBannerAd and any other version
                        // selects ToutiaoExpressBannerAd.
                        if (version == 0) {
                            ToutiaoBannerAd ttLoader = new ToutiaoBannerAd(loader.activity, bannerConfig, loader);
                            ttLoader.downloadListener = loader;
                            ttLoader.loadAd();
                        } else {
                            ToutiaoExpressBannerAd ttLoader = new ToutiaoExpressBannerAd(loader.activity, bannerConfig, loader);
                            ttLoader.downloadListener = loader;
                            ttLoader.loadAd();
                        }
                    } else if (sdkType == 2) {
                        if (version == 1) {
                            new GdtBannerAd(loader.activity, bannerConfig, loader).bannerView.loadAD();
                        } else if (version == 2) {
                            new GdtUnifiedBannerAd(loader.activity, bannerConfig, loader).bannerView.loadAD();
                        } else {
                            // loader.listener is the task, so this error reaches onError while
                            // requesting is still true and counts the slot as failed at the
                            // position that slotIndex++ below then passes.
                            NativeExpressAdListener bannerListener = loader.listener;
                            if (null != bannerListener) {
                                bannerListener.onError(sdkType, -1003008001, "not support gdt ver");
                            }
                        }
                    } else if (sdkType == 1) {
                        new BannerAdAdapter(loader.activity, bannerConfig, loader).loadAd();
                    } else {
                        NativeExpressAdListener bannerListener = loader.listener;
                        if (null != bannerListener) {
                            bannerListener.onError(sdkType, -1003008002, "not support sdk type");
                        }
                    }
                    // slotIndex advances for every adType 1 slot, whether or not its type is
                    // supported, which keeps it equal to the position already given to the task.
                    slotIndex++;
                } else if (adType == 2) {
                    // adType 2 is handled only for type 3; other types start nothing and take no
                    // position.
                    if (slotConfig.type == 3) {
                        NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                        NativeExpressLoader loader = new NativeExpressLoader(activity, slotConfig, loadTask);
                        loader.downloadListener = loadTask;
                        loadTask.startTimeout();
                        Context applicationContext = loader.activity.getApplicationContext();
                        // Initializes the TT SDK with the slot's app id and app name and creates a
                        // loader bound to the activity.
                        TTAdNative adNative = TTAdInitializer.initTTAdSdk(new TTAdConfig.Builder().appId(loader.config.appId)
                                .useTextureView(true).appName(loader.config.appName), new int[]{}, applicationContext)
                                .createAdNative(loader.activity);
                        DisplayMetrics displayMetrics = loader.activity.getResources().getDisplayMetrics();
                        float expressWidth = loader.config.expressViewWidth;
                        // The negated test also replaces NaN, because NaN > 0 is false. Example: a
                        // 1080 px wide screen at density 3.0 gives 360 dp.
                        if (!(expressWidth > 0.0F)) {
                            // default to the screen width in dp
                            expressWidth = displayMetrics.widthPixels / displayMetrics.density;
                        }
                        float expressHeight = loader.config.expressViewHeight;
                        // A height that is not positive, or is NaN, becomes 0.
                        if (!(expressHeight > 0.0F)) {
                            expressHeight = 0.0F;
                        }
                        // One ad is requested, with deep links allowed and the computed express
                        // size.
                        AdSlot.Builder builder = new AdSlot.Builder().setNativeAdType(2).setCodeId(loader.config.slotId)
                                .setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(expressWidth, expressHeight);
                        AdConfig interactionConfig = loader.config;
                        // The image size comes from the slot's width and height; the
                        // NativeExpressLoader receives the SDK's answer and reports to the task.
                        adNative.loadInteractionExpressAd(builder.setImageAcceptedSize(interactionConfig.width, interactionConfig.height).build(), loader);
                        slotIndex++;
                    }
                } else if (adType == 5) {
                    NativeExpressLoadTask loadTask = new NativeExpressLoadTask(groupIndex, slotIndex, slotConfig);
                    // Splash ads are wrapped the same way as banners: the adapter forwards to the
                    // task, and the SDK type picks ToutiaoSplashAd, GdtSplashAd or AdxSplashAd.
                    SplashNativeExpressAdapter loader = new SplashNativeExpressAdapter(activity, slotConfig, loadTask);
                    loader.downloadListener = loadTask;
                    loadTask.startTimeout();
                    AdConfig splashConfig = loader.config;
                    int sdkType = splashConfig.type;
                    if (sdkType == 3) {
                        new ToutiaoSplashAd(loader.activity, splashConfig, loader).loadAd();
                    } else if (sdkType == 2) {
                        new GdtSplashAd(loader.activity, splashConfig, loader).loadAd();
                    } else if (sdkType == 1) {
                        new AdxSplashAd(loader.activity, splashConfig, loader).loadAd();
                    } else {
                        // As in the banner route, this synchronous error marks the slot as failed,
                        // and slotIndex++ below still gives it its position.
                        NativeExpressAdListener splashListener = loader.listener;
                        if (null != splashListener) {
                            splashListener.onError(sdkType, -1003008002, "not support sdk type");
                        }
                    }
                    slotIndex++;
                }
            }
            requesting = false;
            // Failures during the loop are only counted, so the group check runs here: if no slot
            // started, or every started slot already failed, the next group loads, recursively.
            if (slotIndex <= 0 || failedPositions.size() == slotIndex) {
                groupIndex++;
                loadCurrentGroup();
            }
        } else {
            if (null != listener) {
                // Reached once groupIndex passes the last group, including when the list of groups
                // is empty.
                listener.onError(0, -2004001, "no ad match");
            }
        }
    }

    /**
     * Tracks one slot's express request: its group, its position in delivery order and a
     * main-thread timeout. finished lets only the first of load, error or timeout count.
     */
    public class NativeExpressLoadTask implements NativeExpressAdListener, AdDownloadListener, Runnable {
        public int groupIndex;
        public int position;
        public Handler timeoutHandler;
        public boolean finished;
        public AdConfig slotConfig;

        public NativeExpressLoadTask(int groupIndex, int position, AdConfig slotConfig) {
            this.groupIndex = groupIndex;
            this.position = position;
            this.slotConfig = slotConfig;
            // Each task owns its Handler, so removeCallbacksAndMessages(null) clears only this
            // task's pending timeout.
            timeoutHandler = new Handler(Looper.getMainLooper());
            finished = false;
        }

        public void startTimeout() {
            // postDelayed takes timeOut in milliseconds; when it fires, run reports through
            // onError as though the SDK had failed.
            timeoutHandler.postDelayed(this, slotConfig.timeOut);
        }

        @Override
        public void run() {
            onError(slotConfig.type, -2004002, "time out");
        }

        @Override
        public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // If the group has changed or a result was already taken, the ads fall through to
            // destroyAds, as they also do after a delivery.
            if (groupIndex == NativeExpressAdLoader.this.groupIndex && !finished) {
                finished = true;
                if (!cancelled) {
                    loadedAds.put(position, ads);
                    // Example: slots 0, 1 and 2 start, and slot 1 loads first. It waits; when slot
                    // 0 fails, retryNextPosition moves to position 1, finds it stored and delivers
                    // it, destroying any ads that slot 2 has already stored.
                    if (position == positionIndex) {
                        deliverLoaded();
                    }
                    AdRequester.reportRequest(activity, 1, slotConfig);
                    return;
                }
            }
            // stale or surplus result
            destroyAds(ads);
        }

        @Override
        public void onError(int sdk, int code, String msg) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // A timeout after a load, or a load after a timeout, finds finished already set; an
            // error after a delivery is dropped without being reported.
            if (groupIndex == NativeExpressAdLoader.this.groupIndex && !finished) {
                finished = true;
                if (!cancelled) {
                    failedPositions.add(position);
                    // Only a failure at the awaited position moves the cursor; a failure at a
                    // later position is just recorded and skipped when the cursor reaches it.
                    if (positionIndex == position) {
                        retryNextPosition();
                    }
                    // whole group failed: move on to the next group
                    if (!requesting && failedPositions.size() == slotIndex) {
                        // Example: two started slots both fail; the second failure makes
                        // failedPositions.size() 2, equal to slotIndex 2, so the next group loads.
                        NativeExpressAdLoader.this.groupIndex++;
                        loadCurrentGroup();
                    }
                    AdRequester.reportRequest(activity, 7, slotConfig);
                    return;
                }
            }
        }

        @Override
        public void onAdShow(NativeExpressAd ad) {
            // Show and click are reported for any slot of the current group, but only the
            // delivered position is forwarded to the listener.
            if (groupIndex == NativeExpressAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onAdShow(ad);
                }
                AdRequester.reportRequest(activity, 2, slotConfig);
            }
        }

        @Override
        public void onAdClicked(NativeExpressAd ad, View view) {
            if (groupIndex == NativeExpressAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onAdClicked(ad, view);
                }
                AdRequester.reportRequest(activity, 3, slotConfig);
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressAd ad) {
            // Render results are forwarded only for the delivered position of the current group.
            if (groupIndex == NativeExpressAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onRenderSuccess(ad);
                }
            }
        }

        @Override
        public void onRenderFail(NativeExpressAd ad) {
            if (groupIndex == NativeExpressAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onRenderFail(ad);
                }
                // Unlike a render success, a render failure is also reported to AdRequester, with
                // the same event code that a load error uses.
                AdRequester.reportRequest(activity, 7, slotConfig);
            }
        }

        public final void destroyAds(List<NativeExpressAd> ads) {
            if (null != ads && !ads.isEmpty()) {
                for (NativeExpressAd ad : ads) {
                    ad.destroy();
                }
            }
        }

        public final void deliverLoaded() {
            // Setting this first makes every later load in this loader be destroyed and every
            // later error be ignored.
            cancelled = true;
            if (null != listener) {
                listener.onNativeExpressAdLoad(loadedAds.get(positionIndex));
            }
            // Every stored list except the delivered one is destroyed; the delivered list stays in
            // loadedAds.
            for (int i = 0, size = loadedAds.size(); i < size; i++) {
                int key = loadedAds.keyAt(i);
                if (key != positionIndex) {
                    destroyAds(loadedAds.valueAt(i));
                }
            }
        }

        public final void retryNextPosition() {
            positionIndex++;
            // The recursion steps over consecutive failed positions and stops at the first
            // position that is loaded, which is then delivered, or still pending.
            if (null != loadedAds.get(positionIndex)) {
                deliverLoaded();
            } else if (failedPositions.contains(positionIndex)) {
                retryNextPosition();
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            // Download and install events count only for the delivered position of the current
            // group.
            if (groupIndex == NativeExpressAdLoader.this.groupIndex && position == positionIndex) {
                AdRequester.reportRequest(activity, 4, slotConfig);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (groupIndex == NativeExpressAdLoader.this.groupIndex && position == positionIndex) {
                AdRequester.reportRequest(activity, 5, slotConfig);
            }
        }
    }
}
