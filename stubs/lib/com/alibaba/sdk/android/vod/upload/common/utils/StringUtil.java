// Part of the Aliyun VOD upload replacement (not served by any registry): its string helper.
package com.alibaba.sdk.android.vod.upload.common.utils;

public class StringUtil {
    /** Null or no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
