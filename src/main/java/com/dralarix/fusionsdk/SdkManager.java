/*
 * Static entry point for the SDK. init keeps the application context, then starts the config
 * holder and AdxSDK in that order, and it must run before other code reads appContext.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.fusionsdk.activity.DelegateActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkManager {
    public static Context appContext;
    public static String appId;
    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        SdkConfigHolder.getInstance().init(appContext);
        AdxSDK.init(appContext);
    }

    public static void startDelegateActivity(Context context) {
        // Runs only on API 23 and above, and does nothing on older versions.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity, and any failure
        // to start is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(context, DelegateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
