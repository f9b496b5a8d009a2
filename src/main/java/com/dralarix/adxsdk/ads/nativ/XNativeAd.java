package com.dralarix.adxsdk.ads.nativ;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 信息流(自渲染)广告的素材，由调用方自行渲染
 */
public interface XNativeAd {

    int getCreativeType();

    int getWidth();

    int getHeight();

    String getHtmlSnippet();

    String getIconUrl();

    List<String> getIconUrls();

    String getImageUrl();

    List<String> getImageUrls();

    String getTitle();

    String getDesc();

    /**
     * 容器展示时上报曝光，clickViews 被点击时按广告的交互类型处理点击
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews);
}
