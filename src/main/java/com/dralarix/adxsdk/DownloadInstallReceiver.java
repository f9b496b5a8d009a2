package com.dralarix.adxsdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

/**
 * 运行时注册：downloadId 下载完成时回调 installApk，packageName 安装完成时回调 openApp
 */
public class DownloadInstallReceiver extends BroadcastReceiver {

    public long downloadId;
    public String packageName;
    public AdCallbackTarget callback;

    public DownloadInstallReceiver(long downloadId, String packageName, AdCallbackTarget callback) {
        this.downloadId = downloadId;
        this.packageName = packageName;
        this.callback = callback;
    }

    public void register(Context context) {
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 下载完成的广播来自系统下载管理器这个应用
            context.registerReceiver(this, downloadFilter, Context.RECEIVER_EXPORTED);
            context.registerReceiver(this, packageFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, downloadFilter);
            context.registerReceiver(this, packageFilter);
        }
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // 已注销
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (id == -1L || id != downloadId) {
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri apkUri = downloadManager == null ? null : downloadManager.getUriForDownloadedFile(id);
            if (apkUri != null) {
                callback.installApk(packageName, apkUri);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            String pkg = data == null ? null : data.getSchemeSpecificPart();
            if (pkg != null && pkg.equals(packageName)) {
                callback.openApp(pkg);
            }
        }
    }
}
