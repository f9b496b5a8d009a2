/*
 * Loads one native ad from groups of slot configurations, trying the groups in order. After
 * onSuccess supplies the groups, every slot of the current group is requested at once, each
 * through its own NativeAdLoadTask with a timeout. The winner is the first slot in list order that
 * did not fail. Results wait in loadedAds until every earlier position has failed; the winner goes
 * to the listener and the other loaded ads are destroyed. A group whose slots all fail gives way
 * to the next group. cancelled is set only by a delivery and is never reset, so one loader
 * delivers at most once.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader implements AdLoadCallback {

    /**
     * Index of the group being loaded; each task compares its own groupIndex with this one and
     * ignores results from earlier groups.
     */
    public int groupIndex;
    public List<List<AdConfig>> adGroups;
    public Activity activity;
    public boolean cancelled;
    /**
     * Number of slots started in the current group, which is also the position the next started
     * slot receives; a slot skipped for its type or version takes no position.
     */
    public int slotIndex;
    // true while a group's slots are being requested: a slot failing synchronously then does not end the group
    public boolean requesting;
    /**
     * Position whose result is awaited. It only moves forward, past failed positions, and a load
     * at this position is delivered at once.
     */
    public int positionIndex;
    public SparseArray<List<NativeAd>> loadedAds = new SparseArray<>();
    public List<Integer> failedPositions = new ArrayList<>();
    public NativeAdListener listener;

    public NativeAdLoader(Activity activity, NativeAdListener listener) {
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
            // every slot of the group starts loading at once; results are delivered in slot order
            for (int i = 0, size = slotConfigs.size(); i < size; i++) {
                AdConfig slotConfig = slotConfigs.get(i);
                // Type 2 slots go to one of two Gdt loaders chosen by version; any other version
                // hits continue before slotIndex++ and so takes no position.
                if (slotConfig.type == 2) {
                    int version = slotConfig.version;
                    if (version == 1) {
                        NativeAdLoadTask loadTask = new NativeAdLoadTask(groupIndex, slotIndex, slotConfig);
                        GdtNativeAdLoader gdtLoader = new GdtNativeAdLoader(activity, slotConfig, loadTask);
                        loadTask.startTimeout();
                        gdtLoader.loadAd();
                    } else if (version == 2) {
                        NativeAdLoadTask loadTask = new NativeAdLoadTask(groupIndex, slotIndex, slotConfig);
                        GdtUnifiedNativeAdLoader gdtLoader = new GdtUnifiedNativeAdLoader(activity, slotConfig, loadTask);
                        loadTask.startTimeout();
                        gdtLoader.loadAd();
                    } else {
                        continue;
                    }
                    slotIndex++;
                } else if (slotConfig.type == 3) {
                    NativeAdLoadTask loadTask = new NativeAdLoadTask(groupIndex, slotIndex, slotConfig);
                    FeedAdLoader ttLoader = new FeedAdLoader(activity, slotConfig, loadTask);
                    // The feed loader also reports download and install events to the task.
                    ttLoader.downloadListener = loadTask;
                    loadTask.startTimeout();
                    ttLoader.loadAd();
                    slotIndex++;
                } else if (slotConfig.type == 1) {
                    NativeAdLoadTask loadTask = new NativeAdLoadTask(groupIndex, slotIndex, slotConfig);
                    NativeAdAdapter adxLoader = new NativeAdAdapter(activity, slotConfig, loadTask);
                    loadTask.startTimeout();
                    adxLoader.loadAd();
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
                listener.onError(0, -2003001, "no ad match");
            }
        }
    }

    /**
     * Tracks one slot's request: its group, its position in delivery order and a main-thread
     * timeout. finished lets only the first of load, error or timeout count.
     */
    public class NativeAdLoadTask implements NativeAdListener, AdDownloadListener, Runnable {
        public int groupIndex;
        public int position;
        public Handler timeoutHandler;
        public boolean finished;
        public AdConfig slotConfig;

        public NativeAdLoadTask(int groupIndex, int position, AdConfig slotConfig) {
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
            onError(slotConfig.type, -2003002, "time out");
        }

        @Override
        public void onNativeAdLoad(List<NativeAd> ads) {
            timeoutHandler.removeCallbacksAndMessages(null);
            if (groupIndex == NativeAdLoader.this.groupIndex && !finished) {
                finished = true;
                if (!cancelled) {
                    loadedAds.put(position, ads);
                    // Example: slots 0, 1 and 2 start, and slot 2 loads first. It is stored and
                    // waits; once slots 0 and 1 have failed, retryNextPosition reaches position 2
                    // and delivers it.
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
            if (groupIndex == NativeAdLoader.this.groupIndex && !finished) {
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
                        // Example: three started slots all fail; the third failure makes
                        // failedPositions.size() 3, equal to slotIndex 3, so the next group loads.
                        NativeAdLoader.this.groupIndex++;
                        loadCurrentGroup();
                    }
                    AdRequester.reportRequest(activity, 7, slotConfig);
                    return;
                }
            }
        }

        @Override
        public void onAdShow(NativeAd ad) {
            // Show and click are reported for any slot of the current group, but only the
            // delivered position is forwarded to the listener.
            if (groupIndex == NativeAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onAdShow(ad);
                }
                AdRequester.reportRequest(activity, 2, slotConfig);
            }
        }

        @Override
        public void onAdClicked(NativeAd ad, View view) {
            if (groupIndex == NativeAdLoader.this.groupIndex) {
                if (null != listener && position == positionIndex) {
                    listener.onAdClicked(ad, view);
                }
                AdRequester.reportRequest(activity, 3, slotConfig);
            }
        }

        public final void destroyAds(List<NativeAd> ads) {
            if (null != ads && !ads.isEmpty()) {
                for (NativeAd ad : ads) {
                    ad.destroy();
                }
            }
        }

        public final void deliverLoaded() {
            // Setting this first makes every later load in this loader be destroyed and every
            // later error be ignored.
            cancelled = true;
            if (null != listener) {
                listener.onNativeAdLoad(loadedAds.get(positionIndex));
            }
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
            if (groupIndex == NativeAdLoader.this.groupIndex && position == positionIndex) {
                AdRequester.reportRequest(activity, 4, slotConfig);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (groupIndex == NativeAdLoader.this.groupIndex && position == positionIndex) {
                AdRequester.reportRequest(activity, 5, slotConfig);
            }
        }
    }
}
