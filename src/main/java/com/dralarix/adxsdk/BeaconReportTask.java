/*
 * Sends the first BeaconData's content to its url through NetConfig in the background; a missing
 * url or content skips the send, and any exception is swallowed.
 */
package com.dralarix.adxsdk;

import android.os.AsyncTask;

/**
 * 把一类事件的上报内容 POST 到它的地址，失败不重试
 */
public class BeaconReportTask extends AsyncTask<BeaconData, Void, Void> {

    @Override
    protected Void doInBackground(BeaconData... params) {
        BeaconData data = params[0];
        if (data.url == null || data.content == null) {
            return null;
        }
        try {
            NetConfig.request(data.url, data.content, "application/json; charset=utf-8");
        } catch (Exception ignored) {
        }
        return null;
    }
}
