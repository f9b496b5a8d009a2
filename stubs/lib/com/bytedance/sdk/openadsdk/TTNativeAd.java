// Stand-in for the Pangle ad SDK (not served by any registry; not rebuilt): a self-rendered ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    String getTitle();

    String getDescription();

    TTImage getIcon();

    List<TTImage> getImageList();

    int getImageMode();

    /** Exposure is reported once the container is registered; a click on clickView is reported as a click. */
    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);
}
