/*
 * Performs one ad request on a background thread and reports the result on the main thread.
 * doInBackground reads its three positional params, sends the body through NetConfig.request and
 * turns the reply into NativeAdData with parseAd. Whenever it gives up, it records a code and
 * message in the task's fields. onPostExecute then passes the list to notifyLoaded, or the
 * recorded fields to notifyError. Failures are checked in order: transport, then a non-zero server
 * code, then an unreadable or empty reply.
 */
package com.dralarix.adxsdk;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把广告请求体 POST 到广告服务器，解析返回的广告并通知加载器。
 * 参数：String url, 请求体(DeviceInfo.toJson()), NativeAdLoader。
 * 应答：{"code":0,"msg":"..","ads":[广告,..]}，code 不为 0 时以该 code 回调 onError。
 */
public class AdLoadTask extends AsyncTask<Object, Void, List<NativeAdData>> {

    /** 网络不通或服务器返回非 2xx */
    public static final int ERROR_NETWORK = -1001;
    /** 应答不是约定的 JSON */
    public static final int ERROR_PARSE = -1002;
    /** 没有填充：应答中没有广告 */
    public static final int ERROR_NO_AD = -1003;

    /**
     * Set in doInBackground from the third param and used in onPostExecute; the error fields pass
     * between the two threads the same way, and AsyncTask makes the background writes visible
     * there.
     */
    public NativeAdLoader loader;
    public int errorCode;
    public String errorMsg;

    @Override
    protected List<NativeAdData> doInBackground(Object... params) {
        String url = (String) params[0];
        // String.valueOf turns a null body into the text "null" instead of failing.
        String body = String.valueOf(params[1]);
        loader = (NativeAdLoader) params[2];
        String text;
        try {
            // Any exception thrown while requesting or decoding ends as ERROR_NETWORK, carrying
            // the exception's message.
            text = new String(NetConfig.request(url, body, "application/json; charset=utf-8"), "UTF-8");
        } catch (Exception e) {
            errorCode = ERROR_NETWORK;
            errorMsg = "network error: " + e.getMessage();
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A reply without code reads as -1, so it is reported as server error -1 with an empty
            // msg, not as a parse error.
            int code = json.optInt("code", -1);
            if (code != 0) {
                errorCode = code;
                errorMsg = json.optString("msg");
                return null;
            }
            List<NativeAdData> ads = new ArrayList<>();
            JSONArray array = json.optJSONArray("ads");
            // A missing ads array skips the loop and ends as ERROR_NO_AD, just like an empty one.
            for (int i = 0; array != null && i < array.length(); i++) {
                // One malformed element throws and turns the whole reply into ERROR_PARSE; no
                // partial list is delivered.
                ads.add(parseAd(array.getJSONObject(i)));
            }
            if (ads.isEmpty()) {
                errorCode = ERROR_NO_AD;
                errorMsg = "no ad";
                return null;
            }
            return ads;
        } catch (Exception e) {
            errorCode = ERROR_PARSE;
            errorMsg = "bad response: " + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<NativeAdData> ads) {
        // A null list is the only failure signal, which is why every failing branch sets the
        // fields and returns null.
        if (ads != null) {
            loader.notifyLoaded(ads);
        } else {
            loader.notifyError(errorCode, errorMsg);
        }
    }

    /**
     * Integer fields absent from the object read as 0. clickAction stays unset when the object has
     * none, and tracks and postTracks are created only when their arrays exist.
     */
    static NativeAdData parseAd(JSONObject o) throws Exception {
        NativeAdData ad = new NativeAdData();
        ad.creativeType = o.optInt("creativeType");
        ad.width = o.optInt("width");
        ad.height = o.optInt("height");
        ad.interactionType = o.optInt("interactionType");
        ad.downloadType = o.optInt("downloadType");
        ad.clickPosition = o.optInt("clickPosition");
        ad.htmlSnippet = str(o, "htmlSnippet");
        ad.title = str(o, "title");
        ad.desc = str(o, "desc");
        ad.clickUrl = str(o, "clickUrl");
        ad.packageName = str(o, "packageName");
        ad.iconUrls = strings(o.optJSONArray("iconUrls"));
        ad.imageUrls = strings(o.optJSONArray("imageUrls"));
        JSONObject action = o.optJSONObject("clickAction");
        if (action != null) {
            ad.clickAction = new ClickAction();
            ad.clickAction.deepLink = str(action, "deepLink");
            ad.clickAction.interactionType = action.optInt("interactionType");
            ad.clickAction.clickUrl = str(action, "clickUrl");
        }
        JSONArray tracks = o.optJSONArray("tracks");
        if (tracks != null) {
            ad.tracks = new ArrayList<>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                ImpressionData data = new ImpressionData();
                data.logType = t.optInt("logType");
                data.urls = strings(t.optJSONArray("urls"));
                ad.tracks.add(data);
            }
        }
        JSONArray postTracks = o.optJSONArray("postTracks");
        if (postTracks != null) {
            ad.postTracks = new ArrayList<>();
            for (int i = 0; i < postTracks.length(); i++) {
                JSONObject t = postTracks.getJSONObject(i);
                BeaconData data = new BeaconData();
                data.logType = t.optInt("logType");
                data.content = str(t, "content");
                data.signType = t.optInt("signType");
                data.signKey = str(t, "signKey");
                data.url = str(t, "url");
                ad.postTracks.add(data);
            }
        }
        return ad;
    }

    static String str(JSONObject o, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null; any other
        // value, even a number, comes back as text.
        return o.isNull(key) ? null : o.optString(key);
    }

    static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        // A null array yields an empty list, so the url lists are never null after parsing.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
