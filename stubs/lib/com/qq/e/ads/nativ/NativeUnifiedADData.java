// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): a unified self-render ad (placeholder data); bound to a
// container it reports its exposure when the container is attached and its click when a clickable view is tapped.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    private final int index;
    private NativeADEventListener listener;

    NativeUnifiedADData(int index) {
        this.index = index;
    }

    public String getTitle() { return "Placeholder ad " + (index + 1); }
    public String getDesc() { return "A placeholder ad"; }
    public String getIconUrl() { return null; }
    public String getImgUrl() { return null; }
    public List<String> getImgList() { return Collections.emptyList(); }
    public int getAdPatternType() { return 1; }
    public int getPictureWidth() { return 0; }
    public int getPictureHeight() { return 0; }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View v : clickViews) v.setOnClickListener(x -> { if (listener != null) listener.onADClicked(); });
        Runnable exposed = () -> { if (listener != null) listener.onADExposed(); };
        if (container.isAttachedToWindow()) container.post(exposed);
        else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                exposed.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
