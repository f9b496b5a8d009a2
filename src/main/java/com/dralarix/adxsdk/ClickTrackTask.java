/*
 * Requests the click URL with no body in the background. On the main thread, it then hands the
 * dstlink and clickid pair to the target's applyClickId, or calls notifyError with ERROR_CLICK and
 * the stored message.
 */
package com.dralarix.adxsdk;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 请求下载类广告的点击地址，得到真正的下载地址和点击 id。
 * 参数：String clickUrl, ClickTarget。应答：{"ret":0,"data":{"dstlink":"..","clickid":".."}}
 */
public class ClickTrackTask extends AsyncTask<Object, Void, StringPair> {

    /** 点击地址请求失败或应答不可用 */
    public static final int ERROR_CLICK = -1004;

    public ClickTarget target;
    public String errorMsg;

    @Override
    protected StringPair doInBackground(Object... params) {
        String clickUrl = (String) params[0];
        target = (ClickTarget) params[1];
        try {
            JSONObject json = new JSONObject(new String(NetConfig.request(clickUrl, null, null), "UTF-8"));
            JSONObject data = json.optJSONObject("data");
            // A missing ret reads as -1 and fails; a reply without clickid still succeeds, with an
            // empty click id.
            if (json.optInt("ret", -1) != 0 || data == null || data.optString("dstlink").isEmpty()) {
                errorMsg = "click failed: " + json.optString("msg");
                return null;
            }
            return new StringPair(data.optString("dstlink"), data.optString("clickid"));
        } catch (Exception e) {
            errorMsg = "click failed: " + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(StringPair info) {
        if (info != null) {
            target.applyClickId(info);
        } else {
            target.notifyError(ERROR_CLICK, errorMsg);
        }
    }
}
