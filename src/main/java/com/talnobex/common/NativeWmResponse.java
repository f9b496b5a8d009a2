package com.talnobex.common;

import android.graphics.Point;
import android.view.View;

import java.util.List;

/**
 * One native feed ad as the app shows it: its texts and images, and the calls that report its
 * exposure and its click to the network that served it.
 */
public interface NativeWmResponse {
    String getImgUrl();

    List<String> getImageList();

    List<String> getClickUrls();

    String getIconUrl();

    String getTitle();

    String getDesc();

    List<String> getWinUrls();

    String getVideoUrl();

    String getVideoEndImgurl();

    String getVideoPreImgurl();

    View getView();

    void onClick(View v, Point downPoint, Point upPoint);

    void onExposured(View v);
}
