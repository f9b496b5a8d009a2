package com.dralarix.adxsdk;

/**
 * 替换监测链接和上报内容中的宏
 */
public class UrlMacroReplacer {

    /**
     * __START_TIME__、__END_TIME__：事件开始、结束时间(毫秒)
     */
    public static String replaceTimeMacros(String text, long startTime, long endTime) {
        if (text == null) {
            return null;
        }
        return text.replace("__START_TIME__", String.valueOf(startTime))
                .replace("__END_TIME__", String.valueOf(endTime));
    }

    /**
     * __DOWN_X__、__DOWN_Y__、__UP_X__、__UP_Y__：按下、抬起时相对广告视图的坐标；__WIDTH__、__HEIGHT__：广告视图宽高
     */
    public static String replaceSizeMacros(String url, ClickInfo spec) {
        if (url == null || spec == null) {
            return url;
        }
        return url.replace("__DOWN_X__", String.valueOf(spec.left))
                .replace("__DOWN_Y__", String.valueOf(spec.top))
                .replace("__UP_X__", String.valueOf(spec.right))
                .replace("__UP_Y__", String.valueOf(spec.bottom))
                .replace("__WIDTH__", String.valueOf(spec.width))
                .replace("__HEIGHT__", String.valueOf(spec.height));
    }

    /**
     * __TS__：上报时间(毫秒)，以及 replaceTimeMacros 的宏
     */
    public static String replaceTimestampMacros(String url, long now, long startTime, long endTime) {
        if (url == null) {
            return null;
        }
        return replaceTimeMacros(url.replace("__TS__", String.valueOf(now)), startTime, endTime);
    }
}
