// Stand-in for the GDT ad SDK (not served by any registry; not rebuilt): a template ad's view; render() puts the placeholder in it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.Placeholder;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        removeAllViews();
        addView(Placeholder.view(getContext(), "Ad", () -> { if (listener != null) listener.onADExposure(this); },
                () -> { if (listener != null) listener.onADClicked(this); }));
        Placeholder.MAIN.post(() -> { if (listener != null) listener.onRenderSuccess(this); });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
