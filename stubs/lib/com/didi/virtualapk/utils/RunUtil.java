// Stand-in for VirtualAPK's RunUtil (not served by any registry): runs code on the main thread.
package com.didi.virtualapk.utils;

import android.os.Handler;
import android.os.Looper;

public class RunUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
