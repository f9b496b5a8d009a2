package com.dralarix.adxsdk;

import java.util.List;

/**
 * 广告服务器返回的一条广告
 */
public class NativeAdData {

    public int creativeType;
    public int width;
    public int height;
    /** 1、3 打开落地页，2 下载应用 */
    public int interactionType;
    /** 2 表示 clickUrl 需先请求一次才得到真正的下载地址和点击 id */
    public int downloadType;
    /** 1 表示上报前替换曝光、点击链接中的宏 */
    public int clickPosition;
    public String htmlSnippet;
    public String title;
    public String desc;
    public String clickUrl;
    public String packageName;
    public List<String> iconUrls;
    public List<String> imageUrls;
    public ClickAction clickAction;
    public List<ImpressionData> tracks;
    public List<BeaconData> postTracks;

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
