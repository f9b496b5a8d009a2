package com.dralarix.adxsdk;

/**
 * 广告的优先点击动作：可唤起时打开 deepLink，否则按 interactionType 处理 clickUrl
 */
public class ClickAction {

    public String deepLink;
    public int interactionType;
    public String clickUrl;
}
