/*
 * Loads feed (native) ads and wraps each one as a NativeWmResponse, so the caller can build its
 * own layout. nativeAd builds a slot for two ads at the SizeSet image size, initialises the shared
 * ad manager, creates a TTAdNative on first use and starts the load. Every returned TTFeedAd is
 * wrapped in an anonymous NativeWmResponse, and the wrappers go to the listener as one list. Load
 * errors, empty results, video errors and setup exceptions go to NativeUpLoad.errorUpload, never
 * to the listener. Show and click reporting happen later, when the caller passes its view to
 * onExposured or onClick on a response.
 */
package com.talnobex.csj;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.talnobex.common.CSJWMNativeListener;
import com.talnobex.common.NativeUpLoad;
import com.talnobex.common.NativeWmResponse;
import com.talnobex.csj.util.SizeSet;
import com.talnobex.csj.util.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;

public class CSJWMNativeSDKFactory {
    private boolean show_log=true;
    /**
     * Any Context is accepted here; it is passed to the ad manager init and to createAdNative.
     */
    private Context activity;
    private String mSlotId;
    private TTAdNative mTTAdNative;
    private String mAppId;

    public CSJWMNativeSDKFactory(Context activity, String appId, String slotId) {
        this.activity=activity;
        this.mAppId = appId;
        this.mSlotId = slotId;
    }
    private void LogUtil(String msg) {
        if (show_log) {
            Log.d("CSJWMSDKFactory", msg);
        }
    }
    /**
     * Requests two ads per load at the shared native image size; null is returned if the builder
     * throws.
     */
    private AdSlot initAdSlot(String posId) {
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(SizeSet.nativeWidth,SizeSet.nativeHeight)
                    .setAdCount(2) //请求广告数量
                    .build();
        } catch (Throwable e) {

        }
        return adSlot;
    }
    public void nativeAd(final CSJWMNativeListener wmNativeListener,  NativeUpLoad nativeUpLoad) {
        try {
            AdSlot adSlot = initAdSlot(mSlotId);
            TTAdManagerHolder.init(activity, mAppId);
            // Created once per instance and reused by later calls.
            if (mTTAdNative == null) {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            }
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    LogUtil("onError"+s);
                    // Load failures go only to nativeUpLoad; wmNativeListener is not called, so
                    // the caller receives no list.
                    nativeUpLoad.errorUpload();
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // A null or empty result is handled the same way as an error.
                    if (ads == null || ads.isEmpty()) {
                        nativeUpLoad.errorUpload();
                        return;
                    }
                    // One response is built per returned ad, in the order the load delivered them.
                    List<NativeWmResponse> nativeWmResponses = new ArrayList<>();
                    for (final TTFeedAd ad : ads) {
                        LogUtil("onFeedAdLoad: "+ad.getImageMode());
                        // Only ads whose image mode is 5 get a video listener, and its only
                        // callback with a body reports video errors through errorUpload.
                        if(ad.getImageMode() == 5){
                            ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                                @Override
                                public void onVideoLoad(TTFeedAd ttFeedAd) {

                                }
                                @Override
                                public void onVideoError(int errorCode, int extraCode) {
                                    nativeUpLoad.errorUpload();
                                }
                                @Override
                                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                                }
                                @Override
                                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                                }
                                @Override
                                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {

                                }
                                @Override
                                public void onProgressUpdate(long current, long duration) {

                                }
                                @Override
                                public void onVideoAdComplete(TTFeedAd ttFeedAd) {

                                }

                            });

                        }
                        // Each wrapper reads the captured ad at call time rather than copying its
                        // values when it is built.
                        NativeWmResponse nativeWMResponse = new NativeWmResponse() {
                            @Override
                            public String getImgUrl() {
                                // Uses the first entry of the image list; getImageList below
                                // returns every URL in order.
                                return ad.getImageList().get(0).getImageUrl();
                            }

                            @Override
                            public List<String> getImageList() {
                                // The URLs go into a fresh list, so a caller changing it does not
                                // touch the ad's own image list.
                                List<String> listpic = new ArrayList<>();
                                List<TTImage> images = ad.getImageList();
                                for (TTImage img : images) {
                                    listpic.add(img.getImageUrl());
                                }
                                return listpic;
                            }

                            @Override
                            public List<String> getClickUrls() {
                                // Click URLs, win URLs and the three video fields below all return
                                // null for these ads, so callers must handle null.
                                return null;
                            }

                            @Override
                            public String getIconUrl() {
                                // The icon URL comes straight from the ad's icon image.
                                return ad.getIcon().getImageUrl();
                            }

                            @Override
                            public String getTitle() {
                                return ad.getTitle();
                            }

                            @Override
                            public String getDesc() {
                                return ad.getDescription();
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
                                // The ad's own view is handed out only while it has no parent; a
                                // view already attached elsewhere, or a missing view, yields null.
                                View view = ad.getAdView();
                                if (view != null && view.getParent() == null) {
                                    return view;
                                }
                                return null;
                            }

                            @Override
                            public void onClick(View v, Point mDownPoint, Point mUpPoint) {
                                LogUtil("onAdCreativeClickTwo--: ");
                                ad.registerViewForInteraction((ViewGroup) v, v, new TTNativeAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, TTNativeAd ad) {
                                        LogUtil("onAdClickedTwo: ");
                                        nativeUpLoad.clickUpload();
                                    }

                                    @Override
                                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                                        LogUtil("onAdCreativeClickTwo: ");
                                        nativeUpLoad.clickUpload();
                                    }

                                    @Override
                                    public void onAdShow(TTNativeAd ad) {
                                        // Shows are only logged for this registration; showUpload
                                        // is tied to the registration made in onExposured.
                                        LogUtil("onAdShowTwo: ");
                                    }
                                });
                            }

                            @Override
                            public void onExposured(View v) {
                                // Registers the same kind of view again, but here shows call
                                // showUpload while clicks are only logged; the same ViewGroup cast
                                // applies.
                                ad.registerViewForInteraction((ViewGroup) v, v, new TTNativeAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, TTNativeAd ad) {
                                        LogUtil("onAdClicked: ");
                                    }

                                    @Override
                                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                                        LogUtil("onAdCreativeClick: ");
                                    }

                                    @Override
                                    public void onAdShow(TTNativeAd ad) {
                                        LogUtil("onAdShow: ");
                                        nativeUpLoad.showUpload();
                                    }
                                });
                            }


                        };
                        nativeWmResponses.add(nativeWMResponse);
                    }
                    // The list is delivered only when a listener was given, while the upload
                    // callbacks above run either way.
                    if (wmNativeListener != null) {
                        wmNativeListener.onNativepresent(nativeWmResponses);
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil("Throwable: "+e.toString());
            // Setup exceptions are reported only through nativeUpLoad, and only when it is not
            // null.
            if (nativeUpLoad!=null){
                nativeUpLoad.errorUpload();
            }
        }
    }

}
