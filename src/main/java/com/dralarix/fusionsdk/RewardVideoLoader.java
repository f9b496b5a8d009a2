/*
 * Loads one rewarded video from prioritised groups of ad configs. onSuccess stores the groups and
 * calls loadCurrentBatch, which requests every supported config of the current group at once, each
 * with its own RewardSlotListener and main-thread timeout. Results are kept per slot in loadedAds
 * and failedIndexes, and currentIndex marks the slot the caller waits for, so a faster later slot
 * is held until all earlier ones fail. Delivering an ad sets cancelled to stop taking further
 * loads; when every slot of a group fails, the next group is requested.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoLoader implements AdLoadCallback {

    public Activity activity;
    public RewardVideoAdListener listener;
    /**
     * Groups in priority order; each inner list is one group whose configs are requested together.
     */
    public List<List<AdConfig>> batches;
    /**
     * Index of the group being loaded; each slot listener keeps its own copy so callbacks from an
     * older group can be told apart.
     */
    public int batchIndex;
    /**
     * Counts the supported configs requested so far in the current group, so slot numbers are
     * dense: types [2, 9, 3] give slots 0 and 1.
     */
    public int slotIndexInBatch;
    /**
     * Slot the caller is waiting for; only this slot's events are forwarded.
     */
    public int currentIndex;
    public SparseArray<RewardVideoAd> loadedAds = new SparseArray<RewardVideoAd>();
    public List<Integer> failedIndexes = new ArrayList<Integer>();
    /**
     * Set once an ad is delivered; the shown code never clears it, even when a new group is
     * loaded.
     */
    public boolean cancelled;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;

    public RewardVideoLoader(Activity activity, RewardVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.cancelled = false;
    }

    @Override
    public void onSuccess(List<List<AdConfig>> ads) {
        this.batchIndex = 0;
        this.batches = ads;
        loadCurrentBatch();
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onError(0, code, message);
        }

    }

    public final void loadCurrentBatch() {
        if (batchIndex >= batches.size()) {
            if (listener != null) {
                listener.onError(0, -2005001, "no ad match");
            }
            return;
        }
        List<AdConfig> configs = batches.get(batchIndex);
        slotIndexInBatch = 0;
        currentIndex = 0;
        loadedAds.clear();
        failedIndexes.clear();
        requesting = true;
        for (int i = 0, size = configs.size(); i < size; i++) {
            AdConfig config = configs.get(i);
            switch (config.type) {
                // 广点通
                case 2:
                    RewardSlotListener gdtListener = new RewardSlotListener(batchIndex, slotIndexInBatch, config);
                    GdtRewardVideoAd gdtRewardVideoAd = new GdtRewardVideoAd(activity, config, gdtListener);
                    // The timeout is posted before the load starts, so a source that never calls
                    // back still ends through run().
                    gdtListener.startTimeout();
                    gdtRewardVideoAd.rewardVideoAd.loadAD();
                    break;

                // 头条
                case 3:
                    RewardSlotListener ttListener = new RewardSlotListener(batchIndex, slotIndexInBatch, config);
                    ToutiaoRewardVideoAd ttRewardVideoAd = new ToutiaoRewardVideoAd(activity, config, ttListener);
                    // Giving the ad its slot listener as download listener lets download and
                    // install events reach this slot.
                    ttRewardVideoAd.downloadListener = ttListener;
                    ttListener.startTimeout();
                    ttRewardVideoAd.loadAd();
                    break;

                // 不认识，不计入slot
                default:
                    continue;
            }
            slotIndexInBatch++;
        }
        requesting = false;
        // Checked after requesting ends because the slot error path skips this while requesting is
        // true. Example: a group of two slots that both fail during their load calls leaves two
        // failed indexes, equal to slotIndexInBatch 2, so the next group starts; a group of only
        // unknown types has zero slots and is skipped the same way.
        if (slotIndexInBatch <= 0 || failedIndexes.size() == slotIndexInBatch) {
            ++batchIndex;
            loadCurrentBatch();
        }
    }

    // 列表中每个slot的listener
    public class RewardSlotListener implements RewardVideoAdListener, AdDownloadListener, Runnable {

        public int batchIndex;
        public int slotIndex;
        public AdConfig config;
        public Handler timeoutHandler;
        /**
         * The first of load, error or timeout sets this; any later result for the same slot is
         * ignored.
         */
        public boolean finished;

        public RewardSlotListener(int batchIndex, int slotIndex, AdConfig config) {
            this.batchIndex = batchIndex;
            this.slotIndex = slotIndex;
            this.config = config;
            this.timeoutHandler = new Handler(Looper.getMainLooper());
            finished = false;
        }

        public void startTimeout() {
            timeoutHandler.postDelayed(this, config.timeOut);
        }

        // RewardVideoAdListener
        @Override
        public void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd) {
            // Removed first so the timeout cannot fire after a result, even one that is then
            // ignored.
            timeoutHandler.removeCallbacksAndMessages(null);

            if (batchIndex != RewardVideoLoader.this.batchIndex || finished) {
                return;
            }
            finished = true;
            // finished is set before this check, so a slot that loads after another ad was
            // delivered is dropped.
            if (cancelled) {
                return;
            }
            loadedAds.put(slotIndex, rewardVideoAd);
            // Example: slot 1 loads while slot 0 is pending; it waits in loadedAds until slot 0
            // fails and advanceToNext finds it.
            if (slotIndex == currentIndex) {
                notifyLoaded();
            }
            AdRequester.reportRequest(activity, 1, config);
        }

        // RewardVideoAdListener
        @Override
        public void onError(int adType, int errorCode, String message) {
            timeoutHandler.removeCallbacksAndMessages(null);

            if (batchIndex != RewardVideoLoader.this.batchIndex || finished){
                return;
            }
            finished = true;
            if (cancelled) {
                return;
            }
            failedIndexes.add(slotIndex);

            // 当前索引的slot加载失败，尝试下一个
            if (currentIndex == slotIndex) {
                advanceToNext();
            }
            int failedCounter = failedIndexes.size();
            // Example: in a two-slot group, slot 1 times out and then slot 0 errors; advanceToNext
            // moves currentIndex past both, failedIndexes reaches 2, equal to slotIndexInBatch,
            // and the next group loads.
            if (!requesting && failedCounter == slotIndexInBatch) {
                // 一整批广告的slot全部加载失败
                // 加载下一批
                ++ RewardVideoLoader.this.batchIndex;
                loadCurrentBatch();
            }
            AdRequester.reportRequest(activity, 7, config);
        }

        // RewardVideoAdListener
        @Override
        public void onRewardVideoCached() {
            if (listener != null && slotIndex == currentIndex) {
                listener.onRewardVideoCached();
            }
        }

        // AdDownloadListener
        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (batchIndex != RewardVideoLoader.this.batchIndex ||
                    slotIndex != currentIndex) {
                return;
            }
            AdRequester.reportRequest(activity, 4, config);
        }

        // AdDownloadListener
        @Override
        public void onInstalled(String fileName, String appName) {
            if (batchIndex != RewardVideoLoader.this.batchIndex ||
                    slotIndex != currentIndex) {
                return;
            }
            AdRequester.reportRequest(activity, 5, config);
        }

        // RewardVideoAdListener
        @Override
        public void onReward() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onReward();
            }
        }

        // RewardVideoAdListener
        @Override
        public void onAdShow() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onAdShow();
            }
            // Reported whenever the group matches, even when this slot is not the one forwarded to
            // the caller.
            AdRequester.reportRequest(activity, 2, config);
        }

        // RewardVideoAdListener
        @Override
        public void onAdClicked() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onAdClicked();
            }
            AdRequester.reportRequest(activity, 3, config);
        }

        // RewardVideoAdListener
        @Override
        public void onVideoError() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onVideoError();
            }
        }

        // RewardVideoAdListener
        @Override
        public void onVideoComplete() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onVideoComplete();
            }
        }

        // RewardVideoAdListener
        @Override
        public void onAdClosed() {
            if (batchIndex != RewardVideoLoader.this.batchIndex) {
                return;
            }
            if (listener != null && slotIndex == currentIndex) {
                listener.onAdClosed();
            }
        }

        /**
         * Skips failed slots until it reaches a loaded one, which is delivered, or one still
         * pending, where it stops to wait; running past the last slot also stops it. Example: slot
         * 0 fails with slot 1 failed and slot 2 loaded, so currentIndex moves to 1, then 2, and
         * slot 2 is delivered.
         */
        public final void advanceToNext() {
            ++ currentIndex;
            if (loadedAds.get(currentIndex) != null) {
                notifyLoaded();
            } else if (failedIndexes.contains(currentIndex)) {
                advanceToNext();
            }
        }

        public final void notifyLoaded() {
            // 终止，不再加载广告
            cancelled = true;
            if (listener != null) {
                // Reads the ad at currentIndex, so callers must store it in loadedAds first.
                listener.onRewardVideoAdLoad(loadedAds.get(currentIndex));
            }
        }

        @Override
        public void run() {
            // The timeout goes through onError, so it obeys the same finished, group and cancelled
            // checks as a real error.
            onError(config.type, -2005002, "time out");
        }
    }
}
