/*
 * Fills in and fires an ad's reporting URLs for the log types a caller names. The process methods
 * rewrite the matching entries of the shared NativeAdData in place, filling timestamps, click
 * coordinates and signatures. The send methods start one background report task per matching entry
 * on NetConfig.reportExecutor. Callers set startTime, endTime and clickInfo first and call process
 * before send, because send dispatches whatever the entries hold at that moment.
 */
package com.dralarix.adxsdk;

import java.util.ArrayList;
import java.util.List;

public class AdTracker {

    public long startTime;
    public long endTime;

    public ClickInfo clickInfo;

    public NativeAdData adData;

    public AdTracker(NativeAdData adData){
        this.adData = adData;
    }

    /**
     * Each beacon whose logType is among the given ids gets its content rewritten and stored back.
     * An id given twice processes the entry twice, and the second pass finds its macros already
     * replaced.
     */
    public final void processPostTracks(int... adLogIDS){
        if(adData.postTracks != null){
            for(BeaconData data : adData.postTracks){
                for(int adLogID : adLogIDS){
                    if(data.logType == adLogID){
                        String content = data.content;
                        // Log type 2 also fills the click times and the release point.
                        // clickInfo.right and bottom hold the touch-up offsets set in
                        // TouchClickListener.onClick, so clickInfo must be set before type 2 is
                        // processed.
                        if(adLogID == 2){
                            int upX = clickInfo.right;
                            int upY = clickInfo.bottom;
                            content = UrlMacroReplacer.replaceTimeMacros(content, startTime, endTime)
                                .replace("__CLICK_START_TIME__", String.valueOf(startTime))
                                .replace("__CLICK_END_TIME__", String.valueOf(endTime))
                                .replace("__CLICK_X__", String.valueOf(upX))
                                .replace("__CLICK_Y__", String.valueOf(upY));
                        }else if (adLogID == 3 || adLogID == 5){
                            // Types 3 and 5 use endTime as both start and end of the time macros.
                            content = UrlMacroReplacer.replaceTimeMacros(content, endTime, endTime);
                        }else{
                            content = UrlMacroReplacer.replaceTimeMacros(content, startTime, endTime);
                        }
                        data.content = content;
                        // For signType 1 the url's __SIGNATURE__ placeholder becomes the MD5 of
                        // the rewritten content followed by signKey, so the content has to be
                        // rewritten first.
                        if(data.signType == 1){
                            String signature = SdkUtils.md5(data.content + data.signKey);
                            content = data.url.replace("__SIGNATURE__", signature);
                            data.url = content;
                        }
                    }
                }
            }
        }
    }

    public final void processTrackUrls(int... adLogIDS){
        // Track URLs are rewritten only when the ad's clickPosition is 1; otherwise they are sent
        // as received. Size macros are skipped while clickInfo is still null, and each URL gets
        // the current time plus startTime and endTime.
        if(adData.clickPosition == 1){
            if(adData.tracks != null){
                for(ImpressionData data : adData.tracks){
                    for(int adLogID : adLogIDS){
                        if(data.logType == adLogID){
                            List<String> content = new ArrayList<>();
                            for(String str : data.urls){
                                String temp = str;
                                if(clickInfo != null){
                                    temp = UrlMacroReplacer.replaceSizeMacros(temp, clickInfo);
                                }
                                temp = UrlMacroReplacer.replaceTimestampMacros(temp,System.currentTimeMillis(),startTime,endTime);
                                content.add(temp);
                            }
                            // The entry gets a new list holding the rewritten copies in the same
                            // order.
                            data.urls = content;
                        }
                    }
                }
            }
        }
    }

    public final void sendPostTracks(int... adLogIDS){
        if(adData.postTracks != null){
            for(BeaconData data : adData.postTracks){
                for(int adLogID : adLogIDS){
                    if(data.logType == adLogID){
                        // One task per matching beacon, so duplicate ids in the arguments send the
                        // same entry more than once.
                        new BeaconReportTask().executeOnExecutor(NetConfig.reportExecutor, data);
                    }
                }
            }
        }
    }

    public final void sendTrackUrls(int... adLogIDS){
        if(adData.tracks == null) return;
        for(ImpressionData impressionData : adData.tracks){
            for(int adLogID : adLogIDS){
                if(impressionData.logType == adLogID){
                    new ImpressionReportTask().executeOnExecutor(NetConfig.reportExecutor, impressionData);
                }
            }
        }
    }

    public void reportClick(){
        // Only sends. The macros for types 2 and 3 are filled earlier, in
        // TouchClickListener.onClick, before handleClick leads here.
        sendTrackUrls(2,3);
        sendPostTracks(2, 3);
    }

    public void reportSpecialEvent(){
        sendTrackUrls(25);
        sendPostTracks(25);
    }

}
