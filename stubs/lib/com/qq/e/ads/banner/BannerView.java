// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): the old banner, a frame that holds the placeholder ad.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.Placeholder;

public class BannerView extends FrameLayout {
    private final String posId;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.answer(posId, e -> { if (listener != null) listener.onNoAD(e); }, () -> {
            addView(Placeholder.view(getContext(), "Banner", () -> { if (listener != null) listener.onADExposure(); },
                    () -> { if (listener != null) listener.onADClicked(); }));
            if (listener != null) listener.onADReceiv();
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
