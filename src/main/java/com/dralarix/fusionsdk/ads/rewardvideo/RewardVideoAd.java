/*
 * Contract for a loaded reward video that plays on an activity.
 */
package com.dralarix.fusionsdk.ads.rewardvideo;

import android.app.Activity;

/**
 * 激励视频广告
 */
public interface RewardVideoAd {
    void show(Activity activity);
}
