/*
 * A zero-sized marker view that GdtNativeAdLoader puts into an ad container. On each attach to a
 * window while a listener is set, it reports an exposure of the linked ad to its com.qq.e data
 * ref, using the parent container as the exposed view. It then tells the loader's listener that
 * the ad was shown.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeExposureView extends View {
    public NativeExposureView(Context context) {
        super(context);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(0, 0);
        setLayoutParams(param);
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != lifeCycleListener) {
            // The listener is cast to the wrapper type, so only NativeAdDataWrapper instances are
            // expected here.
            GdtNativeAdLoader.NativeAdDataWrapper ad = (GdtNativeAdLoader.NativeAdDataWrapper)lifeCycleListener;
            // Exposure is reported on every attach, so re-attaching the container reports it
            // again.
            ad.adRef.onExposured((View)getParent());
            if (null != ad.outer.listener) {
                ad.outer.listener.onAdShow(ad);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != lifeCycleListener) {
            ((GdtNativeAdLoader.NativeAdDataWrapper) lifeCycleListener).onViewDetached(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public ViewLifeCycleListener lifeCycleListener;

    public void setViewLifeCycleListener(ViewLifeCycleListener listener) {
        lifeCycleListener = listener;
    }
}
