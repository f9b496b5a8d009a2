/*
 * Contract for a self-rendered native ad: its creative type, text, image URLs, HTML snippet and
 * size, plus view registration, resume and destroy.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自渲染信息流广告
 */
public interface NativeAd {
    int getCreativeType();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageUrls();

    String getHtmlSnippet();

    int getWidth();

    int getHeight();

    void registerViewForInteraction(ViewGroup container, View clickableView);

    void resume();

    void destroy();
}
