/*
 * Builds a fresh AdConfig by merging a server JSON object into a caller-supplied config, reading
 * most fields from the JSON and its nested "param" object. Some caller values carry over: adCount
 * always, screenType when the JSON gives no positive one, and any positive width, height or
 * express view size.
 */
package com.dralarix.fusionsdk;

import org.json.JSONObject;

public class AdConfig {
    public int adCount;
    public String channel;
    public String channelId;
    public String appId;
    public String appName;
    public String slotId;
    public String pass;
    public float expressViewWidth;
    public float expressViewHeight;
    public int width;
    public int height;
    public String callback;
    public long timeOut;
    public long renderTimeOut;
    public int screenType;
    public int adType;
    public int version;
    public int renderType;
    public String templateHtml;
    public String plan;
    public int type;


    /**
     * oldConfig must be non-null because it is read on the first line; neither argument is
     * modified, and the result is a new object.
     */
    public static AdConfig fromJson (JSONObject jsonObject, AdConfig oldConfig) {
        AdConfig adConfig = new AdConfig();
        adConfig.adCount = oldConfig.adCount;

        // Only a positive JSON value wins: a missing, zero or negative screenType falls back to
        // the caller's, e.g. JSON 0 with old 2 gives 2.
        int intScreenType = jsonObject.optInt("screenType", 0);
        if (intScreenType > 0) {
            adConfig.screenType = intScreenType;
        } else {
            adConfig.screenType = oldConfig.screenType;
        }

        // With org.json, optString gives an empty string for a missing key, so these fields are
        // never null once parsed.
        adConfig.channel = jsonObject.optString("channel");
        adConfig.type = jsonObject.optInt("type");
        adConfig.pass = jsonObject.optString("pass");

        adConfig.renderType = jsonObject.optInt("renderType");
        adConfig.templateHtml = jsonObject.optString("templateHtml");
        adConfig.plan = jsonObject.optString("plan");
        adConfig.callback = jsonObject.optString("callback");

        adConfig.adType = jsonObject.optInt("adType");

        JSONObject jsonParam = jsonObject.optJSONObject("param");
        // Without a "param" object these fields keep Java defaults: the strings stay null and both
        // timeouts stay 0.
        if (jsonParam != null) {
            adConfig.channelId = jsonParam.optString("channelId");
            adConfig.appId = jsonParam.optString("appId");
            adConfig.slotId = jsonParam.optString("slotId");
            adConfig.appName = jsonParam.optString("appName");
            adConfig.width = jsonParam.optInt("width");
            adConfig.height = jsonParam.optInt("height");
            adConfig.version = jsonParam.optInt("version");
            // The 2000 and -1 defaults apply only when "param" exists but lacks the key.
            adConfig.timeOut = jsonParam.optLong("timeOut", 2000);
            adConfig.renderTimeOut = jsonParam.optLong("renderTimeOut", -1);
        }

        // Positive sizes from the caller override the server values. Express view sizes come only from
        // oldConfig.
        if (oldConfig.width > 0) {
            adConfig.width = oldConfig.width;
        }
        if (oldConfig.height > 0) {
            adConfig.height = oldConfig.height;
        }
        if (oldConfig.expressViewWidth > 0) {
            adConfig.expressViewWidth = oldConfig.expressViewWidth;
        }
        if (oldConfig.expressViewHeight > 0) {
            adConfig.expressViewHeight = oldConfig.expressViewHeight;
        }
        return adConfig;
    }
}
