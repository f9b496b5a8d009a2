package com.dralarix.adxsdk;

/**
 * 某类事件(logType)发生时把 content POST 到 url；signType 为 1 时 url 中的 __SIGNATURE__ 换成 md5(content + signKey)
 */
public class BeaconData {

    public int logType;
    public String content;
    public int signType;
    public String signKey;
    public String url;
}
