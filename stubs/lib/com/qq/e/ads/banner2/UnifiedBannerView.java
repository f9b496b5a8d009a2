// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the unified banner, a frame that holds the placeholder ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.Placeholder;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answer(posId, e -> { if (listener != null) listener.onNoAD(e); }, () -> {
            addView(Placeholder.view(getContext(), "Banner", () -> { if (listener != null) listener.onADExposure(); },
                    () -> { if (listener != null) listener.onADClicked(); }));
            if (listener != null) listener.onADReceive();
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
