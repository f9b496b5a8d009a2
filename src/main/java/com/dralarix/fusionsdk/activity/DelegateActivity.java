/*
 * Requests the phone-state and location runtime permissions that are not yet granted, then
 * finishes. onCreate collects the missing permissions and either finishes at once or asks for
 * them. The result callback finishes the activity whatever the user chose.
 */
package com.dralarix.fusionsdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 代为申请广告 SDK 用到的运行时权限（设备信息、定位），申请完即关闭
 */
public class DelegateActivity extends Activity {
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String p : PERMISSIONS) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Below API 23 there are no runtime permission requests, so the activity also closes
        // immediately there.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
        } else {
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
