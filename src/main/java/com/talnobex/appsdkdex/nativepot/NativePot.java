package com.talnobex.appsdkdex.nativepot;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.adxsdk.AdxSDK;
import com.dralarix.adxsdk.NativeAdLoader;
import com.dralarix.adxsdk.ads.nativ.XNativeAd;
import com.dralarix.adxsdk.ads.nativ.XNativeAdListener;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.common.XAdNativePotListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native feed ad for the app: requested from the ad exchange as soon as it is built; each ad
 * arrives as a NativeWmResponse that the app renders and reports exposure and clicks through.
 */
public class NativePot {

    public NativePot(Context context, String appId, String appKey, String slotId, String channel,
                     XAdNativePotListener listener) {
        AdxSDK.init(context);
        listener.onAdRequest();
        new NativeAdLoader(context, appId, slotId, channel, new XNativeAdListener() {
            @Override
            public void onNativeAdLoad(List<XNativeAd> ads) {
                List<NativeWmResponse> responses = new ArrayList<>();
                for (XNativeAd ad : ads) {
                    responses.add(new Response(ad));
                }
                listener.onNativepresent(responses);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onNoAD(code + ":" + msg);
            }

            @Override
            public void onAdShow(XNativeAd ad) {
            }

            @Override
            public void onAdClicked(XNativeAd ad, View view) {
            }
        }).loadAd();
    }

    private static class Response implements NativeWmResponse {
        private final XNativeAd ad;

        Response(XNativeAd ad) {
            this.ad = ad;
        }

        @Override
        public String getImgUrl() {
            return ad.getImageUrl();
        }

        @Override
        public List<String> getImageList() {
            return ad.getImageUrls();
        }

        @Override
        public List<String> getClickUrls() {
            return null;
        }

        @Override
        public String getIconUrl() {
            return ad.getIconUrl();
        }

        @Override
        public String getTitle() {
            return ad.getTitle();
        }

        @Override
        public String getDesc() {
            return ad.getDesc();
        }

        @Override
        public List<String> getWinUrls() {
            return null;
        }

        @Override
        public String getVideoUrl() {
            return null;
        }

        @Override
        public String getVideoEndImgurl() {
            return null;
        }

        @Override
        public String getVideoPreImgurl() {
            return null;
        }

        @Override
        public View getView() {
            return null;
        }

        /**
         * The exchange handles the clicks of the view once it is registered.
         */
        @Override
        public void onClick(View v, Point downPoint, Point upPoint) {
            ad.registerViewForInteraction((ViewGroup) v, Collections.singletonList(v));
        }

        @Override
        public void onExposured(View v) {
            ad.registerViewForInteraction((ViewGroup) v, Collections.singletonList(v));
        }
    }
}
