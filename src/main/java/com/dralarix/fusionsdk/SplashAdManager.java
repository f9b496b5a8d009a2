/*
 * Picks one splash ad from grouped slot configs delivered through AdLoadCallback.onSuccess. All
 * slots of a group are requested at once, each with its own SplashSlotListener that owns a timeout
 * and records its result in the shared ads and failedIndexes. Ads are shown in config order: only
 * the slot at currentIndex may show, and currentIndex moves on only when that slot fails, so a
 * later slot that loads early waits its turn. When every requested slot of a group has failed, the
 * next group is requested; once no group is left, the caller gets "no ad match". showAd runs at
 * most once per manager, destroys every other loaded ad, and either places the chosen ad in
 * container or hands it to the listener.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.util.ArrayList;
import java.util.List;

public class SplashAdManager implements AdLoadCallback {

    public Activity activity;
    public SplashAdListener listener;
    /**
     * Groups are tried one after another; the slots inside one group are requested together.
     */
    public List<List<AdConfig>> adGroups;
    /**
     * Listeners built for an older group compare their own copy against this value and ignore late
     * callbacks.
     */
    public int groupIndex;
    /**
     * Counts only slots actually requested in the current group, so listener slot indexes run from
     * 0 to slotIndex-1 without gaps.
     */
    public int slotIndex;
    /**
     * The slot allowed to show now; it advances only when the slot at this position fails.
     */
    public int currentIndex;
    /**
     * Loaded ads of the current group, keyed by slot index.
     */
    public SparseArray<SplashAd> ads = new SparseArray<>();
    /**
     * Slot indexes in the current group that reported an error or timed out.
     */
    public List<Integer> failedIndexes = new ArrayList<Integer>();
    /**
     * Target for the chosen ad; when null, the ad is handed to the listener instead.
     */
    public ViewGroup container;
    /**
     * Set once an ad is chosen; after that, late loads are destroyed and errors are ignored.
     */
    public boolean adShown;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;

    public SplashAdManager(Activity activity, SplashAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.adShown = false;
    }

    public void destroyAds(){
        try {
            // An exception ends the loop and is printed rather than thrown.
            for (int i = 0; i < ads.size(); i++) {
                SplashAd ad = ads.valueAt(i);
                if(ad != null)
                    ad.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errCode, String err) {
        // The configuration fetch itself failed, so this is reported with ad type 0.
        if(listener != null)
            listener.onError(0, errCode, err);
    }

    @Override
    public void onSuccess(List<List<AdConfig>> adParams) {
        // Each onSuccess restarts from the first group.
        groupIndex = 0;
        adGroups = adParams;
        loadCurrentGroup();
    }

    // Requests every slot of the current group; moves on to the next group when none could be requested.
    public final void loadCurrentGroup(){
        // An empty list or a groupIndex past the last group leaves nothing to try, so the else
        // branch reports no match.
        if(groupIndex < adGroups.size()){
            List<AdConfig> adSlots = adGroups.get(groupIndex);
            // Resets per-group state so indexes and results from the previous group do not mix
            // with this one.
            slotIndex = 0;
            currentIndex = 0;
            ads.clear();
            failedIndexes.clear();
            int len = adSlots.size();
            // Keeps onError from moving to the next group while this loop is still adding slots;
            // the same check runs once after the loop against the final slotIndex.
            requesting = true;
            for (int i = 0; i < len; i++) {
                AdConfig adParam = adSlots.get(i);
                // adType picks the wrapper and type picks the SDK. Unmatched combinations reach
                // continue, which creates no listener and leaves slotIndex unchanged.
                switch (adParam.adType){
                    case 5:
                        switch (adParam.type){
                            case 1: {
                                // Each request gets its own listener holding the group and slot
                                // index at request time.
                                SplashSlotListener sl = new SplashSlotListener(groupIndex, slotIndex, adParam);
                                AdxSplashAd sad = new AdxSplashAd(activity, adParam, sl);
                                // The timeout starts before loading, so a load that never calls
                                // back still ends as an error.
                                sl.startTimeout();
                                sad.loadAd();
                                break;
                            }
                            case 2: {
                                SplashSlotListener sl2 = new SplashSlotListener(groupIndex, slotIndex, adParam);
                                GdtSplashAd gad = new GdtSplashAd(activity, adParam, sl2);
                                sl2.startTimeout();
                                // One below the slot timeout; a timeOut of 3000 gives 2999.
                                long fetchTimeout = adParam.timeOut - 1L;
                                gad.container = container;
                                // splashContainer is attached to the container before the fetch
                                // renders into it; without a container it is fetched unattached.
                                if (container != null) {
                                    gad.container.removeAllViews();
                                    gad.container.addView(gad.splashContainer);
                                }
                                gad.splashAd.fetchAndShowIn(gad.splashContainer);
                                // shrink the splash view to zero size so it stays hidden while loading
                                ScaleAnimation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 0, 0.0F, 0, 0.0F);
                                // Zero duration with fill-after applies the zero scale at once and
                                // keeps it after the animation ends.
                                animation.setDuration(0L);
                                animation.setFillAfter(true);
                                gad.splashContainer.startAnimation(animation);
                                gad.timeoutMillis = fetchTimeout;
                                // gad is itself a Runnable, first posted to its own handler after
                                // pollIntervalMillis.
                                gad.handler.postDelayed(gad, gad.pollIntervalMillis);
                                break;
                            }
                            case 3: {
                                SplashSlotListener sl3 = new SplashSlotListener(groupIndex, slotIndex, adParam);
                                ToutiaoSplashAd sad3 = new ToutiaoSplashAd(activity, adParam, sl3);
                                // The slot listener also takes download events and reports them
                                // only for the slot at currentIndex.
                                sad3.downloadListener = sl3;
                                sl3.startTimeout();
                                sad3.loadAd();
                                break;
                            }
                            default:
                                continue;
                        }
                        break;
                    case 3:
                    case 6: {
                        SplashSlotListener slotListener = new SplashSlotListener(groupIndex, slotIndex, adParam);
                        SplashAdWrapper ad = new SplashAdWrapper(activity, adParam, slotListener);
                        ad.downloadListener = slotListener;
                        slotListener.startTimeout();
                        AdConfig config = ad.config;
                        // renderType 2 uses the web loader, renderType 1 picks a loader by SDK
                        // type, and any other value fails the slot.
                        int renderType = config.renderType;
                        if(renderType == 2){
                            // ad serves as both the result listener and the download listener.
                            WebNativeExpressLoader loader = new WebNativeExpressLoader(ad.activity, config, ad, false);
                            loader.downloadListener = ad;
                            loader.loadAd();
                        }else if(renderType == 1){
                            int type = config.type;
                            if(type == 3){
                                ExpressAdLoader loader = new ExpressAdLoader(ad.activity, config, ad);
                                loader.downloadListener = ad;
                                loader.loadAd();
                            }else if(type == 2){
                                new GdtNativeExpressLoader(ad.activity, config, ad).loadAd();
                            }else{
                                // An unsupported SDK type fails the slot at once with a fixed
                                // code, but the slot still counts toward slotIndex after the
                                // break.
                                SplashAdListener wrapperListener = ad.listener;
                                if(wrapperListener != null)
                                    wrapperListener.onError(type, -1005004001, "not support sdk type");
                            }
                        }else{
                            SplashAdListener wrapperListener = ad.listener;
                            if(wrapperListener != null)
                                wrapperListener.onError(config.type, -1005004002, "not support render type");
                        }
                        break;
                    }
                    case 1: {
                        SplashSlotListener slotListener = new SplashSlotListener(groupIndex, slotIndex, adParam);
                        BannerSplashAd ad = new BannerSplashAd(activity, adParam, slotListener);
                        ad.downloadCallback = slotListener;
                        slotListener.startTimeout();
                        // For these slots, version chooses among each SDK's banner
                        // implementations.
                        AdConfig config = ad.adParams;
                        int version = config.version;
                        int type = config.type;
                        if(type == 3){
                            if(version == 0){
                                ToutiaoBannerAd loader = new ToutiaoBannerAd(ad.activity, config, ad);
                                loader.downloadListener = ad;
                                loader.loadAd();
                            }else{
                                ToutiaoExpressBannerAd loader = new ToutiaoExpressBannerAd(ad.activity, config, ad);
                                loader.downloadListener = ad;
                                loader.loadAd();
                            }
                        }else if(type == 2){
                            if(version == 1){
                                // The load starts on the banner view created by the wrapper's
                                // constructor.
                                new GdtBannerAd(ad.activity, config, ad).bannerView.loadAD();
                            }else if(version == 2){
                                new GdtUnifiedBannerAd(ad.activity, config, ad).bannerView.loadAD();
                            }else{
                                SplashAdListener bannerListener = ad.splashListener;
                                if(bannerListener != null)
                                    bannerListener.onError(type, -1005002001, "not support gdt ver");
                            }
                        }else if(type == 1){
                            // ad serves as the adapter's BannerAdListener.
                            new BannerAdAdapter(ad.activity, config, ad).loadAd();
                        }else{
                            SplashAdListener bannerListener = ad.splashListener;
                            if(bannerListener != null)
                                bannerListener.onError(type, -1005002002, "not support sdk type");
                        }
                        break;
                    }
                    case 2:
                        // For adType 2, only type 3 is handled; other types are skipped without
                        // counting.
                        if(adParam.type == 3) {
                            SplashSlotListener slotListener = new SplashSlotListener(groupIndex, slotIndex, adParam);
                            TtSplashAd ad = new TtSplashAd(activity, adParam, slotListener);
                            ad.downloadCallback = slotListener;
                            slotListener.startTimeout();
                            Context applicationContext = ad.activity.getApplicationContext();
                            // Initialises the SDK with the slot's app id and name, then creates a
                            // loader bound to the activity.
                            TTAdNative adNative = TTAdInitializer.initTTAdSdk(new TTAdConfig.Builder().appId(ad.adParams.appId)
                                    .useTextureView(true).appName(ad.adParams.appName), new int[]{}, applicationContext)
                                    .createAdNative(ad.activity);
                            DisplayMetrics displayMetrics = ad.activity.getResources().getDisplayMetrics();
                            float expressWidth = ad.adParams.expressViewWidth;
                            // The negated test also catches NaN. A width that is not positive
                            // falls back to the screen width in dp, so 1080 pixels at density 3.0
                            // gives 360.
                            if(!(expressWidth > 0.0F))
                                expressWidth = displayMetrics.widthPixels / displayMetrics.density;
                            float expressHeight = ad.adParams.expressViewHeight;
                            // A height that is not positive, or NaN, becomes 0.
                            if(!(expressHeight > 0.0F))
                                expressHeight = 0.0F;
                            AdSlot.Builder builder = new AdSlot.Builder().setNativeAdType(2).setCodeId(ad.adParams.slotId)
                                    .setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(expressWidth, expressHeight);
                            AdConfig config = ad.adParams;
                            // Image size comes from the config's width and height, and ad receives
                            // the load result.
                            adNative.loadInteractionExpressAd(builder.setImageAcceptedSize(config.width, config.height).build(), ad);
                        }else{
                            continue;
                        }
                        break;
                    default:
                        continue;
                }
                // Listeners received the value before this increment as their index.
                slotIndex++;
            }
            requesting = false;
            // If no slot was requested, or every requested slot failed during the loop, the next
            // group is tried at once. For example, a group whose three configs all hit continue
            // leaves slotIndex at 0. The recursion ends once groupIndex passes the last group.
            if(slotIndex <= 0 || failedIndexes.size() == slotIndex){
                groupIndex++;
                loadCurrentGroup();
            }
        }else{
            // All groups are exhausted; this is reported with ad type 0.
            if(listener != null)
                listener.onError(0, -2006001, "no ad match");
        }
    }

    /**
     * One per requested slot. It receives that slot's callbacks, owns its timeout and drops events
     * from stale groups.
     */
    public class SplashSlotListener implements SplashAdListener, AdDownloadListener, Runnable {

        public int groupIndex;
        public int slotIndex;
        public AdConfig adParam;
        public Handler handler;
        /**
         * Set by the first load or error for this slot, so a later timeout or a duplicate callback
         * is ignored.
         */
        public boolean handled;

        public SplashSlotListener(int groupIndex, int slotIndex, AdConfig adParam) {
            this.groupIndex = groupIndex;
            this.slotIndex = slotIndex;
            this.adParam = adParam;
            // The timeout runs on the main thread whatever thread built the listener.
            handler = new Handler(Looper.getMainLooper());
            handled = false;
        }

        public void startTimeout(){
            // timeOut is in milliseconds, as postDelayed expects.
            handler.postDelayed(this, adParam.timeOut);
        }

        @Override
        public void onSplashAdLoad() {

        }

        @Override
        public void run() {
            // A timeout fails the slot through the same path as an SDK error, with the config's
            // type and a fixed code.
            onError(adParam.type, -2006002, "time out");
        }

        @Override
        public void onSplashAdCreated(SplashAd splashAd) {
            // Cancels the timeout. This handler belongs to this listener and holds only that post,
            // so clearing everything is enough.
            handler.removeCallbacksAndMessages(null);
            // A load for an old group, for a slot already resolved, or after an ad was shown is
            // destroyed instead of kept.
            if(groupIndex != SplashAdManager.this.groupIndex || handled || adShown) {
                splashAd.destroy();
                return;
            }
            handled = true;
            ads.put(slotIndex, splashAd);
            // Only the slot in line shows at once. With slots 0, 1 and 2: slot 2 loads, then slot
            // 0 fails, so currentIndex becomes 1 and nothing shows until slot 1 resolves.
            if(slotIndex == currentIndex){
                showAd();
            }
            // Report codes used here: 1 load, 2 show, 3 click, 4 download finished, 5 installed, 7
            // error.
            AdRequester.reportRequest(activity, 1, adParam);
        }

        @Override
        public void onAdShow() {
            if(groupIndex != SplashAdManager.this.groupIndex)
                return;
            // The caller hears of a show only for the slot in line, but the report goes out for
            // any slot of the current group.
            if(listener != null && slotIndex == currentIndex)
                listener.onAdShow();
            AdRequester.reportRequest(activity, 2, adParam);
        }

        @Override
        public void onAdClicked() {
            if(groupIndex != SplashAdManager.this.groupIndex)
                return;
            if(listener != null && slotIndex == currentIndex)
                listener.onAdClicked();
            AdRequester.reportRequest(activity, 3, adParam);
        }

        @Override
        public void onAdClosed() {
            if(groupIndex != SplashAdManager.this.groupIndex)
                return;
            // Closes are passed on but not reported.
            if(listener != null && slotIndex == currentIndex)
                listener.onAdClosed();
        }

        @Override
        public void onError(int adType, int errCode, String err) {
            handler.removeCallbacksAndMessages(null);
            // Unlike a load, a failure after an ad was shown or in an old group is dropped without
            // a report.
            if(groupIndex != SplashAdManager.this.groupIndex || handled || adShown) {
                return;
            }
            handled = true;
            failedIndexes.add(slotIndex);
            // Only a failure of the slot in line moves the line on; later slots' failures wait in
            // failedIndexes for tryShowNext to skip.
            if(currentIndex == slotIndex){
                tryShowNext();
            }
            // Moves to the next group once all requested slots have failed; with 3 slots
            // requested, the third failure makes 3 equal slotIndex 3.
            if(!requesting && failedIndexes.size() == SplashAdManager.this.slotIndex){
                SplashAdManager.this.groupIndex++;
                loadCurrentGroup();
            }
            AdRequester.reportRequest(activity, 7, adParam);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            // Download events count only for the slot in line in the current group.
            if(groupIndex != SplashAdManager.this.groupIndex || slotIndex != currentIndex)
                return;
            AdRequester.reportRequest(activity, 4, adParam);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if(groupIndex != SplashAdManager.this.groupIndex || slotIndex != currentIndex)
                return;
            AdRequester.reportRequest(activity, 5, adParam);
        }

        // Moves to the next slot in order; shows it if loaded, skips it if it already failed.
        public final void tryShowNext(){
            // A slot that has neither loaded nor failed stops the chain here, and its later load
            // or error resumes it. Past the last slot, both checks fail and the chain stops.
            currentIndex++;
            if(ads.get(currentIndex) != null) {
                showAd();
            }else if(failedIndexes.contains(currentIndex)){
                tryShowNext();
            }
        }

        /**
         * The lock is on the class object, shared by all managers; adShown is checked again inside
         * it so only one caller gets through. Any exception is printed, not thrown.
         */
        public final void showAd(){
            try {
                if(adShown)
                    return;
                synchronized (SplashAdManager.class) {
                    if(adShown)
                        return;
                    adShown = true;
                    if(listener != null)
                        listener.onSplashAdLoad();
                    for (int i = 0, len = ads.size(); i < len; i++) {
                        // Every loaded ad other than the chosen one is destroyed.
                        if(ads.keyAt(i) != currentIndex) {
                            SplashAd otherAd = ads.valueAt(i);
                            if (otherAd != null) {
                                otherAd.destroy();
                            }
                        }
                    }
                    SplashAd ad = ads.get(currentIndex);
                    if(ad != null && container != null) {
                        // The tag marks a container that already holds an ad, so a tagged
                        // container gets no second one.
                        if (container.getTag() == null) {
                            ad.showIn(container);
                            container.setTag(true);
                        }
                    } else if(ad != null && listener != null) {
                        // no container set: the caller gets the ad to show it
                        listener.onSplashAdCreated(ad);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setContainer(ViewGroup container) {
        try {
            // Empties the previous container before replacing it; the new one is stored even if
            // clearing it throws. One branch reads container at request time and showAd reads it
            // at show time, so a later call changes only where the ad is shown.
            if(this.container != null){
                this.container.removeAllViews();
            }
            this.container = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.container = container;
    }
}
