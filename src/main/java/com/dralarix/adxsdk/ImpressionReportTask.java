package com.dralarix.adxsdk;

import android.os.AsyncTask;

/**
 * 逐个 GET 一类事件的监测链接，失败的不重试
 */
public class ImpressionReportTask extends AsyncTask<ImpressionData, Void, Void> {

    @Override
    protected Void doInBackground(ImpressionData... params) {
        ImpressionData data = params[0];
        if (data.urls == null) {
            return null;
        }
        for (String url : data.urls) {
            try {
                NetConfig.request(url, null, null);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
