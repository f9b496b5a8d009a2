package com.dralarix.adxsdk;

/**
 * LifecycleView 所在的广告容器展示时回调
 */
public interface ViewLifeCycleListener {

    void trackShow();
}
