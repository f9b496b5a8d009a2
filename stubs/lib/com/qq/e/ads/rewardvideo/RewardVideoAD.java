// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): a rewarded video: loaded, it is shown in a dialog that
// "plays" at once (complete and reward follow the exposure) and closes with the dialog.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.qq.e.comm.Placeholder;
import com.qq.e.comm.PlaceholderDialog;

public class RewardVideoAD {
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answer(posId, listener::onError, () -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        PlaceholderDialog.show(activity, "Video", () -> {
            listener.onADShow();
            listener.onADExpose();
            Placeholder.MAIN.post(() -> {
                listener.onVideoComplete();
                listener.onReward();
            });
        }, listener::onADClick, listener::onADClose);
    }
}
