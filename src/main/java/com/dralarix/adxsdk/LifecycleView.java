package com.dralarix.adxsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放进广告容器的不可见子视图，容器被挂到窗口上(广告展示)时回调 trackShow
 */
public class LifecycleView extends View {

    public ViewLifeCycleListener lifeCycleListener;

    public LifecycleView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void setViewLifeCycleListener(ViewLifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifeCycleListener != null) {
            lifeCycleListener.trackShow();
        }
    }
}
