/*
 * Both callbacks return nothing; installApk also gets the APK's Uri, openApp only a package.
 */
package com.dralarix.adxsdk;

import android.net.Uri;

/**
 * DownloadInstallReceiver 收到下载完成、应用安装完成时回调
 */
public interface AdCallbackTarget {

    void installApk(String packageName, Uri apkUri);

    void openApp(String pkg);
}
