// Part of the Aliyun VOD upload replacement (not served by any registry): what a file is uploaded as.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
